/*
 * Plays one local video file in an ExoPlayer view managed by PlayerHelper. onCreate builds the
 * views and gesture handling first, then sets up ads and the brightness, volume and permission
 * helpers, and starts playback at once or from the permission callback. The file comes from a
 * "pathVideo" extra or from the intent's data URI. Swipes on the player seek, change brightness or
 * report volume in short toasts. The activity also listens to the player: a pause may trigger a
 * throttled fullscreen ad, and controller visibility switches immersive mode on and off. Pausing
 * the activity saves the playing position under the file path, and destroying it restores auto
 * brightness and releases the player.
 */
package com.bralatec.pidio;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bralatec.pidio.utils.AdmobHelper;
import com.bralatec.pidio.utils.BrightnessHelper;
import com.bralatec.pidio.utils.OnSwipeTouchListeners;
import com.bralatec.pidio.utils.PermissionHelper;
import com.bralatec.pidio.utils.PlayerHelper;
import com.bralatec.pidio.utils.SettingsDialog;
import com.bralatec.pidio.utils.Utils;
import com.bralatec.pidio.utils.VolumeHelper;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Objects;

public class VideoPlayerActivity extends AppCompatActivity implements PlayerHelper.PlayerListeners {
    public PlayerHelper playerHelper;
    /**
     * Set only by getVideoPath and stays null until playback has been allowed; its path is also
     * the preferences key for the saved position.
     */
    private File file;
    private View mDecorView;
    private AdmobHelper admobHelper;
    private LinearLayout viewBannerAds;
    private SettingsDialog settingsDialog;
    public BrightnessHelper brightnessHelper;
    public VolumeHelper volumeHelper;
    private PermissionHelper permissionHelper;
    private Toast toast;
    private AlertDialog alertDialog;

    /**
     * Prefers the explicit path extra. Otherwise it turns the data URI into a filesystem path
     * through Utils and falls back to the URI's own path when that returns null. A data URI with
     * no path makes requireNonNull throw.
     */
    private void getVideoPath() {
        String pathVideo = getIntent().getStringExtra("pathVideo");
        if (pathVideo != null) {
            file = new File(pathVideo);
            playerHelper.play(Uri.fromFile(this.file));
        } else {
            Uri uri = getIntent().getData();
            if (uri != null) {
                file = new File(Objects.requireNonNull(uri.getPath()));
                String filePath=Utils.getPathFromUri(this, getIntent(), uri);
                if(filePath==null){
                    filePath = uri.getPath();
                }
                file = new File(filePath);
                playerHelper.play(Uri.fromFile(this.file));
            }

        }
        // With neither an extra nor data, nothing plays and the title keeps its default.
        if(file != null) setTitle(file.getName());
    }

