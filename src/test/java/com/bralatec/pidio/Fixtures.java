package com.bralatec.pidio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** Shared test set-up: the media store stand-in over a file, a WAV clip, and waiting for work. */
final class Fixtures {
    static final String HEADER = "_data\tbucket_display_name\tduration\tdatetaken";

    /** Writes the rows under the header line and registers the media store stand-in over them. */
    static void mediaStore(File file, String... rows) throws IOException {
        Files.write(file.toPath(), (HEADER + "\n" + String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8));
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider(file));
    }

    /** Writes a silent 8 kHz, 8-bit mono PCM WAV file of the given length. */
    static File wav(File file, int seconds) throws IOException {
        int size = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        while (wav.hasRemaining()) wav.put((byte) 128);
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /** Waits until the folder list shows a row for each of its folders. */
    static RecyclerView loadedFolders(Activity activity) throws InterruptedException {
        runUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.gv_folder);
            return list != null && list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount();
        });
        return activity.findViewById(R.id.gv_folder);
    }

    /** Lets background threads and the main looper run until the condition holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }
}
