/*
 * Shows a list of parsed videos in a full-window pager, hosted in a full-screen dialog fragment or
 * a popup window depending on VideoLayoutHelper.useFullScreenDialog(). Videos arrive as JSON or
 * StarkVideo objects and are appended to both the adapter and a kept list, with each adapter index
 * mapped back to the order in which videos were offered. Pager, adapter and window callbacks all
 * share mCurrentSelectedPosition and mIsShowing, so only the selected page plays and only while
 * shown. Callers get the instance per activity through getInstance, add videos, then call
 * showVideos; each show advances to the next video, and dismissal pauses and releases every
 * player.
 */
package com.bytedance.starksdk.videolib;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.starksdk.videolib.adapter.StarkVideoAdapter;
import com.bytedance.starksdk.videolib.utils.VideoLayoutHelper;
import com.bytedance.starksdk.videolib.widget.FullScreenVideoDialogFragment;
import com.bytedance.starksdk.videolib.widget.OnVideoItemListener;
import com.bytedance.starksdk.videolib.widget.VideoPagerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarkVideoPlayerWindow {
  private static final String TAG = "StarkVideoPlayerWindow";

  private FragmentActivity mContext;
  private VideoPagerView mVideoPagerView;
  private List<StarkVideo> mStarkVideoList;
  private PopupWindow mPopupWindow;
  private FullScreenVideoDialogFragment mDialogFragment;
  private StarkVideoAdapter mStarkVideoAdapter;
  private RelativeLayout mMainLayout;
  private boolean mIsShowing;
  /**
   * Adapter index of the playing page; -1 until the first show, and kept across dismissals so the
   * next show moves one page on.
   */
  private int mCurrentSelectedPosition = -1;
  private OnStarkVideoPagerListener mStarkVideoListener;
  /**
   * Bound to the main looper so the delayed close-button runnable runs on the UI thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private int mCloseTextDelayMs = 0;
  private TextView mCloseButton;
  /**
   * Single shared window, tied to the activity it was created with (see getInstance).
   */
  private static StarkVideoPlayerWindow sInstance;
  /**
   * Popup offsets from the top-left of the root view; the dialog path ignores them.
   */
  private int mPositionOffsetX;
  private int mPositionOffsetY;
  /**
   * Maps an adapter index to the order in which the video was offered to addVideo, filled by
   * recordVideoPosition.
   */
  private Map<Integer, Integer> mPositionMap = new HashMap<>();
  /**
   * Counts every non-null video passed to addVideo, including ones with an empty URL that never
   * reach the adapter.
   */
  private int mStarkVideoCount;

  /**
   * Translates an adapter index into the offered order reported to the listener, or -1 when no
   * mapping exists. Example: add A (with URL), B (empty URL), then C; the map ends as {0:0, 1:2},
   * so C at adapter index 1 is reported as 2.
   */
  private int getTruePosition(int position) {
    if (mPositionMap.containsKey(position)) {
      Log.d(TAG, "getTruePosition - position: " + position + ", true position: " + mPositionMap.get(position));
      return mPositionMap.get(position);
    }
    Log.e(TAG, "invalid position: " + position);
    return -1;
  }

  /**
   * "url" is required and getString throws JSONException without it; the marquee fields are
   * optional.
   */
  private StarkVideo parseVideo(JSONObject obj) throws JSONException {
    StarkVideo video = new StarkVideo();
    String url = obj.getString("url");
    String marqueeText = obj.optString("marqueeText", "");
    video.setUrl(url);
    video.setMarqueeText(marqueeText);

    // Only positive values are applied, so a colour must be given as an unsigned ARGB number:
    // 4294901760 (0xFFFF0000) passes the check and the int cast turns it into -65536; 0 or a
    // negative value keeps the default.
    long marqueeTextColor = obj.optLong("marqueeTextColor", -1);
    if (marqueeTextColor > 0) {
      video.setMarqueeTextColor((int) marqueeTextColor);
    }
    Log.i(TAG, "url: " + url + ", marqueeText: " + marqueeText + ", marqueeTextColor " + marqueeTextColor);
    return video;
  }

  /**
   * Any bad element throws out of the loop, so one invalid entry discards the whole batch.
   */
  private List<StarkVideo> parseVideos(JSONArray array) throws JSONException {
    List<StarkVideo> videos = new ArrayList<>();
    for (int i = 0; i < array.length(); ++i) {
      videos.add(parseVideo(array.getJSONObject(i)));
    }
    return videos;
  }

  /**
   * Builds the close button pinned to the top-right. Its top margin is the status bar height,
   * halved when not full screen and never below 20 px; e.g. a 24 px bar outside full screen gives
   * 12, raised to 20. The right margin doubles to 120 outside full screen.
   */
  private void initCloseButton() {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    boolean isFullScreen = VideoLayoutHelper.isFullScreen(mContext);
    int offsetY = VideoLayoutHelper.getStatusBarHeight(mContext);
    if (!isFullScreen) {
      offsetY /= 2;
    }
    if (offsetY < 20) {
      offsetY = 20;
    }
    layoutParams.topMargin = offsetY;
    layoutParams.bottomMargin = 0;
    layoutParams.leftMargin = 0;
    layoutParams.rightMargin = 60;
    if (!isFullScreen) {
      layoutParams.rightMargin = 120;
    }

    mCloseButton = new TextView(mContext); // 创建关闭文字按钮
    mCloseButton.setLayoutParams(layoutParams);
    mCloseButton.setText("\u2716\ufe0e");
    mCloseButton.setTextColor(Color.GRAY);
    mCloseButton.setGravity(Gravity.CENTER);
    mCloseButton.setClickable(true);
    mCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    mCloseButton.setPadding(5, 5, 5, 5);
    mCloseButton.setOnClickListener(mCloseClickListener);
  }

  /**
   * Returns the number of videos offered, which can exceed the adapter's item count when some had
   * empty URLs.
   */
  public int getVideoCount() {
    return mStarkVideoCount;
  }

  private void addVideoList(List<StarkVideo> videoList) {
    for (StarkVideo video : videoList) {
      addVideo(video);
    }
  }

  /**
   * Accepts "videos" either as a JSON array or as a string holding one; any other type, a missing
   * key or a parse error yields null.
   */
  private List<StarkVideo> getVideosFromJson(JSONObject js) {
    try {
      Object obj = js.get("videos");
      JSONArray starkArray;
      if (obj instanceof String) {
        starkArray = new JSONArray(obj.toString());
      } else if (obj instanceof JSONArray) {
        starkArray = (JSONArray) obj;
      } else {
        Log.e(TAG, "invalid video infos: " + obj);
        return null;
      }
      return parseVideos(starkArray);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "error: " + e.getMessage());
      return null;
    }
  }

  /**
   * The close button is added after the pager, so it is drawn on top of it in the RelativeLayout.
   */
  public StarkVideoPlayerWindow(@NonNull FragmentActivity context) {
    Log.d(TAG, "StarkVideoPlayerWindow - activity: " + context);
    mContext = context;
    mStarkVideoList = new ArrayList<>();
    initContainer();
    initCloseButton();
    initPager();
    mMainLayout.addView(mVideoPagerView);
    mMainLayout.addView(mCloseButton);
    if (VideoLayoutHelper.useFullScreenDialog()) {
      Log.d(TAG, "using FullScreenDialogFragment");
      mDialogFragment = new FullScreenVideoDialogFragment();
      mDialogFragment.setContentLayout(mMainLayout);
      mDialogFragment.setOnDismissListener(mDialogDismissListener);
    } else {
      Log.d(TAG, "using PopupWindow");
      mPopupWindow = new PopupWindow();
      // The popup takes no focus and ignores outside touches; disabling clipping lets it be placed
      // partly past the screen edges.
      mPopupWindow.setFocusable(false);
      mPopupWindow.setContentView(mMainLayout);
      mPopupWindow.setOutsideTouchable(false);
      mPopupWindow.setClippingEnabled(false);
      mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
      mPopupWindow.setOnDismissListener(mPopupDismissListener);
    }
  }

  /**
   * Both dismiss listeners route to onWindowDismiss, so a close-button tap and a programmatic
   * close end in the same cleanup.
   */
  private PopupWindow.OnDismissListener mPopupDismissListener =
      () -> {
        onWindowDismiss();
      };

  private final DialogInterface.OnDismissListener mDialogDismissListener =
      new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          onWindowDismiss();
        }
      };

  private void initContainer() {
    mMainLayout = new RelativeLayout(mContext);
    mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    mMainLayout.setBackgroundColor(Color.BLACK);
  }

  private void initPager() {
    mVideoPagerView = new VideoPagerView(mContext);
    mStarkVideoAdapter = new StarkVideoAdapter(mContext);
    mStarkVideoAdapter.setOnVideoItemListener(mVideoItemListener);
    mVideoPagerView.setAdapter(mStarkVideoAdapter);
    mVideoPagerView.setOnPageSelectedListener(mPageSelectedListener);
  }

  /**
   * Adapter callbacks carry adapter indexes; they are translated with getTruePosition before
   * reaching the external listener.
   */
  private OnVideoItemListener mVideoItemListener = new OnVideoItemListener() {

    @Override
    public void onVideoPlayCompleted(int position) {
      Log.d(TAG, "onVideoPlayCompleted - position: " + position + ", mCurrentSelectedPosition: " + mCurrentSelectedPosition);
      // Events from non-selected pages (preloaded neighbours) are ignored. On the last page there
      // is no next page, so neither the scroll nor the listener call happens.
      if (position == mCurrentSelectedPosition) {
        int nextPosition = position + 1;
        if (nextPosition < mStarkVideoAdapter.getItemCount()) {
          // The scroll triggers onPageSelected, which plays the next page; the callback below
          // still reports the page that finished.
          mVideoPagerView.smoothScrollToPosition(nextPosition);
          if (mStarkVideoListener != null) {
            mStarkVideoListener.onVideoPlayCompleted(getTruePosition(position), mStarkVideoAdapter.getVideo(position).getUrl());
          }
        }
      }
    }

    @Override
    public void onVideoPlayError(int position, String msg) {
      Log.d(TAG, "onVideoPlayError - position: " + position + ", mCurrentSelectedPosition: " + mCurrentSelectedPosition + ", errMsg: " + msg);
      if (position == mCurrentSelectedPosition) {
        int nextPosition = position + 1;
        if (nextPosition < mStarkVideoAdapter.getItemCount()) {
          mVideoPagerView.smoothScrollToPosition(nextPosition);
          if (mStarkVideoListener != null) {
            mStarkVideoListener.onVideoPlayError(getTruePosition(position), msg, mStarkVideoAdapter.getVideo(position).getUrl());
          }
        }
      }
    }

    @Override
    public void onMarqueeTextClicked(int position) {
      if (mStarkVideoListener != null) {
        mStarkVideoListener.onMarqueeTextClicked(getTruePosition(position), mStarkVideoAdapter.getVideo(position).getUrl());
      }
    }

    @Override
    public void onVideoReady(int position) {
      Log.d(TAG, "onVideoReady - position: " + position + ", mCurrentSelectedPosition: " + mCurrentSelectedPosition + ", mIsShowing: " + mIsShowing);
      // A preloaded neighbour can become ready while another page is selected or the window is
      // hidden; pausing it keeps only the selected page playing.
      if (position == mCurrentSelectedPosition && mIsShowing) {
        mStarkVideoAdapter.playVideo(position);
        if (mStarkVideoListener != null) {
          mStarkVideoListener.onVideoReady(getTruePosition(position), mStarkVideoAdapter.getVideo(position).getUrl());
        }
      } else {
        mStarkVideoAdapter.pauseVideo(position);
      }
    }

    @Override
    public void onVideoClicked(int position) {
      Log.d(TAG, "onVideoClicked - position: " + position + ", mCurrentSelectedPosition: " + mCurrentSelectedPosition);
      if (mStarkVideoListener != null) {
        mStarkVideoListener.onVideoClicked(getTruePosition(position), mStarkVideoAdapter.getVideo(position).getUrl());
      }
    }
  };

  /**
   * Does not reset mCurrentSelectedPosition, so show() later continues with the next video instead
   * of restarting.
   */
  private void onWindowDismiss() {
    Log.d(TAG, "onWindowDismiss - mCurrentSelectedPosition: " + mCurrentSelectedPosition);
    mIsShowing = false;
    mStarkVideoAdapter.pauseAllVideos();
    mStarkVideoAdapter.releaseAllVideos();
    if (mStarkVideoListener != null) {
      mStarkVideoListener.onWindowDismiss();
    }
  }

  private VideoPagerView.OnPageSelectedListener mPageSelectedListener =
      new VideoPagerView.OnPageSelectedListener() {
        @Override
        public void onPageSelected(int position) {
          Log.d(TAG, "onPageSelected - position: " + position + ", mCurrentSelectedPosition: " + mCurrentSelectedPosition + ", mIsShowing: " + mIsShowing);
          // Page changes while hidden (for instance from show's own scroll before display) must
          // not start playback.
          if (!mIsShowing) {
            return;
          }
          mStarkVideoAdapter.pauseVideo(mCurrentSelectedPosition);
          mStarkVideoAdapter.resetVideo(mCurrentSelectedPosition);
          // Keeps players only near the new page and releases those beyond. Popup mode releases
          // position-2 and position+2, keeping one neighbour each side; dialog mode shifts both by
          // one and releases the direct neighbours. Example in popup mode, moving from 3 to 4:
          // pause and reset 3, release 2 and 6, play 4, preload 5.
          int beforeReleasePosition = position - 2;
          int afterReleasePosition = position + 2;
          if (VideoLayoutHelper.useFullScreenDialog()) {
            int span = 1;
            beforeReleasePosition += span;
            afterReleasePosition -= span;
          }
          mStarkVideoAdapter.releaseVideo(beforeReleasePosition);
          mStarkVideoAdapter.releaseVideo(afterReleasePosition);
          mStarkVideoAdapter.resetVideo(position);
          mStarkVideoAdapter.playVideo(position);
          if (!VideoLayoutHelper.useFullScreenDialog()) {
            // Preloads in the direction of travel, which needs the old selection, so
            // mCurrentSelectedPosition is updated only afterwards.
            if (position > mCurrentSelectedPosition) {
              mStarkVideoAdapter.preloadVideo(position + 1);
            } else if (position < mCurrentSelectedPosition) {
              mStarkVideoAdapter.preloadVideo(position - 1);
            }
          }
          mCurrentSelectedPosition = position;
          if (mStarkVideoListener != null) {
            mStarkVideoListener.onVideoPageSelected(getTruePosition(position), mStarkVideoAdapter.getVideo(position).getUrl());
          }
        }
      };

  /**
   * Returns null for a null activity; otherwise returns the shared instance, creating it when none
   * exists.
   */
  public static StarkVideoPlayerWindow getInstance(FragmentActivity context) {
    if (context == null) {
      Log.e(TAG, "StarkVideoPlayerWindow.getInstance - context is null");
      return null;
    }
    // The instance is bound to the activity passed in. A call with another activity, such as the
    // one recreated after the first was destroyed, closes the old window and makes a new one.
    if (sInstance != null && sInstance.mContext != context) {
      sInstance.close();
      sInstance = null;
    }
    if (sInstance == null) {
      sInstance = new StarkVideoPlayerWindow(context);
    }
    return sInstance;
  }

  /**
   * Shows the window on the next page after the last selected one, wrapping at the end. Returns
   * without showing when there are no videos.
   */
  public void show() {
    Log.d(TAG, "show window - item count: " + mStarkVideoList.size());
    // Refills the adapter from the kept list when the adapter has no items.
    if (mStarkVideoAdapter.getItemCount() == 0) {
      mStarkVideoAdapter.addVideos(mStarkVideoList);
    }
    if (mStarkVideoAdapter.getItemCount() <= 0) {
      return;
    }
    mIsShowing = true;
    try {
      // Advances and wraps: -1 on the first show becomes 0, and with 3 items a selection of 2
      // becomes 3 % 3 = 0.
      mCurrentSelectedPosition++;
      mCurrentSelectedPosition = mCurrentSelectedPosition % mStarkVideoAdapter.getItemCount();
      mVideoPagerView.setCurrentPosition(mCurrentSelectedPosition);
      mVideoPagerView.scrollToPosition(mCurrentSelectedPosition);
      Log.d(TAG, "playVideo - position: " + mCurrentSelectedPosition);
      // Reset before play so the page starts from the beginning rather than where it last stopped.
      mStarkVideoAdapter.resetVideo(mCurrentSelectedPosition);
      mStarkVideoAdapter.playVideo(mCurrentSelectedPosition);
      if (mPopupWindow != null) {
        mPopupWindow.showAtLocation(mVideoPagerView.getRootView(), Gravity.LEFT | Gravity.TOP, mPositionOffsetX, mPositionOffsetY);
      } else if (mDialogFragment != null) {
        // A dialog that is already showing just moves on to the new position.
        if (!mDialogFragment.isAdded()) {
          mDialogFragment.show(mContext.getSupportFragmentManager(), "FullScreenDialogFragment");
        }
      } else {
        Log.e(TAG, "window can not be show");
      }
      // Reports the selection here because the window was not showing when the pager moved, so
      // onPageSelected returned early.
      if (mStarkVideoListener != null) {
        mStarkVideoListener.onVideoPageSelected(getTruePosition(mCurrentSelectedPosition), mStarkVideoAdapter.getVideo(mCurrentSelectedPosition).getUrl());
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "show exception: " + e.getMessage());
      // Nothing is shown: stop the video and keep the selection for the next show.
      mIsShowing = false;
      mStarkVideoAdapter.pauseVideo(mCurrentSelectedPosition);
      mCurrentSelectedPosition--;
    }
  }

  /**
   * Dismissing either window fires its dismiss listener, which runs onWindowDismiss.
   */
  private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mPopupWindow != null) {
        mPopupWindow.dismiss();
      }
      if (mDialogFragment != null) {
        mDialogFragment.dismiss();
      }
    }
  };

  /**
   * Checks visibility when it fires, so a timer that outlives a close shows nothing.
   */
  private Runnable mShowCloseButtonRunnable = new Runnable() {
    @Override
    public void run() {
      if ((mDialogFragment != null && mDialogFragment.isVisible()) || (mPopupWindow != null && mPopupWindow.isShowing())) {
        mCloseButton.setVisibility(View.VISIBLE);
      }
    }
  };

  public void setCloseButtonDelayShowTimeMs(int delayTimeMs) {
    mCloseTextDelayMs = delayTimeMs;
  }

  /**
   * Expects a JSON object with a "videos" list plus optional showCloseDelayTimeMs, x, y, width and
   * height (0 when absent). The delay is stored before calling the list overload because that
   * overload reads it.
   */
  public void showVideos(String videosJson) {
    if (TextUtils.isEmpty(videosJson)) {
      return;
    }
    try {
      Log.d(TAG, "showVideos - videosJson: " + videosJson);
      JSONObject js = new JSONObject(videosJson);
      List<StarkVideo> videoList = getVideosFromJson(js);
      // An empty or unreadable list leaves the window unchanged.
      if (videoList == null || videoList.isEmpty()) {
        Log.e(TAG, "invalid videoInfos");
        return;
      }
      int delayShowMs = js.optInt("showCloseDelayTimeMs", 0);
      int posX = js.optInt("x", 0);
      int posY = js.optInt("y", 0);
      int width = js.optInt("width", 0);
      int height = js.optInt("height", 0);
      Log.d(TAG, "showVideos - totalVideos: " + videoList.size() + ", x: " + posX + ", y: " + posY + ", width: " + width + ", height: " + height + ", showCloseDelayTimeMs: " + delayShowMs);
      setCloseButtonDelayShowTimeMs(delayShowMs);
      showVideos(videoList, posX, posY, width, height);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSONException: " + e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Exception: " + e.getMessage());
    }
  }

  /**
   * Appends the given videos and shows the window. It returns only when there is nothing to show
   * at all, since existing videos can be re-shown.
   */
  public void showVideos(List<StarkVideo> videoList, int x, int y, int width, int height) {
    if (mStarkVideoAdapter.getItemCount() == 0 && (videoList == null || videoList.isEmpty())) {
      return;
    }
    if (mPopupWindow != null) {
      // Width or height of 0 or less means MATCH_PARENT; sizes only apply to the popup.
      if (width > 0) {
        mPopupWindow.setWidth(width);
      } else {
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      }
      if (height > 0) {
        mPopupWindow.setHeight(height);
      } else {
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      }
    }

    // A delay of 0 or less shows the close button at once; otherwise it is hidden and any earlier
    // pending timer is dropped so only the latest delay counts.
    if (mCloseTextDelayMs <= 0) {
      mCloseButton.setVisibility(View.VISIBLE);
    } else {
      mCloseButton.setVisibility(View.GONE);
      mHandler.removeCallbacks(mShowCloseButtonRunnable);
      mHandler.postDelayed(mShowCloseButtonRunnable, mCloseTextDelayMs);
    }
    // a null list re-shows the videos that were already added
    if (videoList != null) {
      addVideoList(videoList);
    }

    mPositionOffsetX = x;
    mPositionOffsetY = y;
    show();
  }

  /**
   * The dialog is dismissed only if it is attached; allowing state loss lets close run after the
   * activity has saved its state.
   */
  public void close() {
    mIsShowing = false;
    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
    }
    if (mDialogFragment != null && mDialogFragment.isAdded()) {
      mDialogFragment.dismissAllowingStateLoss();
    }
  }

  /**
   * Asks the adapter about the selected page only.
   */
  public boolean isPlaying() {
    return mStarkVideoAdapter.isVideoPlaying(mCurrentSelectedPosition);
  }

  /**
   * Leaves mIsShowing untouched, so start() can resume the same page.
   */
  public void pause() {
    Log.d(TAG, "pause - position: " + mCurrentSelectedPosition);
    mStarkVideoAdapter.pauseVideo(mCurrentSelectedPosition);
  }

  /**
   * Resumes only while the window is showing and a page has been selected.
   */
  public void start() {
    if (!mIsShowing) {
      return;
    }
    if (mCurrentSelectedPosition >= 0) {
      Log.d(TAG, "playVideo - position: " + mCurrentSelectedPosition);
      mStarkVideoAdapter.playVideo(mCurrentSelectedPosition);
    }
  }

  /**
   * Takes a top-level JSON array; parsing finishes before any video is added, so a bad entry adds
   * none of them.
   */
  public void addVideos(String videosJson) {
    if (TextUtils.isEmpty(videosJson)) {
      return;
    }
    try {
      JSONArray jsArray = new JSONArray(videosJson);
      List<StarkVideo> videoList = parseVideos(jsArray);
      addVideoList(videoList);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "invalid json, error: " + e.getMessage());
    }
  }

  public void addVideo(String videoJson) {
    if (TextUtils.isEmpty(videoJson)) {
      return;
    }
    try {
      JSONObject obj = new JSONObject(videoJson);
      StarkVideo video = parseVideo(obj);
      addVideo(video);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "addVideo exception: " + e.getMessage());
    }
  }

  /**
   * The position is recorded before the URL check, so a skipped video still uses up one
   * offered-order number.
   */
  public void addVideo(StarkVideo video) {
    if (video == null) {
      return;
    }
    recordVideoPosition();
    if (!TextUtils.isEmpty(video.getUrl())) {
      mStarkVideoAdapter.addVideo(video);
      mStarkVideoList.add(video);
    }
  }

  /**
   * Keys on the adapter index the next added video will receive. If the video is skipped, the next
   * call overwrites the same key with a higher count.
   */
  private void recordVideoPosition() {
    mPositionMap.put(mStarkVideoAdapter.getItemCount(), mStarkVideoCount++);
  }

  /**
   * The listener may be null; every callback site checks it first.
   */
  public void setOnStarkVideoPagerListener(OnStarkVideoPagerListener listener) {
    mStarkVideoListener = listener;
  }
}
