/*
 * Gives the vertical pager one page per video and one MediaPlayer per page, created by
 * preloadVideo and keyed by adapter position. Two collections hold a player's state: mPlayerMap
 * says a player exists, and mPreparedPlayers says it reached prepared with no error since. Start,
 * pause, seek and isPlaying are only called on prepared players. Whichever of player and
 * TextureView surface appears first, the other is joined to it later. Prepare, completion, error
 * and click events go out through OnVideoItemListener with adapter positions.
 */
package com.bytedance.starksdk.videolib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.starksdk.videolib.StarkVideo;
import com.bytedance.starksdk.videolib.widget.OnVideoItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One page per video, each played by its own MediaPlayer. Players are kept by position, not by
 * view holder, since the window preloads and releases pages that may not be bound. Every call
 * ignores a position that holds no video.
 */
public class StarkVideoAdapter extends RecyclerView.Adapter<StarkVideoAdapter.VideoViewHolder> {
  private static final String TAG = "StarkVideoAdapter";

  private Context mContext;
  private List<StarkVideo> mVideoList = new ArrayList<>();
  /**
   * Keyed by position rather than by holder, so a preloaded player outlives its page being
   * unbound; positions stay stable because this adapter only appends videos.
   */
  private Map<Integer, MediaPlayer> mPlayerMap = new HashMap<>();
  /**
   * Players that fired onPrepared and have not errored or been released since; every playback call
   * checks this set before touching the player.
   */
  private Set<MediaPlayer> mPreparedPlayers = new HashSet<>();
  private OnVideoItemListener mOnVideoItemListener;
  private RecyclerView mRecyclerView;

  public StarkVideoAdapter(Context context) {
    mContext = context;
  }

  public void setOnVideoItemListener(OnVideoItemListener listener) {
    mOnVideoItemListener = listener;
  }

  public void addVideo(StarkVideo video) {
    mVideoList.add(video);
    notifyItemInserted(mVideoList.size() - 1);
  }

  public void addVideos(List<StarkVideo> videos) {
    int start = mVideoList.size();
    mVideoList.addAll(videos);
    // start is the old size: with 2 videos present, adding 3 more reports pages 2 to 4 as
    // inserted.
    notifyItemRangeInserted(start, videos.size());
  }

  public StarkVideo getVideo(int position) {
    return mVideoList.get(position);
  }

  @Override
  public int getItemCount() {
    return mVideoList.size();
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    mRecyclerView = recyclerView;
  }

