package com.evtetro.quickmemo;

import android.content.DialogInterface;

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
        quickMemo.shareCanvas();
    }
}
