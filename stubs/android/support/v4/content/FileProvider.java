/*
 * Stand-in for the support library's FileProvider. It serves the files under two roots, external
 * storage (saved memos) and the external cache (shared images), as
 * content://AUTHORITY/ROOT/relative/path: getUriForFile makes such a URI, and the provider side
 * opens, describes and deletes the file behind it.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Both roots are fixed here rather than read from the provider's XML meta-data. Unlike the
 * library, attaching this provider does not check that it is unexported and grants URI
 * permissions.
 */
public class FileProvider extends ContentProvider {

    /**
     * The external_cache root is listed first so it wins over the external root that usually
     * contains it, whereas the library picks the longest matching root.
     */
    private static final String[] ROOTS = {"external_cache", "external"};

    private static File root(Context context, String name) {
        return "external_cache".equals(name) ? context.getExternalCacheDir() : Environment.getExternalStorageDirectory();
    }

    /**
     * The content URI for a file under one of the roots. Throws IllegalArgumentException when no
     * provider of this app has the authority, or when the file lies under no root.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null)
            throw new IllegalArgumentException("No provider has the authority " + authority);

        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }

        for (String name : ROOTS) {
            File root = root(context, name);
            if (root == null) continue;
            String rootPath;
            try {
                rootPath = root.getCanonicalPath();
            } catch (IOException e) {
                continue;
            }
            if (path.startsWith(rootPath + File.separator)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(name).appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    private File fileFor(Uri uri) {
        String name = uri.getPathSegments().get(0);
        String relative = uri.getPath().substring(name.length() + 2);
        return new File(root(getContext(), name), relative);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // Both columns are always returned, whatever the projection asks for, unlike the library.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        // A name with no dot is looked up whole here, whereas the library returns
        // application/octet-stream for it without a lookup.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
