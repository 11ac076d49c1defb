package com.bytedance.starksdk.videolib.widget;

/** What the adapter tells the window; positions are adapter positions. */
public interface OnVideoItemListener {
  void onVideoPlayCompleted(int position);

  void onVideoPlayError(int position, String msg);

  void onMarqueeTextClicked(int position);

  void onVideoReady(int position);

  void onVideoClicked(int position);
}
