/*
 * Hosts the drawing screen. It links a DrawCanvas to a toolbar menu with undo, redo, pen, eraser,
 * save/share and settings, and to a spinner that picks the canvas background. In onCreate, pen
 * colour, sizes, type and background are read from preferences into the static DrawSettings
 * fields, the dialog callbacks change them, and onDestroy writes them back. Saving or sharing
 * takes one of two paths: with an opaque background the canvas writes its own image file, and with
 * the transparent background the whole screen is captured through MediaProjection. The capture
 * path runs requestCapture and then onActivityResult, which creates the projection and the virtual
 * display and, after one second, reads a frame with captureBitmap before tearing both down.
 */
package com.evtetro.quickmemo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.AdActivity;
import com.evtetro.drawmemo.PrefHelper;
import com.evtetro.drawmemo.actionbar.ActionListAdapter;
import com.evtetro.drawmemo.actionbar.EraserDialog;
import com.evtetro.drawmemo.actionbar.NotificationHelper;
import com.evtetro.drawmemo.actionbar.PenDialog;
import com.evtetro.drawmemo.brush.DrawSettings;
import com.evtetro.drawmemo.canvas.DrawCanvas;
import com.evtetro.drawmemo.util.file.MemoImageFile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AdActivity implements PenDialog.PenSettingsListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    // for Capture
    private MediaProjectionManager mediaProjectionManager;
    /**
     * Mirrors the screen into imageReader's surface while a capture is running. It is created in
     * setupVirtualDisplay and released in onPause or at the end of each capture.
     */
    private VirtualDisplay virtualDisplay;

    /**
     * Obtained in onActivityResult after the user accepts the system capture prompt.
     * stopProjection stops it and clears the field, so each capture needs a new consent.
     */
    private MediaProjection mediaProjection;
    /**
     * Receives mirrored frames in RGBA_8888 at the screen size. It is replaced on each
     * setupVirtualDisplay call.
     */
    private ImageReader imageReader;

    /**
     * Screen size in pixels, set in setupVirtualDisplay. captureBitmap uses it to size and crop
     * the bitmap, so it has to match the reader's size.
     */
    private int screenWidth;
    private int screenHeight;
    private Handler handler;

    private DrawCanvas drawCanvas;

    private PenDialog penDialog;
    private EraserDialog eraserDialog;
    /**
     * True while the eraser is the active tool. It decides whether tapping a tool's menu item
     * switches tools or opens that tool's settings dialog.
     */
    private boolean isEraser;

    private MenuItem penMenuItem;
    private MenuItem eraserMenuItem;
    private Spinner backgroundSpinner;
    /**
     * Spinner index restored from preferences in onCreate. onDestroy saves the spinner's current
     * position, not this field.
     */
    private int backgroundPosition;

    @Override
    public void onCreate(Bundle save) {
        // Window features must be requested before super.onCreate and setContentView. This one
        // lets action modes overlay the layout instead of pushing it down.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(save);

        setContentView(R.layout.main_layout);
        drawCanvas = findViewById(R.id.drawCanvas);

        // captureSupported is a static flag. It is set on Lollipop and later, the first level
        // where MediaProjection exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawSettings.captureSupported = true;
        }

        setupAds();

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        List<String> actionlist = Arrays.asList(getResources().getStringArray(R.array.action_list));
        ActionListAdapter adapter = new ActionListAdapter(getApplicationContext(), R.layout.action_list_row, actionlist);
        backgroundSpinner = findViewById(R.id.spinner_background);
        backgroundSpinner.setAdapter(adapter);

        backgroundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of R.array.action_list. Position 0 is transparent,
                // and shareMemo treats that position as the case that needs a screen capture.
                switch (position) {
                    case 0:
                        drawCanvas.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case 1:
                        drawCanvas.setBackgroundColor(Color.WHITE);
                        break;
                    case 2:
                        drawCanvas.setBackgroundColor(Color.YELLOW);
                        break;
                    case 3:
                        drawCanvas.setBackgroundResource(R.drawable.tilexml);
                        break;
                    case 4:
                        drawCanvas.setBackgroundResource(R.drawable.graphxml);
                        break;
                    case 5:
                        drawCanvas.setBackgroundColor(Color.BLACK);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // read stroke size, eraser size, color from shared preference
        DrawSettings.penSize = PrefHelper.getIntWithDefault(this, "pref_stroke_paint_size", 3);
        DrawSettings.eraserSize = PrefHelper.getIntWithDefault(this, "pref_stroke_erase_size", 40);
        DrawSettings.penColor = PrefHelper.getIntWithDefault(this, "pref_color", Color.RED);
        // On first launch the defaults are pen size 3, eraser size 40, red ink and pen type 0.
        DrawSettings.penType = PrefHelper.getIntWithDefault(this, "pref_pentype", 0);

        isEraser = false;

        backgroundPosition = PrefHelper.getInt(this, "pref_background");
        // Setting the selection fires the listener above, so the stored background is applied when
        // the screen starts.
        backgroundSpinner.setSelection(backgroundPosition);

        if (PrefHelper.isEnabled(getApplicationContext(), "notification_preference")) {
            // Posting with id 1 replaces any copy already shown by BootReceiver or
            // SettingsActivity.
            showNotification(this, getString(R.string.msg_noti));
        }

        // Both dialogs are built once from the loaded settings. They report changes through the
        // listener callbacks that this activity implements.
        penDialog = new PenDialog(this, this, DrawSettings.penSize, DrawSettings.penColor, DrawSettings.penType);
        eraserDialog = new EraserDialog(this, this, DrawSettings.eraserSize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (DrawSettings.captureSupported) {
                mediaProjectionManager = (MediaProjectionManager) getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
            }
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        // Starts the Facebook SDK and logs an app activation event each time the activity is
        // created.
        AppEventsLogger.activateApp(this);
    }

    // show an ongoing notification that opens the app
    private void showNotification(Context context, String msg) {
        // Open Application on notification touch
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification noti = new NotificationCompat.Builder(context).setLargeIcon(
                BitmapFactory.decodeResource(getResources(), R.drawable.icon)).
                setSmallIcon(R.drawable.notification_icon).setContentTitle(context.getString(R.string.app_name)).setContentText(msg).setContentIntent(intent).setWhen(
                System.currentTimeMillis()).
                build();

        noti.flags = Notification.FLAG_NO_CLEAR;

        NotificationManagerCompat.from(context).notify(1, noti);
    }

    // show the ActionBar again on touch while it is hidden
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // While the toolbar is hidden for a capture, the first touch brings it back and is
        // consumed, so that touch never reaches the canvas as a stroke.
        if (!getSupportActionBar().isShowing()) {
            showToolbar();
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }

    }

    private void showToolbar() {
        getSupportActionBar().show();
        setAdVisibility(View.VISIBLE);
    }

    private void hideToolbar() {
        // The bar and the ad are hidden together before a screen capture so that neither appears
        // in the image. showToolbar brings both back.
        getSupportActionBar().hide();

        // hide backgroundSpinner
        setAdVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Kept so the pen and eraser icons can be swapped when the tool changes. Both stay null
        // until the menu is inflated.
        penMenuItem = menu.findItem(R.id.menu_pen);
        eraserMenuItem = menu.findItem(R.id.menu_eraser);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_undo:
                drawCanvas.undo();
                break;
            case R.id.menu_redo:
                drawCanvas.redo();
                break;
            case R.id.menu_pen:
                Log.d(TAG, "checked : " + item.isChecked());

                // While erasing, the pen item returns to the pen type saved before erasing instead
                // of opening the pen dialog. A second tap on the pen item then opens the dialog.
                if (isEraser) {
                    isEraser = false;

                    // change image of selected menu
                    penMenuItem.setIcon(R.drawable.ic_menu_pen_pressed);
                    eraserMenuItem.setIcon(R.drawable.ic_menu_eraser);

                    onPenTypeChanged(DrawSettings.previousPenType);
                } else {
                    penDialog.show();
                }
                break;

            case R.id.menu_eraser:
                if (isEraser) {
                    eraserDialog.show();
                } else {

                    // The current pen type is remembered so that the pen item, and onDestroy, can
                    // restore it after erasing.
                    DrawSettings.previousPenType = DrawSettings.penType;
                    isEraser = true;

                    penMenuItem.setIcon(R.drawable.ic_menu_pen);
                    eraserMenuItem.setIcon(R.drawable.ic_menu_eraser_pressed);

                    // pen type 3 is the eraser
                    onPenTypeChanged(3);
                }
                break;
            case R.id.menu_save_and_share:

                // The popup is anchored to the toolbar item's view. Both save and share first ask
                // for storage write permission, and if the user denies it nothing further happens.
                PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.menu_save_and_share));
                popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {

                        com.gun0912.tedpermission.TedPermission.with(MainActivity.this)
                                .setPermissionListener(new com.gun0912.tedpermission.PermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        shareMemo(item);
                                    }

                                    @Override
                                    public void onPermissionDenied(ArrayList<String> arrayList) {}
                                })
                                .setDeniedMessage(R.string.msg_permission_denied)
                                .setRationaleMessage(R.string.msg_permission_rationale)
                                .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                                .check();
                        return true;
                    }
                });

                popupMenu.show();
                break;
            case R.id.menu_setting:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_subscription:
                buyNoAd();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    private void shareMemo(MenuItem item) {
        // With the transparent background, the image has to include whatever shows through, so the
        // screen is captured. Any other background is exported straight from the canvas.
        if (backgroundSpinner.getSelectedItemPosition() == 0) {
            // hide action and transparent background spinner
            hideToolbar();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DrawSettings.captureSupported) {

                // request code 1 saves, 2 shares
                if (item.getItemId() == R.id.menu_save) {
                    requestCapture(1);
                } else if (item.getItemId() == R.id.menu_share) {
                    requestCapture(2);
                }

            } else {
                // Without MediaProjection a notice dialog is shown instead. The toolbar stays
                // hidden until the next touch brings it back.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.title_dialog_notice);
                builder.setMessage(R.string.msg_dialog_save);
                builder.setPositiveButton(R.string.close, null);
                builder.show();
            }
        } else {
            try {
                if (item.getItemId() == R.id.menu_share) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpg");
                    // The temp file is shared as a FileProvider content URI built with the app's
                    // provider authority.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                            "com.evtetro.drawmemo.fileprovider", drawCanvas.saveTempFile()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    // Returning here means a share does not also save the image to the gallery.
                    return;
                }
                File file = drawCanvas.saveToGallery();
                if (file != null) {
                    // The media scanner broadcast makes the new file appear in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Toast.makeText(this, getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
                    NotificationHelper.notifySaved(this, file);
                }
            } catch (IOException e) {
                // A failure in saveTempFile or in saveToGallery ends here with the same storage
                // error message.
                Toast.makeText(this, getString(R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopProjection() {

        // Clearing the field lets onDestroy call this again after a capture has already stopped
        // the projection.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestCapture(int requestCode) {
        // The system shows its own consent prompt. The answer comes back to onActivityResult with
        // the same code, 1 for save or 2 for share.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), requestCode);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupVirtualDisplay() {

        /**
         * Get width and height of screen
         */
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int screenDensity = metrics.densityDpi;

        Log.d(TAG, "setup VirtualDisplay");

        // The previous capture's reader is closed before a new one is made.
        if (imageReader != null) {
            imageReader.close();
        }
        // A maxImages of 2 lets acquireLatestImage drop an older frame while a newer one is
        // waiting.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        // AUTO_MIRROR copies the main screen's content into the reader's surface at the screen's
        // own size and density.
        virtualDisplay = mediaProjection.createVirtualDisplay("Capturing Display", screenWidth, screenHeight,
                screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, handler);
    }


    /**
     * Release VirtualDisplay
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void releaseVirtualDisplay() {

        // This runs from onPause and after each capture. The null check and reset mean a display
        // that is already released is not released again.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }


    /**
     * Pen and eraser dialog callbacks. They only update DrawSettings, and onDestroy persists the
     * values.
     */
    @Override
    public void onPenColorChanged(int color) {
        DrawSettings.penColor = color;
    }

    @Override
    public void onPenSizeChanged(int size) {
        DrawSettings.penSize = size;
    }

    @Override
    public void onEraserSizeChanged(int size) {
        DrawSettings.eraserSize = size;
    }

    @Override
    public void onPenTypeChanged(int type) {
        DrawSettings.penType = type;
    }

    @Override
    public void onClean() {
        // Triggered from a dialog's clear action; it wipes the whole drawing.
        drawCanvas.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // save stroke size, eraser size, color to shared preference
        PrefHelper.saveInt(this, "pref_color", DrawSettings.penColor);

        // don't persist the eraser as the pen type
        if (DrawSettings.penType == 3) {
            DrawSettings.penType = DrawSettings.previousPenType;
        }

        PrefHelper.saveInt(this, "pref_pentype", DrawSettings.penType);
        PrefHelper.saveInt(this, "pref_stroke_erase_size", DrawSettings.eraserSize);
        PrefHelper.saveInt(this, "pref_stroke_paint_size", DrawSettings.penSize);
        // The spinner's live position is stored, not backgroundPosition, so a background chosen
        // during this session is kept.
        PrefHelper.saveInt(this, "pref_background", backgroundSpinner.getSelectedItemPosition());

        drawCanvas.releaseBitmaps();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (DrawSettings.captureSupported) {
                stopProjection();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (DrawSettings.captureSupported) {
                // Only the virtual display is released on pause. The projection lasts until the
                // end of a capture or until onDestroy.
                releaseVirtualDisplay();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Capture entire screen
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Bitmap captureBitmap() {

        Image image = null;
        // Polls until the reader holds a frame, because the mirrored display may not have produced
        // one yet.
        while (image == null) {
            image = imageReader.acquireLatestImage();
        }

        Bitmap bitmap = null;
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows in the buffer can be wider than the image. For example, a width of 720 with
        // pixelStride 4 and rowStride 2944 gives rowPadding 2944 - 2880 = 64 bytes.
        int rowPadding = rowStride - pixelStride * screenWidth;

        // The padding bytes become extra columns, so the bitmap has exactly one row per buffer row
        // for copyPixelsFromBuffer. With 64 / 4 = 16, the bitmap is 736 pixels wide.
        bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        // The image is closed as soon as its pixels are copied, which frees a slot in the reader.
        image.close();

        // The crop keeps the first 1080 columns and drops the 8 columns of padding.
        return Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only capture codes 1 and 2 are handled here. Any other result has already gone to
            // the superclass.
            if (requestCode != 1 && requestCode != 2) {
                return;
            }

            if (resultCode != Activity.RESULT_OK) {
                // When the prompt is declined no capture follows, so the toolbar is brought back
                // at once.
                Toast.makeText(getApplicationContext(), R.string.user_cancelled, Toast.LENGTH_SHORT).show();
                showToolbar();
            } else {

                // The projection must exist before setupVirtualDisplay can create a display from
                // it.
                mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                setupVirtualDisplay();


                Runnable saveTask = new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = captureBitmap();
                        boolean saved = false;

                        if (bitmap != null) {

                            File file = MemoImageFile.createImageFile();
                            saved = MemoImageFile.saveBitmapToFile(file, bitmap);
                            // The toolbar comes back only after the frame has been read, so it is
                            // not in the saved image.
                            showToolbar();
                            if (saved) {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                NotificationHelper.notifySaved(getApplicationContext(), file);
                            }

                            bitmap.recycle();
                        }
                        // Both the display and the projection are torn down after every capture,
                        // so the next save asks for consent again.
                        releaseVirtualDisplay();
                        stopProjection();

                        // saved stays false when there is no bitmap or the write fails, so one
                        // error toast covers both cases.
                        Toast.makeText(getApplicationContext(), getString(saved ? R.string.toast_saved : R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
                    }
                };

                Runnable shareTask = new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = captureBitmap();
                        File imageFile = null;

                        if (bitmap != null) {
                            // Every share writes to the same temp.jpg in the external cache,
                            // overwriting the previous shared image.
                            imageFile = new File(getExternalCacheDir(), "temp.jpg");
                            if (!MemoImageFile.saveBitmapToFile(imageFile, bitmap))
                                imageFile = null;
                            showToolbar();
                            bitmap.recycle();
                        }

                        releaseVirtualDisplay();
                        stopProjection();

                        if (imageFile == null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpg");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                };

                if (requestCode == 1) {
                    // The one second delay gives the virtual display time to render frames with
                    // the toolbar already hidden. The Handler is created on the main thread, so
                    // the task, its toasts and startActivity all run on the UI thread.
                    new Handler().postDelayed(saveTask, 1000);

                } else {
                    new Handler().postDelayed(shareTask, 1000);
                }
            }
        }
    }
}
