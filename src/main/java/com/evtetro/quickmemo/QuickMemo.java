/*
 * Runs the drawing screen: it hosts a DrawCanvas, an action bar in list-navigation mode, and menu
 * items for pen, eraser, save, share, undo and redo. Pen settings live in static DrawSettings
 * fields, which onCreate loads from preferences and onDestroy writes back. On Lollipop and later,
 * saving or sharing while navigation index 0 is selected hides the action bar and ads and asks for
 * screen-capture permission. onActivityResult then mirrors the screen into an ImageReader, waits a
 * second, reads one frame and writes it to a file. shareAfterSave decides whether that file is
 * then shared, and other navigation indexes save the canvas's own image instead.
 */
package com.evtetro.quickmemo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.AdActivity;
import com.evtetro.drawmemo.PrefHelper;
import com.evtetro.drawmemo.actionbar.ActionListAdapter;
import com.evtetro.drawmemo.actionbar.EraserDialog;
import com.evtetro.drawmemo.actionbar.PenDialog;
import com.evtetro.drawmemo.brush.DrawSettings;
import com.evtetro.drawmemo.canvas.DrawCanvas;
import com.evtetro.drawmemo.util.file.MemoImageFile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * QuickMemo 어플리케이션의 메인 액티비티
 */

public class QuickMemo extends AdActivity implements PenDialog.PenSettingsListener {
    private static final String TAG = QuickMemo.class.getSimpleName();
    /**
     * Raw list that scanImageFiles appends matching files to; nothing in this class assigns it.
     */
    ArrayList imageFiles;
    DrawCanvas drawCanvas;
    private PenDialog penDialog;
    private EraserDialog eraserDialog;
    /**
     * Navigation index read from pref_background in onCreate; onDestroy saves the action bar's
     * current index rather than this field.
     */
    private int background;
    // Action Bar
    private MenuItem penMenuItem;
    private MenuItem eraserMenuItem;
    /**
     * True while the eraser tool is active; it decides whether the pen and eraser items switch
     * tools or open their settings dialogs.
     */
    private boolean eraserMode;

    // 스크린 캡쳐
    private MediaProjectionManager projectionManager;
    /**
     * Kept across captures; stopped before each new grant is used and again in onDestroy.
     */
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    /**
     * Set in setupVirtualDisplay and read in captureBitmap, so both use the same size as the
     * ImageReader.
     */
    private int screenWidth;
    private int screenHeight;
    private ImageReader imageReader;
    private boolean shareAfterSave; //공유하기 클릭 여부 체크 - 공유하기와 저장하기는 공통 코드를 가지므로 이 값을 통해 구분함

