/*
 * Builds time-stamped JPEG paths in a QuickMemo folder under external storage and writes bitmaps
 * to them. createImageFile only chooses the path; saveBitmapToFile creates the file's content.
 */
package com.evtetro.drawmemo.util.file;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class MemoImageFile {
    /**
     * Creates the folder if it is missing, but not the file itself. Each time field is padded to
     * two digits, and Calendar.MONTH counts from 0, so month index 2 becomes "03". Two calls
     * within the same second produce the same name.
     */
    public static File createImageFile() {
        String memoDirPath = Environment.getExternalStorageDirectory()
                .toString()
                + "/QuickMemo";
        File dir = new File(memoDirPath);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        DecimalFormat df = new DecimalFormat("00");
        Calendar c = Calendar.getInstance();
        String fileName = "QuickMemo_" + c.get(Calendar.YEAR) + "_" + df.format(c.get(Calendar.MONTH) + 1)
                + "_" + df.format(c.get(Calendar.DAY_OF_MONTH)) + "-" + df.format(c.get(Calendar.HOUR_OF_DAY))
                + "-" + df.format(c.get(Calendar.MINUTE)) + "-" + df.format(c.get(Calendar.SECOND))
                + ".jpg";

        return new File(memoDirPath, fileName);
    }

    /**
     * Returns false when the file cannot be opened or the image cannot be written.
     */
    public static boolean saveBitmapToFile(File imageFile, Bitmap bitmap) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(imageFile);
            // Quality 100 keeps the most detail. The result of compress is returned as is, and the
            // stream is closed in finally whether or not writing worked; a failed close is only
            // printed and does not change the result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
