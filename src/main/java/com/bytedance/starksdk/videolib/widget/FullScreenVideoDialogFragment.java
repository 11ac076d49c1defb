package com.bytedance.starksdk.videolib.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** Shows the window's layout in a black, title-less, full-screen dialog. */
public class FullScreenVideoDialogFragment extends DialogFragment {
  private View mContentLayout;
  private DialogInterface.OnDismissListener mOnDismissListener;

  public FullScreenVideoDialogFragment() {
    setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
  }

  public void setContentLayout(View contentLayout) {
    mContentLayout = contentLayout;
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    mOnDismissListener = listener;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A dialog that the system restores for a recreated activity has no layout: drop it.
    if (mContentLayout == null) {
      dismissAllowingStateLoss();
      return null;
    }
    // The same layout is shown again after every dismiss: take it from the dialog it was in.
    if (mContentLayout.getParent() instanceof ViewGroup) {
      ((ViewGroup) mContentLayout.getParent()).removeView(mContentLayout);
    }
    return mContentLayout;
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    if (mOnDismissListener != null) {
      mOnDismissListener.onDismiss(dialog);
    }
  }
}
