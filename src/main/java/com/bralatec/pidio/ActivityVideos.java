/*
 * Hosts the video browser: at launch it asks PermissionHelper for storage access and, once access
 * is granted, adds a DirectoriesFragment to the fragment container. Access can be granted at once
 * in onCreate or later through the permission callback. Choosing a folder goes through the static
 * replaceFragment, which stacks a VideosFragment for that folder name over the list and adds a
 * back-stack entry. Both paths depend on the static activity field set in onCreate. A banner loads
 * at creation, and each resume may show a fullscreen ad at most once per ten minutes, timed by a
 * value in this activity's private preferences.
 */
package com.bralatec.pidio;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bralatec.pidio.activityfolder.DirectoriesFragment;
import com.bralatec.pidio.activityfolder.VideosFragment;
import com.bralatec.pidio.utils.AdmobHelper;
import com.bralatec.pidio.utils.PermissionHelper;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.TimeUnit;

public class ActivityVideos extends AppCompatActivity {

    /**
     * Assigned in onCreate and used by both loadVideosFolders and the static replaceFragment, so
     * neither may run before onCreate has set it.
     */
    private static FragmentActivity activity;
    private PermissionHelper permissionHelper;
    private boolean isPermissionGranted = false;
    private AdmobHelper admobHelper;

    private void loadVideosFolders() {
        DirectoriesFragment directoriesFragment = new DirectoriesFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, directoriesFragment)
                .commit();
    }

    /**
     * The fragment is added rather than replaced, so the folder list stays underneath; the
     * back-stack entry lets Back pop the videos list and show the folders again.
     */
    public static void replaceFragment(String folderName) {
        /* method to load videos*/
        VideosFragment videosFragment = new VideosFragment();
        Bundle bundle = new Bundle();
        bundle.putString("folderName", folderName);
        videosFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, videosFragment)
                .addToBackStack("Fragment1")
                .commit();
    }

    private void showFullscreenAds() {
        long time = getPreferences(MODE_PRIVATE).getLong("adsTimes", 0);
        // A stored 0 means no ad has been shown yet, so one shows; otherwise elapsed minutes are
        // truncated, e.g. 9 min 59 s gives 9 and no ad, while 10 min gives 10 and an ad. A
        // negative stored value never shows one.
        boolean showAds = time > 0 ? TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()-time) >= 10 : time == 0;
        if (showAds) {
            admobHelper.initializeAdFullscreen("ca-app-pub-0000000000000000/0000000001");
            // The timestamp is written as soon as the ad is requested, so the ten-minute window
            // counts from the request.
            getPreferences(MODE_PRIVATE).edit().putLong("adsTimes", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler, and re-runs the same check that
     * onCreate makes.
     */
    public void checkPermission(View view) {
        this.isPermissionGranted = this.permissionHelper.checkAndRequestPermissions();
        if (isPermissionGranted) {
            loadVideosFolders();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // Must be set before PermissionHelper is built with it and before any fragment is added
        // through it.
        activity = this;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_main);
        this.permissionHelper = new PermissionHelper(activity);
        // Covers the path where access is granted only after the system prompt, whose answer
        // reaches the helper through onRequestPermissionsResult.
        this.permissionHelper.permissionListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionCheckDone() {
                loadVideosFolders();
            }
        });
        // A recreated screen gets its folder lists back from the saved state, so it adds none.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) return;
        this.isPermissionGranted = this.permissionHelper.checkAndRequestPermissions();
        if(isPermissionGranted) {
            loadVideosFolders();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            Intent aboutActivity = new Intent(ActivityVideos.this, AboutActivity.class);
            startActivity(aboutActivity);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to the helper, whose listener registered in onCreate loads the folders.
        this.permissionHelper.onRequestCallBack(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first, so coming back from About or the player
        // can show an ad once the interval has passed.
        showFullscreenAds();
    }


}
