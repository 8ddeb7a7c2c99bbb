package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void aboutDialogShowsLauncherIconAndAppText() {
        new AppUtils().showAboutDialog(activity);
        AlertDialog dialog = shownDialog();
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.getDrawable() != null);
        String about = ((TextView) shadowOf(dialog).getView()).getText().toString();
        assertTrue(about, about.contains("Rent House."));
    }

    @Test
    public void httpLinkBecomesHttpsWithItsPathAndQueryKept() {
        assertEquals("https://example.org/House/A1?t=XyZ", AppUtils.toHttps("http://example.org/House/A1?t=XyZ"));
    }

    @Test
    public void externalLinkWithExitButtonExitsTheScreen() {
        AppUtils.openExternalUrl(activity, "https://example.org/a", "Listing page", true, true, false);
        AlertDialog dialog = shownDialog();
        assertEquals("Yes,External browser", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalLinkWithoutExitButtonOpensVerifiedUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/house";
            AppUtils.openExternalUrl(activity, url, null, false, false, true);
            AlertDialog dialog = shownDialog();
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent opened = null;
            for (int i = 0; i < 250 && opened == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(url, opened.getDataString());
        } finally {
            server.stop(0);
        }
    }
}
