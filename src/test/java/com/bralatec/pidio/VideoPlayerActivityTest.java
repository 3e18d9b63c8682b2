/*
 * Robolectric tests of the player screen over a silent 20 second WAV clip: starting from a path
 * extra or a view intent, resuming at a saved position, permission gating, the playback thread and
 * brightness mode, touch gestures and the settings dialog. setUp grants the storage permission for
 * every test unless a test denies it. play starts any intent on the activity and waits until the
 * clip has played to its end. pauseAt then seeks back to a known position, so gesture and resume
 * checks start from a fixed place.
 */
package com.bralatec.pidio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralatec.pidio.utils.Utils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File clip;

    @Before
    public void setUp() throws Exception {
        // 20 seconds at 8000 one-byte samples a second give 160000 data bytes and a 20000 ms clip.
        clip = Fixtures.wav(folder.newFile("clip.wav"), 20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ActivityController<VideoPlayerActivity> play(Intent intent) throws Exception {
        // Setting the class lets both extra and view intents reach the player activity.
        intent.setClass(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        Player player = controller.get().playerHelper.getPlayer();
        // The silent clip plays through at once here.
        Fixtures.runUntil(() -> player.getPlaybackState() == Player.STATE_ENDED);
        return controller;
    }

    /** Pauses the player at a position, as a user would before leaving the screen. */
    private static void pauseAt(Player player, long position) throws Exception {
        // Stopping play first keeps the seek from running on to the end again; READY means the
        // seek has finished.
        player.setPlayWhenReady(false);
        player.seekTo(position);
        Fixtures.runUntil(() -> player.getPlaybackState() == Player.STATE_READY);
    }

    /**
     * The URI the player was actually given, not the intent's.
     */
    private static Uri playedUri(VideoPlayerActivity activity) {
        return activity.playerHelper.getPlayer().getCurrentMediaItem().playbackProperties.uri;
    }

    @Test
    public void pathVideoPlaysAndResumesWhereItWasPaused() throws Exception {
        ActivityController<VideoPlayerActivity> first = play(new Intent().putExtra("pathVideo", clip.getPath()));
        assertEquals("clip.wav", first.get().getTitle().toString());
        assertEquals(Uri.fromFile(clip), playedUri(first.get()));
        pauseAt(first.get().playerHelper.getPlayer(), 7000);
        // Destroying saves the position in the activity's private preferences, keyed by the file
        // path, here 7000.
        first.pause().stop().destroy();
        assertEquals(7000, first.get().getPreferences(Context.MODE_PRIVATE).getLong(clip.getPath(), 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("pathVideo", clip.getPath());
        // Read before the playback thread's progress reaches the main thread.
        VideoPlayerActivity second = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create().get();
        // The new player starts at the saved 7000 ms.
        assertEquals(7000, second.playerHelper.getPlayer().getCurrentPosition());
    }

    private static Set<Thread> newPlaybackThreads(Set<Thread> before) {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Keeps only threads named ExoPlayer:Playback that were not in before; with an empty set
        // it lists every current playback thread.
        threads.removeIf(thread -> before.contains(thread) || !thread.getName().equals("ExoPlayer:Playback"));
        return threads;
    }

    @Test
    public void playerRunsOnePlaybackThreadPlaysOnAfterComingBackAndGivesBackAutoBrightness() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 153);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Threads existing now are left out of later counts.
        Set<Thread> before = newPlaybackThreads(Set.of());
        ActivityController<VideoPlayerActivity> controller = play(new Intent().putExtra("pathVideo", clip.getPath()));
        // Exactly one new playback thread for one player.
        Fixtures.runUntil(() -> newPlaybackThreads(before).size() == 1);

        Player player = controller.get().playerHelper.getPlayer();
        pauseAt(player, 1000);
        controller.pause().resume();
        // Coming back resumes play even though the player was paused before leaving.
        assertTrue(player.getPlayWhenReady());

        controller.pause().stop().destroy();
        // After destroy the brightness mode read back must be automatic again, as set at the
        // start.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void viewIntentPlaysTheMediaStoreFileOrTheUriPath() throws Exception {
        // One table row gives the clip's path in the Music bucket, 20000 ms long.
        Fixtures.mediaStore(folder.newFile("media.tsv"), clip + "\tMusic\t20000\t1");
        VideoPlayerActivity fromStore = play(new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://media/external/video/media/1"))).get();
        assertEquals("clip.wav", fromStore.getTitle().toString());
        assertEquals(Uri.fromFile(clip), playedUri(fromStore));

        // A file URI plays directly, without the media table.
        VideoPlayerActivity fromFile = play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip))).get();
        assertEquals(Uri.fromFile(clip), playedUri(fromFile));
    }

    @Test
    public void viewIntentPlaysOnceThePermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip))
                .setClass(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Denied at start, the player has no media item yet.
        assertNull(activity.playerHelper.getPlayer().getCurrentMediaItem());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The granted result alone starts playback of the intent's file.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.fromFile(clip), playedUri(activity));
    }

    /**
     * Down, move and up at 0, 50 and 100 ms go straight to the view, so equal start and end points
     * make a tap.
     */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void swipesSeekChangeBrightnessAndVolumeAndTapTogglesControls() throws Exception {
        VideoPlayerActivity activity = play(new Intent().putExtra("pathVideo", clip.getPath())).get();
        Player player = activity.playerHelper.getPlayer();
        PlayerView playerView = activity.findViewById(R.id.player_view);
        pauseAt(player, 1000);

        // A 160 px swipe to the right from 1000 ms seeks forward, and the toast shows the new
        // position in timer form.
        swipe(playerView, 100, 200, 260, 200);
        assertEquals(10097, player.getCurrentPosition(), 50);
        assertEquals(Utils.milliSecondsToTimer(player.getCurrentPosition()), ShadowToast.getTextOfLatestToast());

        // An upward 100 px swipe at x 20 sets window brightness to 0.9125, shown as 91% after a
        // non-breaking space.
        swipe(playerView, 20, 300, 20, 200);
        assertEquals(0.9125f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("brightness\u00A091%", ShadowToast.getTextOfLatestToast());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The same swipe at x 300 raises the volume from 3 to 7 of 15 steps; the toast's 46
        // matches 7 * 100 / 15 in integer arithmetic.
        swipe(playerView, 300, 300, 300, 200);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume\u00A046%", ShadowToast.getTextOfLatestToast());

        boolean controlsShown = playerView.isControllerVisible();
        // A tap flips controller visibility; when the controls become visible the hide navigation
        // flag is cleared, and when they hide it is set.
        swipe(playerView, 160, 200, 160, 200);
        assertNotEquals(controlsShown, playerView.isControllerVisible());
        assertEquals(!controlsShown, (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
    }

    @Test
    public void settingsDialogSeedsBarsAndChangesBrightnessAndVolume() throws Exception {
        VideoPlayerActivity activity = play(new Intent().putExtra("pathVideo", clip.getPath())).get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Stores 0.3 as the saved brightness the dialog should start from.
        activity.brightnessHelper.setBrightnessPreferences(0.3f);
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.btn_settings);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SeekBar brightness = dialog.findViewById(R.id.sb_brigntess);
        SeekBar volume = dialog.findViewById(R.id.sb_volume);
        // Brightness 0.3 seeds 30, volume 7 of 15 seeds 47, and opening the dialog leaves the
        // stream at 7.
        assertEquals(30, brightness.getProgress());
        assertEquals(47, volume.getProgress());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Moving the brightness bar to 80 sets window brightness 0.8 and the label text.
        brightness.setProgress(80);
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("\u00A080%", ((TextView) dialog.findViewById(R.id.tv_brightness)).getText().toString());
        // Full progress sets the stream to its maximum of 15 steps.
        volume.setProgress(100);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume\u00A0100%", ShadowToast.getTextOfLatestToast());

        // The back button closes the dialog.
        dialog.findViewById(R.id.back_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
