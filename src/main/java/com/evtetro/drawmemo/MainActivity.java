/*
 * Hosts the drawing screen: a canvas, a toolbar with pen, eraser, undo/redo, save/share and
 * settings items, and a spinner that picks the canvas background. Pen and eraser settings live in
 * static DrawSettings fields: onCreate loads them from preferences, the dialogs change them
 * through the listener callbacks, and onDestroy writes them back. Saving or sharing with a
 * non-transparent background goes straight through the canvas. With the transparent background
 * (spinner position 0) on Lollipop and later, it hides the bars, asks for screen-capture
 * permission and, once granted, grabs one frame through a virtual display and an ImageReader.
 */
package com.evtetro.drawmemo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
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

public class MainActivity extends AdActivity implements PenDialog.PenSettingsListener
{
	private static final String logTag;

	private DrawCanvas drawCanvas;
	private Spinner backgroundSpinner;
	private MenuItem penMenuItem;
	private MenuItem eraserMenuItem;
	/**
	 * True while the eraser is the active tool. The pen and eraser menu items use it to choose
	 * between switching tools and opening their settings dialog.
	 */
	private boolean eraserMode;
	private PenDialog penPopup;
	private EraserDialog eraserPopup;
	/**
	 * Built during construction on the main thread, so the virtual display's callbacks passed this
	 * handler run on that thread.
	 */
	private Handler handler = new Handler();

	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private ImageReader imageReader;
	/**
	 * Set in setupVirtualDisplay and reused by captureScreen to size and crop the bitmap, so a
	 * capture must follow a setup.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Runs once before any instance inflates layouts, so vector drawables referenced from
	 * resources work through the compat library.
	 */
	static
	{
		android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		logTag = MainActivity.class.getSimpleName();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set; with this one, action
		// modes overlay the toolbar instead of pushing the layout down.
		supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);
		drawCanvas = findViewById(R.id.drawCanvas);

