/*
 * Runs the main screen against the media table file named by the media.store property. It grants
 * the storage permission after start and delivers the result as the system would, then prints each
 * folder row, or the no videos text when the list is empty. Native graphics mode draws the real
 * window, which is saved as a PNG.
 */
package com.bralatec.pidio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import mediastore.MediaStoreProvider;

/**
 * The start, left out of the plain test run: launches ActivityVideos over the media store file
 * named by -Dmedia.store, allows the storage permission as a user would, prints the folder rows
 * and saves the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // An unset media.store gives new File a null path, which throws NullPointerException.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider(new File(System.getProperty("media.store"))));
        ActivityVideos activity = Robolectric.buildActivity(ActivityVideos.class).setup().get();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The activity has already requested the permission at start, so granting and then calling
        // back follows the request path.
        activity.onRequestPermissionsResult(99, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = Fixtures.loadedFolders(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Prints the count before the name, e.g. "[2] movies"; the empty string makes the two
            // texts concatenate as strings.
            System.out.println(((TextView) row.findViewById(R.id.tv_folder2)).getText() + "" + ((TextView) row.findViewById(R.id.tv_folder)).getText());
        }
        if (list.getChildCount() == 0) System.out.println(activity.getString(R.string.no_videos));
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
