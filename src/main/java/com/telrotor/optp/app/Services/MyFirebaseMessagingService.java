/*
 * Turns incoming push messages into a system notification that opens ParentAcitivity. handleIntent
 * reads the notification title and body extras into two shared fields, then calls
 * onMessageReceived, which passes on to sendNotification. sendNotification builds the notification
 * from those fields rather than from the RemoteMessage it receives. On Android O and later it
 * registers channel "101" before posting.
 */
package com.telrotor.optp.app.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = "FCM ";
    /**
     * Shared between handleIntent and sendNotification, so the notification shows whatever
     * handleIntent stored last.
     */
    String title,body;


    /**
     * Any intent with extras bypasses default handling: all extras are copied into a data-only
     * RemoteMessage and passed to onMessageReceived. If either notification extra is missing, or
     * any extra is null, toString throws and the catch falls back to super.handleIntent. Each
     * message starts without the title and body of the one before.
     */
    @Override
    public void handleIntent(Intent intent) {
        try
        {
            title = null;
            body = null;
            if (intent.getExtras() != null)
            {
                Log.d(TAG, "if");
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");
                // With an empty extras bundle this loop never runs, so no exception occurs and a
                // notification with null title and body is still posted.
                for (String key : intent.getExtras().keySet())
                {
                    Log.d("handle internt", "fa " + key);
                    // title and body are reread on every loop pass.
                    title = intent.getExtras().get("gcm.notification.title").toString();
                    body = intent.getExtras().get("gcm.notification.body").toString();

                    // Calling toString on a null extra throws, which sends the whole intent to the
                    // catch block.
                    Log.d("handle internt", "fa " + intent.getExtras().get(key).toString());
                    builder.addData(key, intent.getExtras().get(key).toString());
                }
                // Must come after the loop, since sendNotification reads the title and body fields
                // the loop filled in.
                onMessageReceived(builder.build());
            }
            else
            {
                Log.d(TAG, "else");
                super.handleIntent(intent);
            }
        }
        catch (Exception e)
        {
            // Exceptions from onMessageReceived and sendNotification also end up here, so if
            // posting fails, the same intent goes to the default handling as well.
            super.handleIntent(intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage.getNotification());
    }

    private void sendNotification( RemoteMessage.Notification notification) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(getApplicationContext(),ParentAcitivity.class);
        // If ParentAcitivity is already on top, that instance receives the intent through
        // onNewIntent; any activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and flags 0, an existing matching PendingIntent is reused unchanged
        // for every notification.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

        // The same string must be given to both the channel and the builder; it is an id, not a
        // count.
        String NOTIFICATION_CHANNEL_ID = "101";


        // Channels exist only from API 26 on; re-creating an existing id on each message keeps any
        // importance or vibration settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder;

        // Both branches set the same icon, text, sound, intent and priority, so API 23 gets the
        // same notification as other versions.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.optp_home_logo);
            // From API 26 on, the channel's importance and sound govern, and setSound and
            // setPriority apply only below that level.
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.optp_home_logo)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
            ;
        }  else
        {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.optp_home_logo);
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.optp_home_logo)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX);
        }
        // Id 1 is fixed, so each new notification replaces the previous one if it is still
        // showing.
        notificationManager.notify(1, builder.build());
    }
}
