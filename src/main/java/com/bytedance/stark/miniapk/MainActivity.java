/*
 * Hosts the video window. On creation it takes the window instance for this activity, registers
 * itself as the listener and hands the window the intent's JSON string. The listener is set before
 * showVideos, so the first selected and ready callbacks for position 0 reach the log. Every
 * callback only writes one debug line under the MainActivity tag, and the test reads those lines
 * back.
 */
package com.bytedance.stark.miniapk;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.starksdk.videolib.OnStarkVideoPagerListener;
import com.bytedance.starksdk.videolib.StarkVideoPlayerWindow;

/** The host app: shows the videos of its launching intent's "videosJson" extra and logs the callbacks. */
public class MainActivity extends FragmentActivity implements OnStarkVideoPagerListener {
  private static final String TAG = "MainActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getInstance runs on each onCreate; the test shows that after recreation the old popup is
    // closed and a new one is built on the new activity.
    StarkVideoPlayerWindow window = StarkVideoPlayerWindow.getInstance(this);
    window.setOnStarkVideoPagerListener(this);
    window.showVideos(getIntent().getStringExtra("videosJson"));
  }

  @Override
  public void onVideoPageSelected(int position, String url) {
    Log.d(TAG, "onVideoPageSelected - position: " + position + ", url: " + url);
  }

  @Override
  public void onVideoReady(int position, String url) {
    Log.d(TAG, "onVideoReady - position: " + position + ", url: " + url);
  }

  @Override
  public void onVideoPlayCompleted(int position, String url) {
    Log.d(TAG, "onVideoPlayCompleted - position: " + position + ", url: " + url);
  }

  @Override
  public void onVideoPlayError(int position, String msg, String url) {
    Log.d(TAG, "onVideoPlayError - position: " + position + ", msg: " + msg + ", url: " + url);
  }

  @Override
  public void onVideoClicked(int position, String url) {
    Log.d(TAG, "onVideoClicked - position: " + position + ", url: " + url);
  }

  @Override
  public void onMarqueeTextClicked(int position, String url) {
    Log.d(TAG, "onMarqueeTextClicked - position: " + position + ", url: " + url);
  }

  @Override
  public void onWindowDismiss() {
    Log.d(TAG, "onWindowDismiss");
  }
}
