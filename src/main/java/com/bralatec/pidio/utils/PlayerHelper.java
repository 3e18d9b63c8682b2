/*
 * Owns one ExoPlayer bound to a PlayerView and plays local files, resuming from a saved position
 * when there is one. The constructor builds the player and wires its state and
 * controller-visibility events to a PlayerListeners callback. setListeners must be called before
 * playback starts, because those events call into it. play prepares a progressive file source,
 * starts it and seeks to the stored position; the remaining methods read or toggle play-when-ready
 * on the same player.
 */
package com.bralatec.pidio.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bralatec.pidio.VideoPlayerActivity;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

import java.util.Objects;

public class PlayerHelper {

    private VideoPlayerActivity activity;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Null until setListeners is called; both wired callbacks call into it.
     */
    private PlayerListeners listeners;
    /**
     * Resume position in milliseconds, as given to seekTo, loaded by isResumeVideo.
     */
    private long currentPosition = 0;
    private Uri fileUri;

    public PlayerHelper(VideoPlayerActivity activity, PlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
        initializePlayer();
    }

    private void initListeners() {

        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                listeners.onVisibilityChanged(visibility);
            }
        });

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                String stateString;
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        stateString = "ExoPlayer.STATE_IDLE      -";
                        break;
                    case Player.STATE_BUFFERING:
                        stateString = "ExoPlayer.STATE_BUFFERING -";
                        break;
                    case Player.STATE_READY:
                        stateString = "ExoPlayer.STATE_READY     -";
                        break;
                    case Player.STATE_ENDED:
                        stateString = "ExoPlayer.STATE_ENDED     -";
                        break;
                    default:
                        stateString = "UNKNOWN_STATE             -";
                        break;
                }

                // The expression reduces to !playWhenReady, so a player that is buffering or idle
                // with play requested still counts as not paused here.
                boolean isPaused = ((!playWhenReady
                        || playbackState != Player.STATE_READY) && !playWhenReady);

                listeners.onPausedState(isPaused, stateString);

                Log.e("onPlayerStateChanged", "changed state to " + stateString + " playWhenReady: " + playWhenReady);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("onPlayerError", "error Message" + error.getMessage() );
                Log.e("onPlayerError", "error " + error.toString() );
            }

        });
    }


    private void initializePlayer() {
        trackSelector = new DefaultTrackSelector();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(activity, renderersFactory, trackSelector, loadControl);
        // Only the next player is kept, so this one lets go of its threads and codecs.
        player.release();

        // This default-configured instance is the one the view and the listeners use.
        player = ExoPlayerFactory.newSimpleInstance(activity);

        playerView.setPlayer(player);

        initListeners();
    }

    /**
     * Opens the file only to confirm it can be read. Saved positions live in the activity's
     * preferences, keyed by the file path with a default of 0, so only a stored value above 0
     * resumes. A failed open returns false and leaves currentPosition as it was.
     */
    private boolean isResumeVideo() {

        try {
            ParcelFileDescriptor descriptor = Objects.requireNonNull(activity.getContentResolver().openFileDescriptor(fileUri, "r"));
            boolean isValid = descriptor.getFileDescriptor().valid();
            descriptor.close();
            if (isValid) {
                currentPosition = activity.getPreferences(Context.MODE_PRIVATE).getLong(fileUri.getPath(), 0);
                return currentPosition > 0;
            } else {
                currentPosition = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("isResumeVideo", "error : " + e.getMessage() );
        }

        return false;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }


    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Also true while buffering, idle or ended, since isPlaying accepts only STATE_READY.
     */
    public boolean isPaused() {
        // A ready player whose play-when-ready is off is paused too.
        return !isPlaying() || !player.getPlayWhenReady();
    }

    public boolean isPlaying() {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    public void pausePlayer() {
        player.setPlayWhenReady(false);
    }

    /**
     * fileUri must be set before isResumeVideo runs, because the saved position is looked up by
     * this path. The source reads through a file data source, so the Uri must name a local file.
     */
    public void play(Uri uri) {
        fileUri = uri;

        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(new FileDataSourceFactory());
        ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(fileUri);

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        // The seek comes after prepare so that it applies to the newly prepared source.
        if (isResumeVideo()) {
            player.seekTo(currentPosition);
        }

    }

    public void setListeners(PlayerListeners listeners) {
        this.listeners = listeners;
    }

    /**
     * Resumes whatever source was last prepared. pausePlayer and this method only toggle
     * play-when-ready and leave the position untouched.
     */
    public void startPlayer() {
        player.setPlayWhenReady(true);
    }


    // Interface Listener (untuk nyambungin sama VideoPlayer activity) //
    public interface PlayerListeners {
        void onVisibilityChanged(int visibility);
        void onPausedState(boolean isPaused, String stateString);
    }

}
