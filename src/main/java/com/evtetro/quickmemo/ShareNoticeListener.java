package com.evtetro.quickmemo;

import android.content.DialogInterface;
import android.widget.Toast;

import com.evtetro.drawmemo.R;

import java.io.File;
import java.io.IOException;

/**
 * The Yes of QuickMemo's notice dialog: shares the canvas image without a screen capture.
 */
class ShareNoticeListener implements DialogInterface.OnClickListener {
    private final QuickMemo quickMemo;

    ShareNoticeListener(QuickMemo quickMemo) {
        this.quickMemo = quickMemo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            File image = quickMemo.drawCanvas.saveToGallery();
            if (image != null) {
                quickMemo.shareImage(image);
            }
        } catch (IOException e) {
            Toast.makeText(quickMemo, R.string.error_sdcard_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
