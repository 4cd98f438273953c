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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evtetro.drawmemo.R;
import com.evtetro.quickmemo.actionbar.ActionListAdapter;
import com.evtetro.quickmemo.actionbar.EraserDialog;
import com.evtetro.quickmemo.actionbar.PenDialog;
import com.evtetro.quickmemo.actionbar.PenSettingListener;
import com.evtetro.quickmemo.canvas.DrawCanvas;
import com.evtetro.quickmemo.common.Globals;
import com.evtetro.quickmemo.util.image.ImageSaver;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * QuickMemo 어플리케이션의 메인 액티비티
 */

public class QuickMemo extends BaseActivity implements PenSettingListener {
    private static final String TAG = QuickMemo.class.getSimpleName();
    ArrayList imageFiles;
    DrawCanvas drawCanvas;
    private PenDialog penDialog;
    private EraserDialog eraserDialog;
    private int background;
    // Action Bar
    private MenuItem penMenuItem;
    private MenuItem eraserMenuItem;
    private boolean eraserMode;

    // 스크린 캡쳐
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private int screenWidth;
    private int screenHeight;
    private ImageReader imageReader;
    private boolean shareAfterSave; //공유하기 클릭 여부 체크 - 공유하기와 저장하기는 공통 코드를 가지므로 이 값을 통해 구분함

