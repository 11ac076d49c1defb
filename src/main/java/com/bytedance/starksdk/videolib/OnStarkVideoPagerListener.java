package com.bytedance.starksdk.videolib;

/** The host's listener; positions are the true positions counted by addVideo. */
public interface OnStarkVideoPagerListener {
  void onVideoPageSelected(int position, String url);

  void onVideoReady(int position, String url);

  void onVideoPlayCompleted(int position, String url);

  void onVideoPlayError(int position, String msg, String url);

  void onVideoClicked(int position, String url);

  void onMarqueeTextClicked(int position, String url);

  void onWindowDismiss();
}
