/*
 * Handles Firebase Cloud Messaging callbacks: a message with a data payload is logged and queues a
 * one-time MyWorker job, and a message with a notification payload shows its title and body as a
 * long toast. New non-blank registration tokens are logged.
 */
package xyz.obviren.renthouse.firebase.fcm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void enqueueWorker() {

        // No unique work name is used, so each data message queues its own separate request.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();

        WorkManager.getInstance(this)
                .beginWith(work)
                .enqueue();
    }

    private void checkToken(String token) {
        token.trim().isEmpty();
    }

    @Override
    public void onNewToken(String token) {
        // Null or blank tokens are dropped before logging.
        if (token == null || token.trim().isEmpty()) {
            return;
        }

        Log.d(TAG, "Refreshed token: " + token);

        checkToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (!remoteMessage.getData().isEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            enqueueWorker();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification may come without a title or without a body.
            final String title = remoteMessage.getNotification().getTitle();
            final String body = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Notification: " + (title == null ? null : title.trim())
                    + " / " + body);

            Map<String, String> extra = remoteMessage.getData();
            String type = extra.get("type");
            String sendUid = extra.get("send_uid");
            String receiveUid = extra.get("receive_uid");
            String no = extra.get("no");

            // FCM calls onMessageReceived on a background thread, while a Toast needs a Looper, so
            // the toast is posted to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Example: title " Hi " and body "Room free" show "Hi." then a new line then
                    // "Room free"; with no title only the body shows, and with neither the toast
                    // text is empty.
                    Toast.makeText(getApplicationContext(),
                            (title == null ? "" : title.trim() + ".\n") + (body == null ? "" : body.trim()),
                            Toast.LENGTH_LONG).show();
                }
            });

        }

    }

    private static final String TAG = "RentHouse";


}
