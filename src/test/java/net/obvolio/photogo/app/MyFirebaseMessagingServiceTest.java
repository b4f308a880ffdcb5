/*
 * Delivers push messages straight to MyFirebaseMessagingService and inspects the notification it
 * posts through the shadow NotificationManager. A message with store_type and key_id must open
 * StoreActivity at that item, with its large icon loaded from the image URL on the local server. A
 * message without them opens MainActivity with CLEAR_TOP. deliver also requires the notification's
 * channel to be registered.
 */
package net.obvolio.photogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import net.obvolio.photogo.activities.MainActivity;
import net.obvolio.photogo.activities.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private StandInServer server;
    private MyFirebaseMessagingService service;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0, new File("stubs/server-data")).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Hands the message to the service as the push service would; the one notification it posts.
    private Notification deliver(RemoteMessage message) {
        // A fresh service per delivery, kept in the field so a test can read its largeIcon
        // afterwards.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification: a message that posts none or several fails here rather than in
        // the calling test.
        assertEquals(1, notifications.size());
        // The channel id the notification names must have been created in the manager, not merely
        // set on the notification.
        assertNotNull(manager.getNotificationChannel(notifications.get(0).getChannelId()));
        return notifications.get(0);
    }

    @Test
    public void storeMessageOpensTheStoreAtItsItem() throws Exception {
        Notification notification = deliver(new RemoteMessage.Builder("photogo")
                .addData("title", "New frames")
                .addData("message", "Gems are in the store")
                .addData("image", "http://127.0.0.1:" + server.getPort() + "/files/stickers/gems/gems.png")
                .addData("store_type", "frames")
                .addData("key_id", "gems")
                .build());
        assertEquals("New frames", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Compares widths only; the file is read with ImageIO, independently of Android's
        // decoding, so the icon must come from the served gems.png.
        assertEquals(ImageIO.read(new File("stubs/server-data/stickers/gems/gems.png")).getWidth(), service.largeIcon.getWidth());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("frames", intent.getStringExtra("store_type"));
        assertEquals("gems", intent.getStringExtra("key_id"));
        // The for_what extra must equal 65; getIntExtra's default of 0 makes a missing extra fail.
        assertEquals(65, intent.getIntExtra("for_what", 0));
    }

    @Test
    public void plainMessageOpensTheHomeScreen() {
        Notification notification = deliver(new RemoteMessage.Builder("photogo")
                .addData("title", "Hello")
                .addData("message", "Try the new filters")
                .build());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Masks the flags, so other flags may also be set; only CLEAR_TOP is required.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
