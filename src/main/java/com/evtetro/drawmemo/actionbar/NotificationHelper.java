/*
 * Posts the app's notifications: an ongoing one that opens MainActivity, and one per saved image
 * with its picture, a viewer launch, and share and delete actions. notifySaved turns a file into a
 * FileProvider content URI and hands it to showSaveNotification, which builds its actions through
 * createShareIntent and createDeleteIntent. On API 26 and above, showNotification is what creates
 * both channels, including the "save" channel that the saved-image notification posts to.
 */
package com.evtetro.drawmemo.actionbar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evtetro.drawmemo.MainActivity;
import com.evtetro.drawmemo.R;
import com.evtetro.drawmemo.services.FileDeleteService;

import java.io.File;

/**
 * Notification 발생 시키는 클래스
 */
public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * 기본적인 notification 보여주기(Capture mode를 안내)
     * @param context Activity
     * @param id notificationID
     */
    public static void showNotification(Context context, int id) {
        // add this for api level 26 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels only exist from API 26, so older versions skip straight to building the
            // notification.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The ids "default" and "save" must match the channel ids that the builders below post
            // to.
            NotificationChannel notificationChannel = new NotificationChannel("default", "default", NotificationManager.IMPORTANCE_LOW);
            NotificationChannel saveChannel = new NotificationChannel("save", "save", NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager != null ){
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.createNotificationChannel(saveChannel);
            }
        }

        // The app icon is decoded on every call to serve as the large icon.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        // Zero means no PendingIntent flags, so an existing matching PendingIntent is returned as
        // it is.
        int FLAG_NONE = 0;

        // Peeding act to launch application in Main Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, new Intent(context, MainActivity.class), FLAG_NONE);

        Notification notification = new NotificationCompat.Builder(context, "default")
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.msg_noti))
                .setContentIntent(pendingIntent)
                .build();

        // 사용자가 notification을 지울 수 없도록 하는 옵션
        notification.flags = Notification.FLAG_NO_CLEAR;


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with the same id replaces the earlier notification rather than adding
        // another.
        notificationManager.notify(id, notification);
    }

    /**
     * 지정한 ID를 가진 Notification 취소하기
     * @param context Activity
     * @param id notificationID
     */
    public static void cancelNotification(Context context, int id){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
    }

    /**
     * 파일의 저장에 대한 notification 보여주기
     * @param context 현재 context
     * @param location 저장된 파일의 위치
     */
    public static void notifySaved(Context context, File location) {
        Uri fileUri;

        // The authority must match the FileProvider declared for the app, and the file must lie
        // under one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        fileUri = FileProvider.getUriForFile(context, "com.evtetro.drawmemo.fileprovider", location);

        showSaveNotification(context, location.getAbsolutePath(), fileUri);
    }

    /**
     * 캡쳐된 파일을 notification에 등록하기
     * @param context Activity
     * @param file 저장된 파일의 경로
     * @param photoUri file uri
     */
    public static void showSaveNotification(Context context, String file, Uri photoUri)
    {
        // The full image serves as both the large icon and the big picture; decodeFile returns
        // null when the path can't be decoded.
        Bitmap big = BitmapFactory.decodeFile(file);

        Log.d(TAG, "saved file : " + photoUri.toString());

        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        // Lets whichever viewer handles ACTION_VIEW read the content URI.
        launchIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launchIntent.setDataAndType(photoUri, "image/*");

        PendingIntent share = createShareIntent(context, photoUri);

        PendingIntent deleteIntent = createDeleteIntent(context, photoUri);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "save")
                        .setContentTitle(context.getString(R.string.noti_capture_title))
                        .setContentText(context.getString(R.string.noti_capture_text))
                        .setSmallIcon(R.drawable.ic_noti_save)
                        .setLargeIcon(big)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .addAction(R.drawable.ic_action_share, context.getString(R.string.share), share)
                        .addAction(R.drawable.ic_action_delete, context.getString(R.string.delete), deleteIntent)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(big));

        // Up IntentStack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for MainActivity beneath the viewer intent, so back
        // navigation from the viewer goes through them.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(launchIntent);

        // Pending Intent
        PendingIntent launchPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(launchPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 2 means each new save replaces the previous save notification;
        // createDeleteIntent sends the same 2 as its notificationId extra.
        notificationManager.notify(2, builder.build());
    }

    /**
     * 파일 삭제를 위한 intent 생성
     * @param context Activity
     * @param photoUri the file uri
     * @return pending intent
     */
    public static PendingIntent createDeleteIntent(Context context, Uri photoUri) {
        Intent intent = new Intent(context, FileDeleteService.class);
        intent.setAction("delete");
        intent.setData(photoUri);
        // Carries the id used by showSaveNotification so the receiving service can refer to that
        // notification.
        intent.putExtra("notificationId", 2);

        // Request code 0 with flags 0 returns an existing equal PendingIntent unchanged, while a
        // different data URI makes the intent distinct.
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * 파일 공유를 위한 intent 생성
     * @param context Activity
     * @param photoUri the file uri
     * @return pending intent
     */
    public static PendingIntent createShareIntent(Context context, Uri photoUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(photoUri, "image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        // Grants the receiving app read access to the content URI passed as EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return PendingIntent.getActivity(context, 0, shareIntent, 0);
    }
}
