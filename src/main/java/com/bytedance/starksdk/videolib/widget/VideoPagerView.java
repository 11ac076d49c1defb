/*
 * Pages a RecyclerView vertically: a LinearLayoutManager lays out full-size pages and a
 * PagerSnapHelper snaps each fling to one page. When a scroll comes to rest, it finds the snapped
 * page and, if it differs from mCurrentPosition, records it and reports it through
 * OnPageSelectedListener.
 */
package com.bytedance.starksdk.videolib.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical pager: one video fills it and a swipe moves one page. */
public class VideoPagerView extends RecyclerView {
  private static final String TAG = "VideoPagerView";

  private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
  private OnPageSelectedListener mOnPageSelectedListener;
  /**
   * Starts at NO_POSITION, so the first settled scroll reports whatever page it lands on.
   */
  private int mCurrentPosition = NO_POSITION;

  public interface OnPageSelectedListener {
    void onPageSelected(int position);
  }

  public VideoPagerView(Context context) {
    super(context);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    mSnapHelper.attachToRecyclerView(this);
  }

  public void setOnPageSelectedListener(OnPageSelectedListener listener) {
    mOnPageSelectedListener = listener;
  }

  /** The page counted as selected; a scroll that rests on it selects nothing. */
  public void setCurrentPosition(int position) {
    mCurrentPosition = position;
  }

  @Override
  public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);
    // Only idle counts, since the snapped page can still change while dragging or settling.
    if (state != SCROLL_STATE_IDLE) {
      return;
    }
    View snapView = mSnapHelper.findSnapView(getLayoutManager());
    int position = snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
    Log.d(TAG, "onScrollStateChanged - snapped: " + position + ", mCurrentPosition: " + mCurrentPosition);
    // A scroll that settles back on the same page, such as a short drag on page 2 while
    // mCurrentPosition is 2, reports nothing.
    if (position != NO_POSITION && position != mCurrentPosition) {
      mCurrentPosition = position;
      if (mOnPageSelectedListener != null) {
        mOnPageSelectedListener.onPageSelected(position);
      }
    }
  }
}