    /**
     * 상태바에 알림아이콘을 띄운다.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(Context context, String message) {
        // Tapping the notification opens QuickMemo; request code and flags are both 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
                context, QuickMemo.class), 0);
        Notification noti = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
        noti.flags = Notification.FLAG_NO_CLEAR;
        // Fixed id 1, so calling this again replaces the same notification instead of adding
        // another.
        NotificationManagerCompat.from(context).notify(1, noti);
    }

    /**
     * 이미지를 조회한다.
     *
     * @param folder 대상 디렉토리
     */
    private void scanImageFiles(File folder) {
        // Any exception, such as listFiles returning null for an unreadable folder, ends only this
        // folder's loop; the caller's loop over its own entries continues.
        try {
            for (File file : folder.listFiles()) {
                Log.i("file", file.getAbsolutePath());
                // Hidden directories are skipped, but hidden files are still checked by name.
                if (file.isDirectory() && !file.isHidden()) {
                    scanImageFiles(file.getAbsoluteFile());
                } else if (file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg"))) {
                    imageFiles.add(file);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Share Action
     *
     * @param imagePath ImagePath
     */
    private void shareImage(File imagePath) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
        // The chooser is shown on every share, even when one app could handle it.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.title_dialog_choose)));
    }

    /**
     * Shares the canvas's own image, saved to the gallery first, without a screen capture.
     */
    void shareCanvas() {
        try {
            // A null path shares nothing and shows no message; only an IOException produces the
            // toast.
            File imagePath = drawCanvas.saveToGallery();
            if (imagePath != null) {
                shareImage(imagePath);
            }
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 액션바를 다시 보여준다.
     */
    private void showDrawingToolbar() {
        // Undoes showSaveToolbar; called after every capture outcome and on the first touch while
        // the bar is hidden.
        getActionBar().show();
        setAdVisibility(View.VISIBLE);
    }

    private void showSaveToolbar() {
        // Hides the action bar and ads so the mirrored screen holds only the drawing when the
        // frame is read.
        getActionBar().hide();
        setAdVisibility(View.INVISIBLE);
    }

    private void stopProjection() {
        // Clearing the field after stop makes repeated calls harmless.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private void requestScreenCapture() {
        Intent intent = projectionManager.createScreenCaptureIntent();
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    private void setupVirtualDisplay() {
        // Uses the full display size and density in pixels, so the captured frame matches the
        // screen one to one.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int screenDensity = metrics.densityDpi;

        Log.d(TAG, "setup VirtualDisplay");
        // RGBA_8888 keeps four bytes per pixel in the order that copyPixelsFromBuffer expects for
        // an ARGB_8888 bitmap. The limit of 2 means a frame must be closed before more can be
        // acquired. The previous capture's reader is closed first.
        if (imageReader != null) {
            imageReader.close();
        }
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        // Needs a non-null mediaProjection, so it is only called right after a grant is turned
        // into a projection; AUTO_MIRROR copies the default display onto the reader's surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("Capturing Display", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    private void releaseVirtualDisplay() {
        // Releases only the display; the reader stays open until the next setup and the projection
        // until stopProjection.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    private Bitmap captureBitmap() {
        // Returns the newest frame and drops any older queued ones.
        Image image = imageReader.acquireLatestImage();
        // 아직 캡쳐된 프레임이 없을 수 있다.
        if (image == null) {
            return null;
        }
        Image.Plane[] planes = image.getPlanes();
        // RGBA_8888 has a single plane holding all four channels interleaved.
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Extra bytes at the end of each row, e.g. rowStride 4352 and pixelStride 4 at width 1080
        // gives 4352 - 4320 = 32 bytes.
        int rowPadding = rowStride - pixelStride * screenWidth;

        // The bitmap is widened by the padding in pixels so each buffer row fills exactly one
        // bitmap row. In the example that is 1080 + 32 / 4 = 1088 columns, and the extra columns
        // hold padding, which the crop below drops.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Closing the image returns it to the reader, which holds at most two.
        image.close();
        // Crops away the padding columns and returns a separate bitmap of exactly screenWidth by
        // screenHeight.
        return Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
    }

    /* (non-Javadoc)
     * @see com.evtetro.drawmemo.actionbar.PenDialog.PenSettingsListener#onPenColorChanged(int)
     */
    @Override
    public void onPenColorChanged(int color) {
        // Stored in the static DrawSettings field; onDestroy saves it under pref_color.
        DrawSettings.penColor = color;
    }

    /* (non-Javadoc)
     * @see com.evtetro.drawmemo.actionbar.PenDialog.PenSettingsListener#onPenSizeChanged(int)
     */
    @Override
    public void onPenSizeChanged(int size) {
        // Saved under pref_stroke_paint_size in onDestroy.
        DrawSettings.penSize = size;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stays true when the bar is hidden, so the touch is consumed there.
        boolean result = true;
        if (getActionBar().isShowing()) {
            result = super.dispatchTouchEvent(ev);
        } else {
            // The event is not passed to super, so no view, including the canvas, gets the touch
            // that brings the toolbar back.
            showDrawingToolbar();
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.evtetro.drawmemo.actionbar.PenDialog.PenSettingsListener#onEraserSizeChanged(int)
     */
    @Override
    public void onEraserSizeChanged(int size) {
        // Saved under pref_stroke_erase_size in onDestroy.
        DrawSettings.eraserSize = size;
    }

    @Override
    public void onPenTypeChanged(int penType) {
        // Type 3 is the eraser style that menu_eraser sets; other values come from the pen dialog
        // or previousPenType.
        DrawSettings.penType = penType;
    }

    @Override
    public void onClean() {
        // Called from the pen dialog; it clears the drawing.
        drawCanvas.clear();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Below Lollipop any result is ignored, which matches that no capture is ever requested
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1) {
                // On cancel shareAfterSave keeps its value, but nothing is saved or shared.
                if (resultCode != RESULT_OK) {
                    Toast.makeText(getApplicationContext(), R.string.user_cancelled, Toast.LENGTH_SHORT).show();
                    showDrawingToolbar();
                } else {
                    // A fresh projection is obtained from the user's grant on every successful
                    // capture request; the previous one is stopped first.
                    stopProjection();
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    // Must follow getMediaProjection, because setupVirtualDisplay creates the
                    // display from mediaProjection.
                    setupVirtualDisplay();
                    try {
                        // Gives the virtual display time to render a frame before it is read. If
                        // no frame has arrived, captureBitmap returns null, nothing is saved and
                        // an error is shown.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = captureBitmap();
                    // The target file is chosen before knowing whether a frame was read; it is
                    // only written when bitmap is non-null.
                    File imagePath = MemoImageFile.createImageFile();

                    if (bitmap != null && MemoImageFile.saveBitmapToFile(imagePath, bitmap)) {
                        // The media scanner broadcast makes the new file show up in the gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + imagePath.toString())));
                        showDrawingToolbar();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
                        if (shareAfterSave) {
                            // Shares the file on disk, which is why the bitmap can be recycled
                            // right after.
                            shareImage(imagePath);
                        }
                        bitmap.recycle();
                        releaseVirtualDisplay();
                    } else {
                        // A null bitmap means no frame was read; otherwise writing the file
                        // failed.
                        Toast.makeText(getApplicationContext(), getString(bitmap == null
                                ? R.string.error_capture_fail : R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
                        showDrawingToolbar();
                        releaseVirtualDisplay();
                    }

                }

            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);
        // QuickMemo uses the framework action bar, so the layout's own toolbar stays hidden.
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        // 드로잉 캔버스 객체 생성
        drawCanvas = findViewById(R.id.drawCanvas);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Static flag; each later capture path checks both it and the SDK level.
            DrawSettings.captureSupported = true;
        }

        setupAds();
        // List navigation lets the action bar's drop-down choose the background; its index also
        // decides capture versus canvas save.
        getActionBar().setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_LIST);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);

        // 액션바 네비게이션 설정
        String[] menuTitle = getResources().getStringArray(R.array.action_list);
        // Copies the string array into a list for the adapter.
        List<String> strings = new ArrayList<>();
        for (String aMenuTitle : menuTitle) {
            strings.add(aMenuTitle);
        }

        ActionListAdapter adapter = new ActionListAdapter(
                getApplicationContext(), R.layout.action_list_row,
                strings);

        getActionBar().setListNavigationCallbacks(adapter, new ActionNavigationListener(this));

        // 저장된 설정 불러오기
        DrawSettings.penSize = PrefHelper.getIntWithDefault(this, "pref_stroke_paint_size", 3);
        DrawSettings.eraserSize = PrefHelper.getIntWithDefault(this, "pref_stroke_erase_size", 40);
        DrawSettings.penColor = PrefHelper.getIntWithDefault(this, "pref_color", Color.RED);
        DrawSettings.penType = PrefHelper.getIntWithDefault(this, "pref_pentype", 0);

        eraserMode = false;
        background = PrefHelper.getInt(this, "pref_background");
        // Restores the background chosen in the previous session.
        getActionBar().setSelectedNavigationItem(background);

        // 알림 출력 옵션이 켜져있다면 알림을 출력한다.
        if (PrefHelper.isEnabled(getApplicationContext(), "notification_preference")) {
            showNotification(this, getString(R.string.msg_noti));
        }

        /**
         * 펜 설정 다이얼로그
         */
        penDialog = new PenDialog(this, QuickMemo.this, DrawSettings.penSize,
                DrawSettings.penColor, DrawSettings.penType);
        eraserDialog = new EraserDialog(this, QuickMemo.this, DrawSettings.eraserSize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DrawSettings.captureSupported) {
            // Set under the same condition that guards every requestScreenCapture call, so that
            // method never sees a null manager.
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // The application object is cast to App, so it has to be that class.
        App application = (App) getApplication();
        application.init();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Kept for the icon swaps in onOptionsItemSelected.
        penMenuItem = menu.findItem(R.id.menu_pen);
        eraserMenuItem = menu.findItem(R.id.menu_eraser);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefHelper.saveInt(this, "pref_color", DrawSettings.penColor);
        // 펜의 스타일이 지우개 스타일일 경우, 펜의 스타일로 변경하여 저장한다.
        if (DrawSettings.penType == 3) {
            DrawSettings.penType = DrawSettings.previousPenType;
        }
        PrefHelper.saveInt(this, "pref_pentype", DrawSettings.penType);
        PrefHelper.saveInt(this, "pref_stroke_erase_size", DrawSettings.eraserSize);
        PrefHelper.saveInt(this, "pref_stroke_paint_size", DrawSettings.penSize);
        // Saves the live navigation index, which covers changes made after onCreate.
        PrefHelper.saveInt(this, "pref_background", getActionBar().getSelectedNavigationIndex());
        // Runs after the settings are saved, in the same order on every destroy.
        drawCanvas.releaseBitmaps();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DrawSettings.captureSupported) {
            // Ends any projection still held, so it does not outlive the activity.
            stopProjection();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled case returns true; only unknown ids fall through to super.
        boolean result = true;
        AlertDialog.Builder ad;
        switch (item.getItemId()) {

            case R.id.menu_pen:
                Log.d(TAG, "checked : " + item.isChecked());
                // In eraser mode the first pen press only switches back to the pen; a second press
                // opens the pen dialog.
                if (eraserMode) {
                    eraserMode = false;
                    penMenuItem.setIcon(R.drawable.ic_menu_pen_pressed);
                    eraserMenuItem.setIcon(R.drawable.ic_menu_eraser);
                    onPenTypeChanged(DrawSettings.previousPenType);
                    break;
                }
                penDialog.show();
                break;
            case R.id.menu_eraser:
                // Mirrors the pen case: the first press enters eraser mode, the next one opens the
                // eraser size dialog.
                if (eraserMode) {
                    eraserDialog.show();
                    break;
                }
                // Remembers the current style so the pen item and onDestroy can restore it after
                // type 3.
                DrawSettings.previousPenType = DrawSettings.penType;
                eraserMode = true;
                penMenuItem.setIcon(R.drawable.ic_menu_pen);
                eraserMenuItem.setIcon(R.drawable.ic_menu_eraser_pressed);
                onPenTypeChanged(3);
                break;

            case R.id.menu_share:
                // Only index 0 uses screen capture; other indexes share the canvas image directly.
                if (getActionBar().getSelectedNavigationIndex() != 0) {
                    shareCanvas();
                    break;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DrawSettings.captureSupported) {
                    // Set before the request so onActivityResult shares the file after saving it.
                    shareAfterSave = true;
                    showSaveToolbar();
                    requestScreenCapture();
                    break;
                }
                // Without capture support a notice dialog is shown instead; its Yes button is
                // handled by ShareNoticeListener.
                ad = new AlertDialog.Builder(this);
                ad.setTitle(R.string.title_dialog_notice);
                ad.setMessage(R.string.msg_dialog_notice);
                ad.setPositiveButton(R.string.yes, new ShareNoticeListener(this));
                ad.setNegativeButton(R.string.no, null);
                ad.show();
                break;

            case R.id.menu_save:
                // Cleared first so a save never triggers a share, even if the previous action was
                // a share.
                shareAfterSave = false;
                if (getActionBar().getSelectedNavigationIndex() == 0) {
                    // The bar is hidden even on the pre-Lollipop path; the next touch brings it
                    // back through dispatchTouchEvent.
                    showSaveToolbar();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DrawSettings.captureSupported) {
                        requestScreenCapture();
                        break;
                    }
                    ad = new AlertDialog.Builder(this);
                    ad.setTitle(R.string.title_dialog_notice);
                    ad.setMessage(R.string.msg_dialog_save);
                    ad.setPositiveButton(R.string.close, null);
                    ad.show();
                    break;
                }
                try {
                    // The returned path is not used here; only an IOException is reported.
                    drawCanvas.saveToGallery();
                } catch (IOException e) {
                    Toast.makeText(this, getString(R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.menu_save_and_share:
                // Anchored to the action bar view of the same menu item.
                PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.menu_save_and_share));
                popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem popupItem) {
                        // Each popup item is routed back through this method, so it takes the same
                        // path as a direct menu press.
                        return onOptionsItemSelected(popupItem);
                    }
                });
                popupMenu.show();
                break;

            case R.id.menu_undo:
                drawCanvas.undo();
                break;

            case R.id.menu_redo:
                drawCanvas.redo();
                break;

            case R.id.menu_setting:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.menu_subscription:
                buyNoAd();
                break;
            default:
                // Unknown ids go to the base class, and its result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DrawSettings.captureSupported) {
            // Releases only the virtual display on pause; the projection is kept until the next
            // grant or onDestroy.
            releaseVirtualDisplay();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics 사용자 측정 시작
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Analytics 사용자 측정 종료
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