		// Screen capture relies on the MediaProjection API, which starts at Lollipop; below it the
		// transparent-background save path is refused.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			DrawSettings.captureSupported = true;
		}

		// Called after setContentView so the ad container lands on top of the inflated layout.
		setupAds();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		List<String> values = Arrays.asList(getResources().getStringArray(R.array.action_list));
		ActionListAdapter actionAdapter = new ActionListAdapter(getApplicationContext(), R.layout.action_list_row, values);

		backgroundSpinner = findViewById(R.id.spinner_background);
		backgroundSpinner.setAdapter(actionAdapter);

		backgroundSpinner.setOnItemSelectedListener(
				new Spinner.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						// Positions follow R.array.action_list. Position 0 is the transparent
						// background, which saveOrShare treats as needing a full screen capture
						// rather than a canvas export.
						switch (position)
						{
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

					public void onNothingSelected(AdapterView<?> parent)
					{
						// 아무것도 선택 되지 않았을때.
					}

				}
		);

		// 펜&지우개 설정 기본 값
		DrawSettings.penSize = PrefHelper.getIntWithDefault(this, "pref_stroke_paint_size", 3);
		// Defaults apply only when no value was saved by a previous onDestroy.
		DrawSettings.eraserSize = PrefHelper.getIntWithDefault(this, "pref_stroke_erase_size", 40);
		DrawSettings.penColor = PrefHelper.getIntWithDefault(this, "pref_color", Color.RED);
		DrawSettings.penType = PrefHelper.getIntWithDefault(this, "pref_pentype", 0);
		eraserMode = false;

		// Position saved by onDestroy, or 0 (transparent) on first launch. Selecting it fires the
		// listener above, which applies the matching background.
		int firstBackground = PrefHelper.getInt(this, "pref_background");

		backgroundSpinner.setSelection(firstBackground);

		if (PrefHelper.isEnabled(getApplicationContext(), "notification_preference"))
		{
			// isEnabled treats a missing key as true, so the notification is shown until the user
			// switches it off in settings.
			NotificationHelper.showNotification(this, 1);
		}

		// Both dialogs report back through this activity's PenSettingsListener methods and start
		// from the values just loaded.
		penPopup = new PenDialog(this, this, DrawSettings.penSize, DrawSettings.penColor, DrawSettings.penType);
		eraserPopup = new EraserDialog(this, this, DrawSettings.eraserSize);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			if (DrawSettings.captureSupported)
			{
				// call for the projection manager
				projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			}
		}

		io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// check pressed event, show the navi and actionbar
		boolean ret = true;

		// While the bars are hidden for a capture, a touch only brings them back and is consumed
		// without reaching the canvas.
		if (!getSupportActionBar().isShowing())
		{
			showBars();
		} else
		{
			ret = super.dispatchTouchEvent(event);
		}

		return ret;
	}

	private void showBars()
	{
		getSupportActionBar().show();
		setAdVisibility(View.VISIBLE);
	}

	private void hideBars()
	{
		getSupportActionBar().hide();
		// INVISIBLE rather than GONE keeps the ad area's space, so the layout does not shift
		// before the frame is captured.
		setAdVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);

		// Cached so the pen and eraser handlers can swap their icons. They stay null until the
		// menu is created.
		penMenuItem = menu.findItem(R.id.menu_pen);
		eraserMenuItem = menu.findItem(R.id.menu_eraser);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		switch (id)
		{
			case R.id.menu_undo:
				drawCanvas.undo();
				return true;

			case R.id.menu_redo:
				drawCanvas.redo();
				return true;

			case R.id.menu_pen:
			{
				Log.d(logTag, "checked : " + item.isChecked());
				// Leaving eraser mode restores the pen type saved when the eraser was picked; for
				// example, type 1 goes to 3 for the eraser, and a pen tap puts it back to 1.
				if (eraserMode)
				{
					eraserMode = false;
					penMenuItem.setIcon(R.drawable.ic_menu_pen_pressed);
					eraserMenuItem.setIcon(R.drawable.ic_menu_eraser);

					onPenTypeChanged(DrawSettings.previousPenType);

				} else // 펜모드에서 펜버튼을 누른것이면
				{
					penPopup.show();
				}

				return true;
			}

			case R.id.menu_eraser:
			{
				if (eraserMode)
				{
					eraserPopup.show();
				} else
				{
					// Pen type 3 is used as the eraser. The current type is stored first so the
					// pen button and onDestroy can restore it.
					DrawSettings.previousPenType = DrawSettings.penType; // save current Pen Type
					eraserMode = true;

					penMenuItem.setIcon(R.drawable.ic_menu_pen);
					eraserMenuItem.setIcon(R.drawable.ic_menu_eraser_pressed);

					onPenTypeChanged(3);
				}

				return true;
			}

			case R.id.menu_subscription:
			{
				// Same guard as inside buyNoAd, so a tap during billing setup or during another
				// async billing call does nothing.
				if (billingHelper.isSetupDone() && !billingHelper.isAsyncInProgress())
					buyNoAd();
				return true;
			}

			case R.id.menu_save_and_share:
			{
				// Without screen capture there is no way to save the transparent background, so a
				// notice is shown instead of the save/share popup.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					int backgroundIndex = backgroundSpinner.getSelectedItemPosition();

					if (backgroundIndex == 0)
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.title_dialog_notice);
						builder.setMessage(R.string.msg_dialog_save);
						builder.setPositiveButton(R.string.close, null);
						builder.show();

						return true;
					}
				}

				final PopupMenu popupMenu = new PopupMenu(MainActivity.this, findViewById(R.id.menu_save_and_share));
				popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(final MenuItem menuItem)
					{
						// Storage permission is checked on every popup choice, and saveOrShare
						// runs only once it is granted. On denial nothing else happens here.
						PermissionListener permissionlistener = new PermissionListener()
						{
							@Override
							public void onPermissionGranted()
							{
								saveOrShare(menuItem);
							}

							@Override
							public void onPermissionDenied(ArrayList<String> deniedPermissions)
							{
							}
						};

						TedPermission.with(MainActivity.this)
								.setPermissionListener(permissionlistener)
								.setDeniedMessage(R.string.msg_permission_denied)
								.setRationaleMessage(R.string.msg_permission_rationale)
								.setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
								.check();

						return true;
					}
				});

				popupMenu.show();

				return true;
			}

			case R.id.menu_setting:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveOrShare(final MenuItem menuItem)
	{
		int backgroundIndex = backgroundSpinner.getSelectedItemPosition();

		// Request codes 1 (save) and 2 (share) are matched again in onActivityResult. The bars are
		// hidden first so they are not in the captured frame.
		if (backgroundIndex == 0)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			{
				if (DrawSettings.captureSupported)
				{
					hideBars();

					if (menuItem.getItemId() == R.id.menu_save)
					{
						requestCapture(1);
					} else if (menuItem.getItemId() == R.id.menu_share)
					{
						requestCapture(2);
					}
				}
			}
		} else
		{
			if (menuItem.getItemId() == R.id.menu_save)
			{
				try
				{
					// A null file means nothing was written, so no scan, toast or notification
					// follows.
					File imageFile = drawCanvas.saveToGallery();

					if (imageFile != null)
					{
						// Asks the media scanner to index the new file so it appears in the
						// gallery.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						scanIntent.setData(Uri.fromFile(imageFile));
						sendBroadcast(scanIntent);

						Toast.makeText(this, getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
						NotificationHelper.notifySaved(this, imageFile);
					}
				} catch (IOException e)
				{
					Toast.makeText(this, getString(R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
				}
			} else if (menuItem.getItemId() == R.id.menu_share)
			{
				try
				{
					File imageFile = drawCanvas.saveTempFile();

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpg");
					// The authority has to match the file provider declared for the app, or
					// getUriForFile throws.
					Uri uri = FileProvider.getUriForFile(this, "com.evtetro.drawmemo.fileprovider", imageFile);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

					// Without a handling app, startActivity would throw, so the share is silently
					// skipped.
					if (shareIntent.resolveActivity(getPackageManager()) != null)
						startActivity(shareIntent);
				} catch (IOException e)
				{
					Toast.makeText(this, getString(R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	private void stopProjection()
	{
		// Safe to call repeatedly; the null check and reset make later calls no-ops.
		if (mediaProjection != null)
		{
			mediaProjection.stop();
			mediaProjection = null;
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	private void requestCapture(final int requestCode)
	{
		Intent captureIntent = projectionManager.createScreenCaptureIntent();
		startActivityForResult(captureIntent, requestCode);
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	private void setupVirtualDisplay()
	{
		// The virtual display and reader use the full display size in pixels; captureScreen relies
		// on the same width and height.
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		int screenDensity = metrics.densityDpi;
		Log.d(logTag, "setup VirtualDisplay");

		// A reader from an earlier capture is closed before it is replaced.
		if (imageReader != null)
			imageReader.close();
		// Holds up to two frames, enough for acquireLatestImage to drop an older one and return
		// the newest.
		imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
		// AUTO_MIRROR makes the virtual display mirror the default screen into the reader's
		// surface.
		virtualDisplay = mediaProjection.createVirtualDisplay("Capturing Display",
				screenWidth, screenHeight, screenDensity,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				imageReader.getSurface(), null, handler);
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	private void releaseVirtualDisplay()
	{
		// Called on pause and after each capture; the null check makes repeated calls harmless.
		if (virtualDisplay != null)
		{
			virtualDisplay.release();
			virtualDisplay = null;
		}
	}

	@Override
	public void onPenColorChanged(final int penColor)
	{
		// The dialog callbacks only write the shared static fields; nothing else is notified here.
		DrawSettings.penColor = penColor;
	}

	@Override
	public void onPenSizeChanged(final int penSize)
	{
		DrawSettings.penSize = penSize;
	}

	@Override
	public void onEraserSizeChanged(final int eraserSize)
	{
		DrawSettings.eraserSize = eraserSize;
	}

	@Override
	public void onPenTypeChanged(final int penType)
	{
		DrawSettings.penType = penType;
	}

	@Override
	protected void onDestroy()
	{
		// When the eraser is active at exit, the saved pen type is the previous pen type, matching
		// eraserMode starting as false on the next launch.
		super.onDestroy();

		PrefHelper.saveInt(this, "pref_color", DrawSettings.penColor);
		if (DrawSettings.penType == 3)
			DrawSettings.penType = DrawSettings.previousPenType;

		PrefHelper.saveInt(this, "pref_pentype", DrawSettings.penType);
		PrefHelper.saveInt(this, "pref_stroke_erase_size", DrawSettings.eraserSize);
		PrefHelper.saveInt(this, "pref_stroke_paint_size", DrawSettings.penSize);
		PrefHelper.saveInt(this, "pref_background", backgroundSpinner.getSelectedItemPosition());

		// The canvas bitmaps are released only after the settings and background position are
		// saved.
		drawCanvas.releaseBitmaps();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			if (DrawSettings.captureSupported)
			{
				stopProjection();
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Only the virtual display is released on pause; the projection itself is stopped at the
		// end of a capture or in onDestroy.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			if (DrawSettings.captureSupported)
			{
				releaseVirtualDisplay();
			}
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	private Bitmap captureScreen()
	{
		// acquireLatestImage returns null until the display has produced a frame, so this loops
		// until one arrives.
		Image image = null;
		while (image == null)
		{
			image = imageReader.acquireLatestImage();
		}

		Image.Plane[] planes = image.getPlanes();
		ByteBuffer buffer = planes[0].getBuffer();
		int pixelStride = planes[0].getPixelStride();
		int rowStride = planes[0].getRowStride();
		// Rows may be wider than the image. For example, width 1080, pixel stride 4 and row stride
		// 4352 give 32 padding bytes, so the bitmap is built 1088 pixels wide.
		int rowPadding = rowStride - pixelStride * screenWidth;
		// create bitmap
		Bitmap bmp = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
		// The bitmap's byte layout must match the buffer, which is why the padded width is used
		// here.
		bmp.copyPixelsFromBuffer(buffer);
		image.close();

		// Crops away the padding columns, giving a bitmap exactly screenWidth by screenHeight.
		bmp = Bitmap.createBitmap(bmp, 0, 0, screenWidth, screenHeight);

		return bmp;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// The superclass passes the result to the billing helper first, which uses request code
		// 10001, so codes 1 and 2 here do not clash with it.
		super.onActivityResult(requestCode, resultCode, data);

		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) && ((requestCode == 1) || (requestCode == 2)))
		{
			if (resultCode != Activity.RESULT_OK)
			{
				// user denied capture permission
				Toast.makeText(getApplicationContext(), R.string.user_cancelled, Toast.LENGTH_SHORT).show();
				showBars();

				return;
			}

			// The granted result turns into a projection that feeds the virtual display set up
			// next.
			mediaProjection = projectionManager.getMediaProjection(resultCode, data);
			setupVirtualDisplay();

			// Reports failure if saving the file fails, and the virtual display and projection are
			// released in both cases.
			final Runnable saveTask = new Runnable()
			{
				public void run()
				{
					Bitmap bitmap = captureScreen();
					boolean saved = false;
					if (bitmap != null)
					{
						File file = MemoImageFile.createImageFile();
						saved = MemoImageFile.saveBitmapToFile(file, bitmap);

						MainActivity.this.showBars();

						if (saved)
						{
							Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							scanIntent.setData(Uri.fromFile(file));
							MainActivity.this.sendBroadcast(scanIntent);

							NotificationHelper.notifySaved(getApplicationContext(), file);
						}

						bitmap.recycle();
					}

					releaseVirtualDisplay();
					stopProjection();

					Toast.makeText(getApplicationContext(), getString(saved ? R.string.toast_saved : R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
				}

			};

			final Runnable shareTask = new Runnable()
			{
				public void run()
				{
					Bitmap bitmap = captureScreen();
					File file = null;
					if (bitmap != null)
					{
						// Fixed name in the external cache, so each capture share overwrites the
						// previous temporary image.
						file = new File(getExternalCacheDir(), "temp.jpg");
						if (!MemoImageFile.saveBitmapToFile(file, bitmap))
							file = null;

						MainActivity.this.showBars();
						bitmap.recycle();
					}

					releaseVirtualDisplay();
					stopProjection();

					if (file == null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.error_sdcard_fail), Toast.LENGTH_SHORT).show();
						return;
					}

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("image/jpg");
					Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.evtetro.drawmemo.fileprovider", file);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

					if (sendIntent.resolveActivity(getPackageManager()) != null)
						startActivity(sendIntent);
				}
			};

			// The one-second delay gives the screen time to redraw without the permission dialog
			// and bars before the frame is read.
			if (requestCode == 1)
			{
				new Handler().postDelayed(saveTask, 1000);
			} else
			{
				new Handler().postDelayed(shareTask, 1000);
			}
		}
	}

	/**
	 * Called through the settings listener to wipe the canvas.
	 */
	@Override
	public void onClean()
	{
		drawCanvas.clear();
	}
}
