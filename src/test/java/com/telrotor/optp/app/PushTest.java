/*
 * Builds RECEIVE intents shaped like FCM deliveries and hands them to handleIntent of a
 * MyFirebaseMessagingService created by Robolectric. It then reads notification id 1 from the
 * shadow NotificationManager and checks its title, its text, and that its content intent targets
 * ParentAcitivity. A second message under the same id has a title and no body, and must leave no
 * text.
 */
package com.telrotor.optp.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the test does FCM's part and hands the app's messaging service a message. */
public class PushTest extends AppTestBase {

    @Test
    public void aPushMessageIsShownAndOpensTheApp() {
        // setupService creates the service and runs its onCreate, so it is ready to take messages.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:1700000000000000%abc")
                .putExtra("from", "1234567890")
                .putExtra("gcm.notification.title", "Your order is on its way")
                .putExtra("gcm.notification.body", "Order 1001 has left the Gulberg branch");
        // handleIntent is the FirebaseMessagingService entry point that receives a delivered
        // message intent.
        service.handleIntent(message);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Your order is on its way", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 1001 has left the Gulberg branch", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the Intent that the PendingIntent was built from, which shows the
        // screen a tap on the notification would open.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ParentAcitivity.class.getName(), opens.getComponent().getClassName());

        // A message without a body does not borrow the body of the one before.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:1700000000000001%abc")
                .putExtra("from", "1234567890")
                .putExtra("gcm.notification.title", "Order delivered"));
        // Id 1 is read again, which gets the notification the second message posted in place of
        // the first.
        shown = shadowOf(manager).getNotification(1);
        assertEquals("Order delivered", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNull(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
