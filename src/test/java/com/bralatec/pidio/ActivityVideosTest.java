/*
 * Robolectric tests of the video browser screen: loading folders from a media table file, the
 * storage permission flow, opening a folder's videos and then a video, ads and the about menu.
 * setUp registers a three-row table before each test, and a test may register another that
 * replaces it. Folder and file loading finishes off the main thread, so tests wait through
 * Fixtures.runUntil or loadedFolders instead of asserting right after setup.
 */
package com.bralatec.pidio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideosTest {
    /**
     * The permission the screen requests, granted or denied per test.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application application;
    private File movies;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        movies = folder.newFolder("Movies");
        // Rows follow the header order: path, bucket name, duration in ms, date taken in ms. The
        // two Movies rows differ only in bucket case, and new.mp4 has the later date, 2000.
        Fixtures.mediaStore(folder.newFile("media.tsv"),
                movies + "/old.mp4\tMovies\t3723000\t1000",
                folder.getRoot() + "/Camera/cam.mp4\tCamera\t65000\t3000",
                movies + "/new.mp4\tmovies\t5000\t2000");
    }

    /**
     * With granted false the permission stays ungranted; setup runs create, start and resume
     * before the activity is returned.
     */
    private ActivityVideos start(boolean granted) {
        if (granted) shadowOf(application).grantPermissions(WRITE);
        return Robolectric.buildActivity(ActivityVideos.class).setup().get();
    }

    /** The texts of each shown row of a list, its views' texts joined by "|". */
    private static List<String> rows(RecyclerView list, int... textIds) {
        // Only child views already laid out are read, so callers wait for the list to load before
        // calling this.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) row.append(row.length() > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void grantedPermissionLoadsFoldersWithCountsMergingCase() throws Exception {
        RecyclerView list = Fixtures.loadedFolders(start(true));
        // Movies and movies count as one folder of two videos, Camera comes before it, and the
        // count text ends with a space.
        assertEquals(List.of("Camera|[1] ", "movies|[2] "), rows(list, R.id.tv_folder, R.id.tv_folder2));
        // Folder rows hide the duration view.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_duration).getVisibility());
    }

    @Test
    public void recreatingTheScreenKeepsItsFolderLists() throws Exception {
        shadowOf(application).grantPermissions(WRITE);
        ActivityController<ActivityVideos> controller = Robolectric.buildActivity(ActivityVideos.class).setup();
        Fixtures.loadedFolders(controller.get());
        // Fragment count before recreation; recreating must not add another folder list on top.
        int lists = controller.get().getSupportFragmentManager().getFragments().size();
        controller.recreate();
        Fixtures.loadedFolders(controller.get());
        assertEquals(lists, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void videoInTheStorageRootListsUnderItsDirectoryName() throws Exception {
        // Re-registering replaces the setUp table; the first row has an empty bucket, so the
        // screen uses the name of the folder holding the file.
        Fixtures.mediaStore(folder.newFile("root.tsv"), folder.getRoot() + "/root.mp4\t\t5000\t4000",
                movies + "/old.mp4\tMovies\t3723000\t1000");
        ActivityVideos activity = start(true);
        RecyclerView list = Fixtures.loadedFolders(activity);
        assertEquals(List.of(folder.getRoot().getName() + "|[1] ", "Movies|[1] "), rows(list, R.id.tv_folder, R.id.tv_folder2));
        list.getChildAt(0).performClick();
        Fixtures.runUntil(() -> {
            RecyclerView files = activity.findViewById(R.id.gv_files);
            return files != null && files.getChildCount() == 1;
        });
        // File rows show only the file name.
        assertEquals(List.of("root.mp4"), rows(activity.findViewById(R.id.gv_files), R.id.tv_folder));
    }

    @Test
    public void leavingBeforeTheFolderQueryRunsDoesNotCrash() {
        List<Runnable> queries = new ArrayList<>();
        // Queued folder queries are held instead of run, so they run only after the activity is
        // destroyed and the main looper is then idled.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        shadowOf(application).grantPermissions(WRITE);
        Robolectric.buildActivity(ActivityVideos.class).setup().pause().stop().destroy();
        // Ensures a query was queued, or the test would prove nothing.
        assertFalse(queries.isEmpty());
        queries.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyMediaStoreShowsNoVideosView() throws Exception {
        // A header with no rows is an empty media store.
        Fixtures.mediaStore(folder.newFile("empty.tsv"));
        ActivityVideos activity = start(true);
        Fixtures.runUntil(() -> activity.findViewById(R.id.no_videos_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gv_folder)).getAdapter().getItemCount());
    }

    @Test
    public void permissionGrantedOnRequestLoadsFolders() throws Exception {
        ActivityVideos activity = start(false);
        // Without the permission the activity requests it at start and does not inflate the folder
        // list.
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.findViewById(R.id.gv_folder));
        shadowOf(application).grantPermissions(WRITE);
        // The result callback is called directly after granting, as the system would once the user
        // allows.
        activity.onRequestPermissionsResult(99, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The two folders from setUp: Camera and the merged Movies.
        assertEquals(2, Fixtures.loadedFolders(activity).getChildCount());
    }

    @Test
    public void checkPermissionButtonAsksAgainAndReloads() throws Exception {
        ActivityVideos activity = start(false);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The check permission button is the first child of the fragment container's parent view.
        Button button = (Button) ((ViewGroup) activity.findViewById(R.id.fragment_container).getParent()).getChildAt(0);
        button.performClick();
        // A click while still denied issues a new request object rather than reusing the first.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        shadowOf(application).grantPermissions(WRITE);
        button.performClick();
        assertEquals(2, Fixtures.loadedFolders(activity).getChildCount());
    }

    @Test
    public void deniedPermissionShowsRationaleWhoseOkAsksAgain() {
        ActivityVideos activity = start(false);
        // With the rationale flag set, a denial must show the dialog.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(99, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You need to allow Storage Permission to use this application", shadowOf(dialog).getMessage().toString());
        // The dialog alone makes no new request; only its OK button does.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionDeniedForGoodOpensAppSettings() {
        ActivityVideos activity = start(false);
        // Without a rationale the denial is taken as final: the app details settings open for this
        // package and no dialog shows.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        activity.onRequestPermissionsResult(99, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.bralatec.pidio", intent.getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void folderRowShowsItsVideosAndBackReturnsToFolders() throws Exception {
        ActivityVideos activity = start(true);
        // Row 1 is the merged Movies folder.
        Fixtures.loadedFolders(activity).getChildAt(1).performClick();
        Fixtures.runUntil(() -> {
            RecyclerView files = activity.findViewById(R.id.gv_files);
            return files != null && files.getChildCount() == 2;
        });
        RecyclerView files = activity.findViewById(R.id.gv_files);
        List<String> rows = rows(files, R.id.tv_folder, R.id.tv_duration, R.id.tv_date_taken);
        // Files list newest first, so new.mp4 with date 2000 precedes old.mp4 with 1000; 5000 ms
        // shows as 00:05, and the date is formatted with the same pattern so the check does not
        // depend on the time zone.
        assertEquals("new.mp4|00:05|" + android.text.format.DateFormat.format("dd MMM yyyy HH:mm", 2000L), rows.get(0));
        assertTrue(rows.get(1).startsWith("old.mp4|1:02:03|"));

        files.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player receives the full file path as pathVideo.
        assertEquals(movies + "/new.mp4", intent.getStringExtra("pathVideo"));

        // Back leaves the file list, and the folder list is shown again.
        activity.onBackPressed();
        Fixtures.runUntil(() -> activity.findViewById(R.id.gv_files) == null);
        assertNotNull(activity.findViewById(R.id.gv_folder));
    }

    @Test
    public void fullscreenAdOnFirstResumeOnlyOncePerTenMinutes() throws Exception {
        // The permission is left ungranted here; the interstitial still shows on the first resume.
        ActivityController<ActivityVideos> controller = Robolectric.buildActivity(ActivityVideos.class).setup();
        Fixtures.runUntil(() -> countAdLogs("interstitial show ca-app-pub-0000000000000000/0000000001") == 1);
        // A pause and resume right after must not request another interstitial, leaving one
        // request log in total.
        controller.pause().resume();
        assertEquals(1, countAdLogs("interstitial request ca-app-pub-0000000000000000/0000000001"));
    }

    private static long countAdLogs(String message) {
        // Counts log lines under the Ads tag whose message matches exactly.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void infoMenuItemOpensAboutWithNameAndVersion() {
        ActivityVideos activity = start(true);
        // The menu is inflated into a RoboMenu so clickMenuItem can find the info item.
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The about layout's root has the app name TextView as its first child.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertEquals("Pidio", ((TextView) root.getChildAt(0)).getText().toString());
        // The manifest's version name, formatted by about_version.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