  @NonNull
  @Override
  public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new VideoViewHolder();
  }

  @Override
  public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
    StarkVideo video = mVideoList.get(position);
    holder.mMarqueeView.setText(video.getMarqueeText());
    holder.mMarqueeView.setTextColor(video.getMarqueeTextColor());
    // Empty or null text hides the view so it takes no space at the bottom.
    holder.mMarqueeView.setVisibility(TextUtils.isEmpty(video.getMarqueeText()) ? View.GONE : View.VISIBLE);
    // A rebound holder whose texture is already live passes its surface to this position's player;
    // otherwise onSurfaceTextureAvailable does so later.
    if (holder.mSurface != null) {
      setPlayerSurface(position, holder.mSurface);
    }
  }

  private void setPlayerSurface(int position, Surface surface) {
    MediaPlayer player = mPlayerMap.get(position);
    if (player != null) {
      player.setSurface(surface);
    }
  }

  public void playVideo(int position) {
    MediaPlayer player = mPlayerMap.get(position);
    if (player == null) {
      // onVideoReady brings the window back here once the new player is prepared
      preloadVideo(position);
    } else if (mPreparedPlayers.contains(player) && !player.isPlaying()) {
      // A player that is still preparing, or already playing, is left alone here.
      Log.d(TAG, "start - position: " + position);
      player.start();
    }
  }

  public void pauseVideo(int position) {
    if (isVideoPlaying(position)) {
      mPlayerMap.get(position).pause();
    }
  }

  public void resetVideo(int position) {
    MediaPlayer player = mPlayerMap.get(position);
    if (player != null && mPreparedPlayers.contains(player)) {
      player.seekTo(0);
    }
  }

  public void releaseVideo(int position) {
    // Removed from the map and from the prepared set before release, so no later call finds the
    // released player.
    MediaPlayer player = mPlayerMap.remove(position);
    if (player != null) {
      Log.d(TAG, "release - position: " + position);
      mPreparedPlayers.remove(player);
      player.release();
    }
  }

  public void preloadVideo(int position) {
    // Out-of-range positions and positions that already have a player are ignored: preloading a
    // page twice makes one player, and for 3 videos preloadVideo(3) does nothing.
    if (position < 0 || position >= mVideoList.size() || mPlayerMap.containsKey(position)) {
      return;
    }
    Log.d(TAG, "prepare - position: " + position);
    MediaPlayer player = new MediaPlayer();
    // Put into the map before prepareAsync so that a surface appearing meanwhile reaches it
    // through setPlayerSurface.
    mPlayerMap.put(position, player);
    player.setOnPreparedListener(mp -> {
      mPreparedPlayers.add(mp);
      if (mOnVideoItemListener != null) {
        mOnVideoItemListener.onVideoReady(position);
      }
    });
    player.setOnCompletionListener(mp -> {
      if (mOnVideoItemListener != null) {
        mOnVideoItemListener.onVideoPlayCompleted(position);
      }
    });
    player.setOnErrorListener((mp, what, extra) -> {
      // An errored player leaves the prepared set, so play, pause and isPlaying skip it; it stays
      // in the map until released.
      mPreparedPlayers.remove(mp);
      onPlayError(position, "what: " + what + ", extra: " + extra);
      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener.
      return true;
    });
    // The holder is null when the page is not laid out, as for a preloaded next page; that player
    // gets its surface on bind or when the texture appears.
    VideoViewHolder holder = mRecyclerView == null ? null : (VideoViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
    if (holder != null && holder.mSurface != null) {
      player.setSurface(holder.mSurface);
    }
    try {
      player.setDataSource(mVideoList.get(position).getUrl());
      player.prepareAsync();
    } catch (Exception e) {
      // setDataSource can throw for a bad URL; releasing also removes the map entry, so a later
      // preload of this position can try again.
      releaseVideo(position);
      onPlayError(position, e.getMessage());
    }
  }

  private void onPlayError(int position, String msg) {
    Log.e(TAG, "play error - position: " + position + ", " + msg);
    if (mOnVideoItemListener != null) {
      mOnVideoItemListener.onVideoPlayError(position, msg);
    }
  }

  public void pauseAllVideos() {
    for (int position : mPlayerMap.keySet()) {
      pauseVideo(position);
    }
  }

  public void releaseAllVideos() {
    // Copies the keys because releaseVideo removes entries; iterating the live key set would throw
    // ConcurrentModificationException.
    for (int position : new ArrayList<>(mPlayerMap.keySet())) {
      releaseVideo(position);
    }
  }

  public boolean isVideoPlaying(int position) {
    MediaPlayer player = mPlayerMap.get(position);
    return player != null && mPreparedPlayers.contains(player) && player.isPlaying();
  }

  /** A black page: the video's TextureView and, at the bottom, the scrolling marquee text. */
  class VideoViewHolder extends RecyclerView.ViewHolder implements TextureView.SurfaceTextureListener {
    private TextView mMarqueeView;
    private Surface mSurface;

    VideoViewHolder() {
      super(new FrameLayout(mContext));
      FrameLayout page = (FrameLayout) itemView;
      page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      page.setBackgroundColor(Color.BLACK);
      TextureView textureView = new TextureView(mContext);
      textureView.setSurfaceTextureListener(this);
      page.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      mMarqueeView = new TextView(mContext);
      mMarqueeView.setSingleLine(true);
      mMarqueeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      // -1 repeats the marquee without end; setSelected(true) is needed because a TextView only
      // scrolls its marquee while selected.
      mMarqueeView.setMarqueeRepeatLimit(-1);
      mMarqueeView.setSelected(true);
      page.addView(mMarqueeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
      page.setOnClickListener(v -> {
        if (mOnVideoItemListener != null) {
          mOnVideoItemListener.onVideoClicked(getBindingAdapterPosition());
        }
      });
      mMarqueeView.setOnClickListener(v -> {
        if (mOnVideoItemListener != null) {
          mOnVideoItemListener.onMarqueeTextClicked(getBindingAdapterPosition());
        }
      });
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
      mSurface = new Surface(surfaceTexture);
      // Gives the new surface to whatever player exists for this page's position; if none exists
      // yet, preloadVideo takes the surface from this holder.
      setPlayerSurface(getBindingAdapterPosition(), mSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
      // The player is detached before the surface is released so it does not draw to a released
      // surface; returning true lets the TextureView release its SurfaceTexture.
      setPlayerSurface(getBindingAdapterPosition(), null);
      mSurface.release();
      mSurface = null;
      return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
  }
}
