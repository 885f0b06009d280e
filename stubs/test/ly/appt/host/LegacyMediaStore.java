// Stands in for the phone's media store as it serves this app, which targets SDK 28 and so keeps
// legacy storage: an insert may name the file in _data. Robolectric's own media provider refuses
// _data, as the store does for apps with scoped storage. Rows live in memory for the test.
package ly.appt.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LegacyMediaStore extends ContentProvider {
    private final List<Uri> uris = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();

    /** Serves MediaStore's authority from here on. */
    public static void install() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        uris.add(uri);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /** The rows inserted under the uri, with the columns asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            if (uris.get(i).equals(uri)) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
