// Stand-in for Android's media store (the "media" content provider), which Robolectric lacks.
// Its rows come from a tab-separated file: a first line naming MediaStore columns (such as _data,
// bucket_display_name, duration, datetaken), then one video a line; _id is the row's number.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Answers each query by rereading the file, numbering each row's _id by its line, keeping only the
 * row a numeric last path segment names, sorting on the first word of sortOrder and projecting the
 * asked columns; it never changes the rows.
 */
public class MediaStoreProvider extends ContentProvider {
    private final File file;

    public MediaStoreProvider(File file) {
        this.file = file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("media store file " + file, e);
        }
        List<String> columns = new ArrayList<>(Arrays.asList(lines.get(0).split("\t")));
        columns.add(0, BaseColumns._ID);
        List<String[]> rows = new ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            if (lines.get(i).isEmpty()) continue;
            String[] row = new String[columns.size()];
            row[0] = String.valueOf(i);
            String[] values = lines.get(i).split("\t", -1);
            for (int j = 0; j < values.length && j + 1 < row.length; j++) {
                row[j + 1] = values[j].isEmpty() ? null : values[j];
            }
            rows.add(row);
        }
        // Selection and selectionArgs are ignored here, unlike the real media store, which filters
        // rows by them.
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) rows.removeIf(row -> !row[0].equals(last));
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int index = columns.indexOf(order[0]);
            if (index < 0) throw new IllegalArgumentException("no column " + order[0]);
            Comparator<String[]> byColumn = Comparator.comparing(row -> row[index], MediaStoreProvider::compareValues);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (String[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                int index = columns.indexOf(names[i]);
                if (index < 0) throw new IllegalArgumentException("no column " + names[i]);
                values[i] = row[index];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    // Numbers compare as numbers, other text as text; a missing value comes first.
    private static int compareValues(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This is a fixed type for every uri, unlike the real provider, whose answer depends on
        // the uri.
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }
}
