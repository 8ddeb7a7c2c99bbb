/*
 * Drives FCM delivery from the broadcast processor into MyFirebaseMessagingService, checking that
 * notification messages show a toast built from title and body, and that a data message runs one
 * MyWorker job. deliver hands a RemoteMessage to FcmBroadcastProcessor, captures the service start
 * it makes, and runs that service once; await polls a condition while idling the main looper. The
 * first test also sets up WorkManager, which only the data message needs.
 */
package xyz.obviren.renthouse.firebase.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Hands the message to FCM's broadcast processor as its receiver does for a high-priority message,
     * then runs the service that the manifest's MESSAGING_EVENT filter names.
     */
    private void deliver(RemoteMessage message) throws Exception {
        Intent received = message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        Task<Integer> sent = new FcmBroadcastProcessor(app).process(received);
        await(sent::isComplete);
        // The processor's task must end with -1, or delivery fails here.
        assertEquals(-1, (int) sent.getResult());
        // Processing only requests a service start, so the test picks up that start and checks it
        // names MyFirebaseMessagingService.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseMessagingService.class.getName(), start.getComponent().getClassName());
        // The service is built from that same intent and given one start command, which makes it
        // handle the message.
        Robolectric.buildService(MyFirebaseMessagingService.class, start).create().startCommand(0, 1);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so posted
        // work such as toasts can run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked again so a timeout fails the test.
        assertTrue(done.call());
    }

    @Test
    public void notificationShowsToastAndDataRunsWorker() throws Exception {
        // On a device the app's process bears its package name, and the manifest's providers are
        // installed at start; this one starts WorkManager.
        ShadowApplication.setProcessName(app.getApplicationInfo().processName);
        // Installed before any delivery so the worker that the data message enqueues can be found
        // through WorkManager.getInstance.
        Robolectric.setupContentProvider(InitializationProvider.class, "xyz.obviren.renthouse.androidx-startup");
        deliver(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("m1")
                .addData("gcm.n.e", "1").addData("gcm.n.title", " New case ").addData("gcm.n.body", "A room near you")
                .build());
        await(() -> ShadowToast.getLatestToast() != null);
        // The title is trimmed and given a period, then a newline and the body: " New case "
        // becomes "New case.\nA room near you".
        assertEquals("New case.\nA room near you", ShadowToast.getTextOfLatestToast());

        deliver(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("m2")
                .addData("type", "rent").addData("no", "12").build());
        WorkManager wm = WorkManager.getInstance(app);
        await(() -> {
            // The work is tagged with MyWorker's class name; exactly one such work must reach
            // SUCCEEDED.
            List<WorkInfo> infos = wm.getWorkInfosByTag(MyWorker.class.getName()).get();
            return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
        });
    }

    @Test
    public void notificationWithoutTitleOrBodyShowsWhatItHas() throws Exception {
        // No WorkManager setup here, since only notification messages are delivered.
        deliver(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("m3")
                .addData("gcm.n.e", "1").addData("gcm.n.body", "A room near you").build());
        // Waiting on the count of shown toasts ties each check to its own message.
        await(() -> ShadowToast.shownToastCount() == 1);
        // With no title the toast is the body alone, with no period or newline before it.
        assertEquals("A room near you", ShadowToast.getTextOfLatestToast());

        deliver(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("m4")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "New case").build());
        await(() -> ShadowToast.shownToastCount() == 2);
        // With no body, only the title and its period are pinned; whatever follows is left open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("New case."));
    }
}
