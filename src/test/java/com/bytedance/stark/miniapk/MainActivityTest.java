/*
 * Runs MainActivity under Robolectric with an intent carrying two videos. It checks that the popup
 * shows, that exactly one player was made for the first URL and started, and that the selected and
 * ready callbacks reached the log. It then recreates the activity and checks that the old popup
 * and player are gone and that a fresh popup on the new activity plays the first video again.
 */
package com.bytedance.stark.miniapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startShowsAndPlaysTheFirstVideo() {
    String json = "{\"videos\":[{\"url\":\"http://a/1.mp4\",\"marqueeText\":\"one\"},{\"url\":\"http://a/2.mp4\"}]}";
    // The shadow player only plays data sources registered with media info; each URL gets a 5000
    // ms duration and a 10 ms preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://a/1.mp4"), new MediaInfo(5000, 10));
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://a/2.mp4"), new MediaInfo(5000, 10));
    List<ShadowMediaPlayer> players = new ArrayList<>();
    // Collects each shadow as it is created, so players.get(1) is the player made after
    // recreation.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("videosJson", json);

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();

    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    // At this point only the first page has a player.
    assertEquals(1, players.size());
    assertEquals(DataSource.toDataSource("http://a/1.mp4"), players.get(0).getDataSource());
    assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    String log = ShadowLog.getLogsForTag("MainActivity").toString();
    assertTrue(log, log.contains("onVideoPageSelected - position: 0, url: http://a/1.mp4"));
    assertTrue(log, log.contains("onVideoReady - position: 0, url: http://a/1.mp4"));

    // a recreated activity closes the old window and shows a new one of its own from the start
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(popup.isShowing());
    // END is the shadow state after release, so the old window released its player.
    assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    // The new popup's content is built on the recreated activity, not on the destroyed one.
    assertSame(controller.get(), popup.getContentView().getContext());
    assertEquals(DataSource.toDataSource("http://a/1.mp4"), players.get(1).getDataSource());
    assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
  }
}