    private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
    }

    private void initAdmob() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_player);
        // The banner starts hidden in landscape and visible otherwise; onConfigurationChanged
        // applies the same rule later.
        viewBannerAds.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    private void initViews() {
        viewBannerAds = findViewById(R.id.view_banner_ads);
        final PlayerView playerView = findViewById(R.id.player_view);
        mDecorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        playerHelper = new PlayerHelper(this, playerView);
        playerHelper.setListeners(this);

        playerHelper.getPlayerView().setOnTouchListener(new OnSwipeTouchListeners(this) {

            @Override
            public void doSeekTouch(int coef, float gesturesize, boolean seek) {
                // A coefficient of 0 is treated as 1 so the division below cannot fail.
                if (coef == 0) coef = 1;
                long duration = playerHelper.getPlayer().getDuration();
                long position = playerHelper.getPlayer().getCurrentPosition();
                // The jump grows with the fourth power of the swipe size, e.g. gesturesize 4 with
                // coef 1 gives 3000 + 600000 × 0.0625 = 40500 ms, 8 gives 603000 ms, and -4 gives
                // -40500 ms.
                int delta = (int) ((Math.signum(gesturesize) * (3000 + 600000 * Math.pow(gesturesize / 8, 4)) / coef));
                // Clamps the jump to the media bounds, e.g. 40500 ms forward at 50 s into a 60 s
                // clip becomes 10000 ms, and a backward jump stops at 0.
                if (delta > 0 && delta + position > duration)
                    delta = (int) (duration - position);
                if (delta < 0 && delta + position < 0)
                    delta = (int) -position;
                // A non-positive duration skips the seek, and seek false lets the gesture compute
                // a jump without moving the player.
                if (seek && duration > 0) {
                    position = position + delta;
                    playerView.getPlayer().seekTo(position);
                    Toast.makeText(VideoPlayerActivity.this,Utils.milliSecondsToTimer(position), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSetBrightnessTouch(float up) {
                // BrightnessHelper receives 0 and the swipe amount and returns the percentage that
                // is displayed.
                int br = brightnessHelper.changeBrightness(0, up);
                showInfoWithVerticalBar("brightness\u00A0" + br + "%");
            }

            @Override
            public void onSetVolumeTouch(int volume) {
                // Only reports the level, because the listener passes in a percentage that has
                // already been computed.
                showInfoWithVerticalBar("Volume\u00A0" + volume + "%");
            }

            @Override
            public void onTapUpConfirmed() {
                // Taps become clicks so that PlayerView can show or hide its controller.
                playerView.performClick();
            }
        });

    }

    private void showFullscreenAds() {
        long lastAdsTime = getPreferences(MODE_PRIVATE).getLong("adsTime", 0);
        // Shows an ad when strictly more than 600000 ms have passed since the last one, or when
        // none has been shown (0). These preferences belong to this activity, so this timer is
        // separate from the one in ActivityVideos.
        boolean showAds = lastAdsTime > 0 ? System.currentTimeMillis() - lastAdsTime > (1000 * 60 * 10) : lastAdsTime == 0;
        if (showAds) {
            admobHelper.initializeAdFullscreen("ca-app-pub-0000000000000000/0000000002");
            getPreferences(MODE_PRIVATE).edit().putLong("adsTime", System.currentTimeMillis()).apply();
        }
    }

    private void showSystemUI() {

        // Keeps the layout flags used by hideSystemUI so the content does not shift when the bars
        // come back.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Banner hidden in landscape and shown in portrait; any other orientation value leaves it
        // as it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                viewBannerAds.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                viewBannerAds.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        // initViews must run first, because it creates playerHelper and finds the banner container
        // that initAdmob hides or shows.
        initViews();
        initAdmob();
        this.brightnessHelper = new BrightnessHelper(this);
        this.volumeHelper = new VolumeHelper(this);
        this.permissionHelper = new PermissionHelper(this);
        this.permissionHelper.permissionListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionCheckDone() {
                getVideoPath();
            }
        });
        // When access is already granted, playback starts here; otherwise the listener above
        // starts it after the prompt.
        if (this.permissionHelper.checkAndRequestPermissions()) {
            getVideoPath();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menus, menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Brightness is restored first; the player is then stopped without a reset and released,
        // but only if one exists.
        brightnessHelper.restoreAutoBrightness();
        if (playerHelper.getPlayer() != null) {
            playerHelper.getPlayer().stop(false);
            playerHelper.getPlayer().release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info: {
                Intent aboutActivity = new Intent(VideoPlayerActivity.this, AboutActivity.class);
                startActivity(aboutActivity);
                return true;
            }
            case R.id.btn_settings: {
                // Created on first use and reused after that.
                if (settingsDialog == null) settingsDialog = new SettingsDialog(this);
                settingsDialog.show();
                return true;
            }
        }
        // Any other item, including the Up arrow enabled in onCreateOptionsMenu, closes the screen
        // through onBackPressed.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only if the player was really playing, keyed by the file path so
        // that each video has its own entry.
        if (playerHelper.isPlaying()) {
            playerHelper.pausePlayer();
            getPreferences(MODE_PRIVATE).edit().putLong(file.getPath(), playerHelper.getPlayer().getCurrentPosition()).apply();
        }
    }

    @Override
    public void onPausedState(boolean isPaused, String stateString) {
        // Every pause reported by the player may request an interstitial, limited by the
        // ten-minute check.
        if (isPaused) {
            showFullscreenAds();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionHelper.onRequestCallBack(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a player that is paused; otherwise nothing starts here.
        if (playerHelper.isPaused()) {
            playerHelper.startPlayer();
        }
    }

    @Override
    public void onVisibilityChanged(int viewVisibility) {
        // A VISIBLE controller shows the system bars and GONE hides them; INVISIBLE changes
        // nothing.
        if (viewVisibility == View.VISIBLE) {
            showSystemUI();
        } else if (viewVisibility == View.GONE) {
            hideSystemUI();
        }
    }

    public void showInfoWithVerticalBar(String textInfo) {
        // Cancelling the previous toast stops rapid swipes from queuing a backlog of messages, so
        // the newest value replaces it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, textInfo, Toast.LENGTH_SHORT);
        toast.show();
    }

}
