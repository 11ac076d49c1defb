package com.bytedance.starksdk.videolib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowManager;

public class VideoLayoutHelper {
  public static boolean isFullScreen(Context context) {
    return context instanceof Activity
        && (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
  }

  public static int getStatusBarHeight(Context context) {
    Resources resources = context.getResources();
    int id = resources.getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? resources.getDimensionPixelSize(id) : 0;
  }

  /**
   * The dialog mode keeps one player alive and preloads nothing: a fallback for devices before
   * Android 7.0. From then on the popup shows at the caller's position and size.
   */
  public static boolean useFullScreenDialog() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
  }
}