    /**
     * 상태바에 알림아이콘을 띄운다.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(Context context, String message) {
        // Tapping the notification opens this activity.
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
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action. The fixed
        // id 1 makes repeated calls replace it instead of adding more.
        noti.flags = Notification.FLAG_NO_CLEAR;
        NotificationManagerCompat.from(context).notify(1, noti);
    }

    /**
     * 이미지를 조회한다.
     *
     * @param folder 대상 디렉토리
     */
    private void scanImageFiles(File folder) {
        try {
            // listFiles returns null when the path is not a readable directory. The resulting
            // exception is caught below and ends the scan.
            for (File file : folder.listFiles()) {
                Log.i("file", file.getAbsolutePath());
                // Hidden directories are skipped, while hidden files are still checked. The
                // extension match is case-sensitive.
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
        startActivity(Intent.createChooser(sendIntent, getString(R.string.title_dialog_choose)));
    }


    /**
     * 액션바를 다시 보여준다.
     */
    private void showDrawingToolbar() {
        getCustomActionBar().show();
        setOverlayVisibility(0);
    }

    /**
     * Hides the action bar and overlay so that only the drawing is on screen during capture.
     */
    private void showSaveToolbar() {
        getCustomActionBar().hide();
        setOverlayVisibility(4);
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private void requestScreenCapture() {
        Intent intent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, 1);
    }

    /**
     * Sizes the reader and the virtual display from the current display metrics, so the capture
     * matches the real screen. Requires mediaProjection to be set first.
     */
    private void setupVirtualDisplay() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int screenDensity = metrics.densityDpi;

        Log.d(TAG, "setup VirtualDisplay");
        // RGBA_8888 keeps four bytes per pixel in the order that copyPixelsFromBuffer expects for
        // an ARGB_8888 bitmap. The limit of 2 means a frame must be closed before more can be
        // acquired.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("Capturing Display", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Returns null when the reader has no frame yet. The caller then skips saving.
     */
    private Bitmap captureBitmap() {
        Image image = imageReader.acquireLatestImage();
        // 아직 캡쳐된 프레임이 없을 수 있다.
        if (image == null) {
            return null;
        }
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows in the buffer can be longer than the visible width. For example, a width of 1080, a
        // pixelStride of 4 and a rowStride of 4352 give a rowPadding of 32 bytes.
        int rowPadding = rowStride - pixelStride * screenWidth;

        // The bitmap is widened by the padding in pixels so each buffer row fills exactly one
        // bitmap row. In the example that is 1080 + 32 / 4 = 1088 columns, and the extra columns
        // hold padding.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Closing the frame frees a slot in the reader. Without it, acquire calls stop returning
        // new frames once both slots are held.
        image.close();
        return bitmap;
    }

    /* (non-Javadoc)
     * @see com.evtetro.quickmemo.actionbar.PenSettingListener#setPenColor(int)
     */
    @Override
    public void setPenColor(int color) {
        Globals.color = color;
    }

    /* (non-Javadoc)
     * @see com.evtetro.quickmemo.actionbar.PenSettingListener#setPenStrokeSize(int)
     */
    @Override
    public void setPenStrokeSize(int size) {
        Globals.strokePaintSize = size;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the action bar is hidden, a touch is consumed and only brings the toolbar back. It
        // never reaches the canvas.
        boolean result = true;
        if (getCustomActionBar().isShowing()) {
            result = super.dispatchTouchEvent(ev);
        } else {
            showDrawingToolbar();
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.evtetro.quickmemo.actionbar.PenSettingListener#setEraserStrokeSize(int)
     */
    @Override
    public void setEraserStrokeSize(int size) {
        Globals.strokeEraseSize = size;
    }

    @Override
    public void setPenType(int penType) {
        Globals.penType = penType;
    }

    @Override
    public void resetCanvas() {
        drawCanvas.clear();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Request code 1 must match the one used in requestScreenCapture.
            if (requestCode == 1) {
                if (resultCode != RESULT_OK) {
                    Toast.makeText(getApplicationContext(), R.string.user_cancelled, Toast.LENGTH_SHORT).show();
                    showDrawingToolbar();
                } else {
                    // A fresh projection is obtained from the user's grant on every successful
                    // capture request.
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    setupVirtualDisplay();
                    try {
                        // Gives the virtual display time to render a frame before it is read. If
                        // no frame has arrived, captureBitmap returns null and nothing is saved.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = captureBitmap();

                    if (bitmap != null) {
                        File imagePath = ImageSaver.createImageFile();
                        ImageSaver.saveBitmap(imagePath, bitmap);
                        // Asks the media scanner to index the new file so it appears in the
                        // gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + imagePath.toString())));
                        // The toolbar is shown again only after the capture, so it never appears
                        // in the saved image.
                        showDrawingToolbar();
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
                        // The same save path serves both menu actions. This flag is set just
                        // before the capture request.
                        if (shareAfterSave) {
                            shareImage(imagePath);
                        }
                        bitmap.recycle();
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
        // A window feature must be requested before super.onCreate and setContentView.
        requestFeature(10);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Globals.screenCaptureSupported = true;
        }

        setupActionBar();
        getCustomActionBar().setNavigationMode(1);
        getCustomActionBar().setDisplayShowTitleEnabled(false);
        getCustomActionBar().setDisplayShowHomeEnabled(false);

        // 액션바 네비게이션 설정
        String[] menuTitle = getResources().getStringArray(R.array.action_list);
        List<String> strings = new ArrayList<>();
        for (String aMenuTitle : menuTitle) {
            strings.add(aMenuTitle);
        }

        ActionListAdapter menu = new ActionListAdapter(
                getApplicationContext(), R.layout.action_list_row,
                strings);

        getCustomActionBar().setListNavigationCallbacks(menu, new ActionNavigationListener(this));

        // 저장된 설정 불러오기
        Globals.strokePaintSize = PreferenceUtil.getInt(this, "pref_stroke_paint_size", 3);
        Globals.strokeEraseSize = PreferenceUtil.getInt(this, "pref_stroke_erase_size", 40);
        Globals.color = PreferenceUtil.getInt(this, "pref_color", Color.RED);
        Globals.penType = PreferenceUtil.getInt(this, "pref_pentype", 0);

        eraserMode = false;
        background = PreferenceUtil.getSavedInt(this, "pref_background");
        getCustomActionBar().setSelectedNavigationItem(background);

        // 알림 출력 옵션이 켜져있다면 알림을 출력한다.
        if (PreferenceUtil.getBoolean(getApplicationContext(), "notification_preference")) {
            showNotification(this, getString(R.string.msg_noti));
        }

        /**
         * 펜 설정 다이얼로그
         */
        penDialog = new PenDialog(this, QuickMemo.this, Globals.strokePaintSize,
                Globals.color, Globals.penType);
        eraserDialog = new EraserDialog(this, QuickMemo.this, Globals.strokeEraseSize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Globals.screenCaptureSupported) {
            // projectionManager stays null below Lollipop. Every call to requestScreenCapture is
            // guarded by the same version check.
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // 드로잉 캔버스 객체 생성
        drawCanvas = (DrawCanvas) findViewById(R.id.drawCanvas);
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
        penMenuItem = menu.findItem(R.id.menu_pen);
        eraserMenuItem = menu.findItem(R.id.menu_eraser);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceUtil.putInt(this, "pref_color", Globals.color);
        // 펜의 스타일이 지우개 스타일일 경우, 펜의 스타일로 변경하여 저장한다.
        if (Globals.penType == 3) {
            Globals.penType = Globals.lastPenType;
        }
        PreferenceUtil.putInt(this, "pref_pentype", Globals.penType);
        PreferenceUtil.putInt(this, "pref_stroke_erase_size", Globals.strokeEraseSize);
        PreferenceUtil.putInt(this, "pref_stroke_paint_size", Globals.strokePaintSize);
        PreferenceUtil.putInt(this, "pref_background", getCustomActionBar().getSelectedNavigationIndex());
        drawCanvas.release();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Globals.screenCaptureSupported) {
            stopProjection();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        AlertDialog.Builder ad;
        switch (item.getItemId()) {

            case R.id.menu_pen:
                Log.d(TAG, "checked : " + item.isChecked());
                // In eraser mode the first tap only switches back to the pen type used before
                // erasing. The dialog opens on the next tap.
                if (eraserMode) {
                    eraserMode = false;
                    penMenuItem.setIcon(R.drawable.ic_menu_pen_pressed);
                    eraserMenuItem.setIcon(R.drawable.ic_menu_eraser);
                    setPenType(Globals.lastPenType);
                    break;
                }
                penDialog.show();
                break;
            case R.id.menu_eraser:
                // The first tap enters eraser mode, and a tap while already erasing opens the size
                // dialog.
                if (eraserMode) {
                    eraserDialog.show();
                    break;
                }
                // The current pen type is remembered so leaving eraser mode can restore it.
                Globals.lastPenType = Globals.penType;
                eraserMode = true;
                penMenuItem.setIcon(R.drawable.ic_menu_pen);
                eraserMenuItem.setIcon(R.drawable.ic_menu_eraser_pressed);
                setPenType(3);
                break;

            case R.id.menu_share:
                // For any background other than index 0, the canvas saves its own image. Index 0
                // needs a screen capture instead.
                if (getCustomActionBar().getSelectedNavigationIndex() != 0) {

                    File imagePath = drawCanvas.save();
                    if (imagePath != null) {
                        shareImage(imagePath);
                    }

                    break;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Globals.screenCaptureSupported) {
                    shareAfterSave = true;
                    // The action bar is hidden before capturing so it is not part of the captured
                    // screen.
                    showSaveToolbar();
                    requestScreenCapture();
                    break;
                }
                ad = new AlertDialog.Builder(this);
                ad.setTitle(R.string.title_dialog_notice);
                ad.setMessage(R.string.msg_dialog_notice);
                ad.setPositiveButton(R.string.yes, new ShareNoticeListener(this));
                ad.setNegativeButton(R.string.no, null);
                ad.show();
                break;

            case R.id.menu_save:
                shareAfterSave = false;
                if (getCustomActionBar().getSelectedNavigationIndex() == 0) {
                    showSaveToolbar();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Globals.screenCaptureSupported) {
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
                drawCanvas.save();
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
                startSubscription();
                break;
            default:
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
        // Mirroring stops when the activity leaves the foreground. The projection itself is kept
        // until onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Globals.screenCaptureSupported) {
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
