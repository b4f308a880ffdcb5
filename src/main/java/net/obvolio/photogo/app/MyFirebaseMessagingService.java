/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived resets
 * the per-message fields, fills them from the data map and downloads an optional image for the
 * large icon. It then calls sendNotification, which reads those same fields to choose where a tap
 * leads: this app's Play Store page, StoreActivity for a given store type, or MainActivity. The
 * fields are instance state shared by both methods, so sendNotification must run after they are
 * set for the current message.
 */
package net.obvolio.photogo.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obvolio.photogo.R;
import net.obvolio.photogo.activities.MainActivity;
import net.obvolio.photogo.activities.StoreActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set from the current message; cleared when the next one arrives.
     */
    Bitmap largeIcon;
    boolean isForStore = false;
    String storeType = null;
    String keyId = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Clearing first keeps a store flag, type or key from an earlier message from carrying
        // over into this one.
        largeIcon = null;
        isForStore = false;
        storeType = null;
        keyId = null;

        if (remoteMessage.getData().size() > 0) {

            // Only the presence of the key counts, so "is_for_store": "false" still opens the
            // store page.
            if (remoteMessage.getData().containsKey("is_for_store")) {
                isForStore = true;
            }

            if (remoteMessage.getData().containsKey("store_type")) {
                storeType = remoteMessage.getData().get("store_type");
            }

            if (remoteMessage.getData().containsKey("key_id")) {
                keyId = remoteMessage.getData().get("key_id");
            }

            if (remoteMessage.getData().containsKey("image")) {
                String imageUrl = remoteMessage.getData().get("image");
                // The image is fetched synchronously before the notification is built; a failed or
                // undecodable download leaves largeIcon null.
                largeIcon = downloadBitmap(imageUrl);
            }
        }

        // Falls back to the launcher icon so a missing or failed image still gives the
        // notification a large icon.
        if (largeIcon == null) {
            BitmapDrawable largeIconDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher);
            largeIcon = largeIconDrawable.getBitmap();
        }


        // Title and message come from the data map, so a message with no data produces a
        // notification with a null title and null text.
        String messageBody = remoteMessage.getData().get("message");

        String title = remoteMessage.getData().get("title");

        sendNotification(title, messageBody, largeIcon);

    }

    /**
     * Returns null instead of throwing on any failure. try-with-resources closes the stream before
     * the finally block disconnects, and BitmapFactory.decodeStream itself returns null for data
     * it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL address = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create and show a simple notification for the received push message.
     *
     * @param title     notification title.
     * @param message   notification text.
     * @param largeIcon notification large icon.
     */
    private void sendNotification(String title, String message, Bitmap largeIcon) {
        Intent intent;

        // The store flag takes priority over store_type, and the market intent is built without
        // the CLEAR_TOP flag that the other branch adds.
        if (isForStore) {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));

        } else {

            if (storeType != null) {
                intent = new Intent(this, StoreActivity.class);

                // key_id is forwarded only when the message carried one.
                if (keyId != null) {
                    intent.putExtra("key_id", keyId);
                }

                intent.putExtra("store_type", storeType);

                // Unlisted types get no for_what extra. For example, "frames" maps to 65 and
                // "gifs" to 68, while overlays, backgrounds, stickers and filters share 64.
                switch (storeType) {
                    case "overlays":
                        intent.putExtra("for_what", 64);
                        break;
                    case "frames":
                        intent.putExtra("for_what", 65);
                        break;
                    case "backgrounds":
                        intent.putExtra("for_what", 64);
                        break;
                    case "stickers":
                        intent.putExtra("for_what", 64);
                        break;
                    case "pips":
                        intent.putExtra("for_what", 66);
                        break;
                    case "filters":
                        intent.putExtra("for_what", 64);
                        break;
                    case "gifs":
                        intent.putExtra("for_what", 68);
                        break;
                }
            } else {
                intent = new Intent(this, MainActivity.class);
            }

            // CLEAR_TOP closes any activities above an existing instance of the target in the
            // task, so that instance comes to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        // Request code 0 with FLAG_ONE_SHOT: the PendingIntent can be sent only once. FLAG_UPDATE_CURRENT
        // gives it this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "photogo_public_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setLargeIcon(largeIcon)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward; creating an existing channel
        // again with the same ID leaves it unchanged, so repeating this for each message changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("photogo_public_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed ID 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, builder.build());

    }
}
