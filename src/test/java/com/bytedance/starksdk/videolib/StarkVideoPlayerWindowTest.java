/*
 * Drives StarkVideoPlayerWindow on a Robolectric FragmentActivity, with shadow players for v0, v1
 * and v2 that each last 1000 ms, and records each listener callback as a string. The tests cover
 * moving on after completion and after errors, JSON parsing and rejection, the close button's
 * margins and delayed visibility, pause and start, closing and the next show moving on, and the
 * full-screen dialog used below SDK N. Helpers read the latest popup's content view, whose child 0
 * is the pager and child 1 the close button.
 */
package com.bytedance.starksdk.videolib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StarkVideoPlayerWindowTest {
  /**
   * Single-quoted JSON is accepted; only v0 carries marquee text and a colour, the colour written
   * as a number above Integer.MAX_VALUE.
   */
  private static final String THREE_VIDEOS = "{'videos':[{'url':'v0','marqueeText':'zero','marqueeTextColor':4294901760},{'url':'v1'},{'url':'v2'}]}";

  private ActivityController<FragmentActivity> mController;
  private FragmentActivity mActivity;
  private List<String> mEvents = new ArrayList<>();
  /**
   * Players in creation order, so mPlayers.get(i) is the i-th player the window made, not
   * necessarily the player of page i.
   */
  private List<MediaPlayer> mPlayers = new ArrayList<>();

  private OnStarkVideoPagerListener mListener = new OnStarkVideoPagerListener() {
    public void onVideoPageSelected(int position, String url) { mEvents.add("selected " + position + " " + url); }
    public void onVideoReady(int position, String url) { mEvents.add("ready " + position + " " + url); }
    public void onVideoPlayCompleted(int position, String url) { mEvents.add("completed " + position + " " + url); }
    public void onVideoPlayError(int position, String msg, String url) { mEvents.add("error " + position + " " + msg + " " + url); }
    public void onVideoClicked(int position, String url) { mEvents.add("clicked " + position + " " + url); }
    public void onMarqueeTextClicked(int position, String url) { mEvents.add("marquee " + position + " " + url); }
    public void onWindowDismiss() { mEvents.add("dismiss"); }
  };

  @Before
  public void setUp() {
    for (String url : asList("v0", "v1", "v2")) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 10));
    }
    ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    mController = Robolectric.buildActivity(FragmentActivity.class).setup();
    mActivity = mController.get();
  }

  private StarkVideoPlayerWindow show(String json) {
    StarkVideoPlayerWindow window = new StarkVideoPlayerWindow(mActivity);
    window.setOnStarkVideoPagerListener(mListener);
    window.showVideos(json);
    // 100 ms covers the 10 ms preparation, so the first video is already started when show
    // returns.
    idle(100);
    return window;
  }

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private PopupWindow popup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  private View page(int position) {
    // The holder exists only for a page that is laid out, so this works for the current page.
    RecyclerView pager = (RecyclerView) ((ViewGroup) popup().getContentView()).getChildAt(0);
    return pager.findViewHolderForAdapterPosition(position).itemView;
  }

  private List<String> takeEvents() {
    List<String> events = new ArrayList<>(mEvents);
    mEvents.clear();
    return events;
  }

  @Test
  public void completionsPlayThroughThePages() {
    show(THREE_VIDEOS);
    assertTrue(popup().isShowing());
    assertEquals(asList("selected 0 v0", "ready 0 v0"), takeEvents());
    assertTrue(mPlayers.get(0).isPlaying());

    idle(1500);
    // Idling past v0's 1000 ms length completes it, and the window selects page 1 by itself.
    assertEquals(asList("completed 0 v0", "selected 1 v1", "ready 1 v1"), takeEvents());
    assertFalse(mPlayers.get(0).isPlaying());
    assertTrue(mPlayers.get(1).isPlaying());
    // While page 1 plays, page 2's player is prepared but not started: the next page is preloaded.
    assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(mPlayers.get(2)).getState());

    idle(1500);
    // page 2 was preloaded: it starts at once, and told no one it was ready while not selected
    assertEquals(asList("completed 1 v1", "selected 2 v2"), takeEvents());
    assertTrue(mPlayers.get(2).isPlaying());
    idle(1500);
    // No event arrives at all during the last 1500 ms, once page 2 plays.
    assertEquals(asList(), takeEvents());
  }

  @Test
  public void parsedVideosReachThePagesAndClicksReachTheListener() {
    show(THREE_VIDEOS);
    // Child 1 of a page is the marquee TextView, added after the TextureView in the adapter's
    // holder.
    TextView marquee = (TextView) ((ViewGroup) page(0)).getChildAt(1);
    assertEquals("zero", marquee.getText().toString());
    assertEquals(0xFFFF0000, marquee.getCurrentTextColor());
    page(0).performClick();
    marquee.performClick();
    // subList(2, 4) skips the selected and ready events from show.
    assertEquals(asList("clicked 0 v0", "marquee 0 v0"), mEvents.subList(2, 4));

    // "videos" as a string holding the array; a missing colour keeps the default
    StarkVideoPlayerWindow window = show("{'videos':\"[{'url':'v1','marqueeText':'one'}]\"}");
    assertEquals(1, window.getVideoCount());
    marquee = (TextView) ((ViewGroup) page(0)).getChildAt(1);
    assertEquals("one", marquee.getText().toString());
    assertEquals(Color.WHITE, marquee.getCurrentTextColor());
  }

  @Test
  public void malformedJsonShowsAndAddsNothing() {
    StarkVideoPlayerWindow window = new StarkVideoPlayerWindow(mActivity);
    // Each string is rejected as a whole: empty, not JSON, no videos key, a non-array videos
    // value, and an array whose second entry lacks url, which drops the valid v0 too.
    for (String json : asList("", "not json", "{}", "{'videos':5}", "{'videos':[{'url':'v0'},{'marqueeText':'no url'}]}")) {
      window.showVideos(json);
    }
    assertEquals(0, window.getVideoCount());
    assertNull(popup());
  }

  @Test
  public void closeButtonMarginsFollowTheStatusBarAndFullScreen() {
    show(THREE_VIDEOS);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ViewGroup) popup().getContentView()).getChildAt(1).getLayoutParams();
    // The margins change once the activity window has FLAG_FULLSCREEN, which isFullScreen reads
    // from the window attributes.
    assertEquals(asList(20, 120), asList(params.topMargin, params.rightMargin));
    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    show(THREE_VIDEOS);
    params = (RelativeLayout.LayoutParams) ((ViewGroup) popup().getContentView()).getChildAt(1).getLayoutParams();
    assertEquals(asList(24, 60), asList(params.topMargin, params.rightMargin));
  }

  @Test
  public void errorsMoveOnAndSkippedVideosKeepTruePositions() {
    MediaInfo failing = new MediaInfo(1000, 10);
    // The bad source fails 500 ms into playback with what 1 and extra 2, after it was prepared and
    // started.
    failing.scheduleErrorAtOffset(500, 1, 2);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("bad"), failing);
    StarkVideoPlayerWindow window = new StarkVideoPlayerWindow(mActivity);
    window.setOnStarkVideoPagerListener(mListener);
    window.addVideo("{'url':'bad'}");
    // The empty url still takes position 1, so v2 keeps its true position 2; no player is made for
    // the empty entry, so mPlayers.get(1) is v2's.
    window.addVideo("{'url':''}");
    window.addVideos("[{'url':'v2'}]");
    window.showVideos(null, 0, 0, 0, 0);
    idle(1500);
    assertEquals(3, window.getVideoCount());
    // The error carries the adapter's "what, extra" message and the URL, and the window then moves
    // past the empty entry to page 2.
    assertEquals(asList("selected 0 bad", "ready 0 bad", "error 0 what: 1, extra: 2 bad", "selected 2 v2", "ready 2 v2"), mEvents);
    assertTrue(mPlayers.get(1).isPlaying());
  }

  @Test
  public void pauseAndStartTheCurrentVideo() {
    StarkVideoPlayerWindow window = new StarkVideoPlayerWindow(mActivity);
    window.start();
    // start before anything is shown creates no player.
    assertTrue(mPlayers.isEmpty());
    window.showVideos(THREE_VIDEOS);
    idle(100);
    assertTrue(window.isPlaying());
    window.pause();
    assertFalse(window.isPlaying());
    window.start();
    assertTrue(window.isPlaying());
  }

  @Test
  public void closeDismissesAndReleasesAndTheNextShowMovesOn() {
    // showCloseDelayTimeMs keeps the close button hidden for the first 500 ms.
    StarkVideoPlayerWindow window = show("{'showCloseDelayTimeMs':500,'videos':[{'url':'v0'},{'url':'v1'}]}");
    View closeButton = ((ViewGroup) popup().getContentView()).getChildAt(1);
    assertEquals(View.GONE, closeButton.getVisibility());
    idle(500);
    assertEquals(View.VISIBLE, closeButton.getVisibility());
    closeButton.performClick();
    assertFalse(popup().isShowing());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(0)).getState());
    assertEquals(asList("selected 0 v0", "ready 0 v0", "dismiss"), takeEvents());

    // Showing again without JSON continues from the page after the one that was closed, so v1 is
    // selected.
    window.showVideos(null, 0, 0, 0, 0);
    idle(100);
    assertTrue(popup().isShowing());
    assertEquals(asList("selected 1 v1", "ready 1 v1"), takeEvents());
    window.close();
    assertFalse(popup().isShowing());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(1)).getState());
    assertEquals(asList("dismiss"), takeEvents());
  }

  @Test
  public void beforeAndroidNTheVideosShowInAFullScreenDialog() {
    int sdk = Build.VERSION.SDK_INT;
    // SDK_INT is set to M so that useFullScreenDialog returns true; the finally block restores it
    // for later tests.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
    try {
      new StarkVideoPlayerWindow(mActivity).close();
      StarkVideoPlayerWindow window = show(THREE_VIDEOS);
      Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment");
      assertTrue(dialog.isVisible());
      assertTrue(mPlayers.get(0).isPlaying());
      idle(1500);
      assertEquals(asList("selected 0 v0", "ready 0 v0", "completed 0 v0", "selected 1 v1", "ready 1 v1"), takeEvents());
      assertTrue(mPlayers.get(1).isPlaying());

      window.close();
      idle(100);
      assertFalse(dialog.isVisible());
      assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(1)).getState());
      assertEquals(asList("dismiss"), takeEvents());
      // After page 1 was closed, the next show continues at page 2 in the same dialog fragment.
      window.showVideos(null, 0, 0, 0, 0);
      idle(100);
      assertTrue(dialog.isVisible());
      assertEquals(asList("selected 2 v2", "ready 2 v2"), takeEvents());
      // showing again while the dialog shows moves on in it
      window.showVideos(null, 0, 0, 0, 0);
      idle(100);
      assertTrue(dialog.isVisible());
      // From page 2, the last page, the next show wraps round to page 0.
      assertEquals(asList("selected 0 v0", "ready 0 v0"), takeEvents());

      // the recreated activity drops the dialog that it restores; a new window shows and closes after the state is saved
      mController.recreate();
      idle(100);
      // The restored dialog has no content layout and dismisses itself in onCreateView, and the
      // listener still hears a dismissal.
      assertEquals(asList("dismiss"), takeEvents());
      mActivity = mController.get();
      assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment"));
      window = show(THREE_VIDEOS);
      // Once the state is saved, a normal fragment commit is not allowed; this checks that close
      // still removes the dialog fragment.
      mController.pause().saveInstanceState(new Bundle()).stop();
      window.close();
      idle(100);
      assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment"));
      assertEquals(asList("selected 0 v0", "ready 0 v0", "dismiss"), takeEvents());
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }
}
