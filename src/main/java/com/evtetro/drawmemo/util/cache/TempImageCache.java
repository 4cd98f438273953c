/*
 * Keeps one bitmap as temp.png in the app cache directory. saveTempImage overwrites it as a PNG,
 * and loadTempImage decodes it back as a mutable bitmap, so a save must come first for a load to
 * return an image.
 */
package com.evtetro.drawmemo.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempImageCache {
    private static final String TAG = TempImageCache.class.getSimpleName();

    /**
     * The file name never changes, so each save replaces the previous image. With a null bitmap
     * the file is still opened, which truncates it to an empty file.
     */
    public static void saveTempImage(Context contex, Bitmap bitmap) {
        FileOutputStream os = null;
        File file = new File(contex.getCacheDir().getAbsolutePath(), "temp.png");
        try {
            os = new FileOutputStream(file);
            if (bitmap != null) {
                // PNG is lossless, so compress ignores the quality argument 0.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
                Log.i(TAG, "Saved temp image");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap loadTempImage(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable lets callers draw on the returned bitmap. decodeFile returns null when the
        // file is absent or cannot be decoded.
        options.inMutable = true;
        File file = new File(context.getCacheDir().getAbsolutePath(), "temp.png");
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        Log.i(TAG, "Loaded temp image");
        return bitmap;
    }
}
