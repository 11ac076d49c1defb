/*
 * Holds one parsed video: its URL, optional marquee text and the marquee text colour, which the
 * adapter reads when a page is bound.
 */
package com.bytedance.starksdk.videolib;

import android.graphics.Color;

public class StarkVideo {
  private String mUrl;
  /**
   * Null or empty text hides the marquee view in onBindViewHolder.
   */
  private String mMarqueeText;
  // white reads on the window's black background; parseVideo sets only positive colours
  private int mMarqueeTextColor = Color.WHITE;

  public String getUrl() {
    return mUrl;
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  public String getMarqueeText() {
    return mMarqueeText;
  }

  public void setMarqueeText(String marqueeText) {
    mMarqueeText = marqueeText;
  }

  public int getMarqueeTextColor() {
    return mMarqueeTextColor;
  }

  public void setMarqueeTextColor(int marqueeTextColor) {
    mMarqueeTextColor = marqueeTextColor;
  }
}
