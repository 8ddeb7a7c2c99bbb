/*
 * Runs the news list hosted by WelcomeActivity against a local HTTP server that serves two RSS
 * keyword feeds, and checks merging, ordering, clicks, reloading and error reporting. serveFeeds
 * clears NewsStore's static state, starts the server on a free loopback port and points the
 * news.feed.base property at it; stop undoes both. Every feed handler first waits on the held
 * latch, which is already open unless a test replaces it, so a test can keep requests pending
 * across lifecycle changes. waitFor idles the main looper while the requests finish on other
 * threads, then lays the RecyclerView out at a fixed size so its rows exist as children for rows
 * to read.
 */
package xyz.obviren.renthouse.news_rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.resources.IdRes;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import news.NewsStore;
import news.StringListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import xyz.obviren.renthouse.welcome.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    private HttpServer server;
    /**
     * Kept as a field so tests can drive the welcome screen's lifecycle after openNews.
     */
    private ActivityController<WelcomeActivity> controller;
    /** The feeds answer once it is open. */
    private volatile CountDownLatch held = new CountDownLatch(0);

    /**
     * Runs on the server's handler threads; the field is volatile so they see a latch the test
     * assigned after the server started. On interrupt it restores the flag and answers at once.
     */
    private void hold() {
        try {
            held.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Before
    public void serveFeeds() throws Exception {
        // NewsStore keeps its news and selected type in statics, so both are reset before each
        // test.
        NewsStore.clearNews();
        NewsStore.selectedType = 0;
        // Port 0 lets the system pick a free port, read back after start; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news/rss/explore/section/q/rent+house/", ex -> {
            hold();
            // Feed A's items are stamped 10:00, 12:00 and 08:00, which interleave with feed B's
            // times when the two are merged.
            byte[] body = feed("A1", "10:00", "A2", "12:00", "A3", "08:00");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/news/rss/explore/section/q/apartment+rent/", ex -> {
            hold();
            byte[] body = feed("B1", "11:00", "B2", "09:00", "B3", "13:00");
            // Fails unless asked in Chinese; outside zh the task skips the first keyword (mode 0).
            ex.sendResponseHeaders(ex.getRequestURI().getQuery().contains("hl=zh") ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("news.feed.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        System.clearProperty("news.feed.base");
        server.stop(0);
    }

    private static byte[] feed(String... titleAndTime) {
        // Each pair of arguments becomes one item with a title, a link built from that title and a
        // pubDate sharing one day but with the given hour, so order depends only on the time; an
        // odd argument count would make titleAndTime[i + 1] go out of bounds.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>q</title>");
        for (int i = 0; i < titleAndTime.length; i += 2)
            xml.append("<item><title>").append(titleAndTime[i]).append("</title><link>http://127.0.0.1/")
                .append(titleAndTime[i]).append("</link><pubDate>Mon, 01 Jan 2024 ").append(titleAndTime[i + 1])
                .append(":00 GMT</pubDate></item>");
        return xml.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The welcome screen hosts the news list in flContent. */
    private RecyclerView openNews() {
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        return controller.get().findViewById(IdRes.recycler_view);
    }

    private static void waitFor(BooleanSupplier done, RecyclerView list) throws InterruptedException {
        // Sleeps before idling to give the server threads time to post; unlike idleUntil, it does
        // not assert, so callers check the outcome themselves.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) { // up to a minute on a busy machine
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric does not lay views out by itself; an exact 1000 by 5000 size gives room for
        // all six rows to be bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) (textId == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(textId))).getText().toString());
        return texts;
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void twoFeedsShowNewestFirstUnderTheKeywordTitle() throws Exception {
        RecyclerView list = openNews();
        waitFor(() -> list.getAdapter() instanceof NewsAdapter, list);
        // The six items from both feeds are sorted newest first (B3 13:00, A2 12:00, B1 11:00, A1
        // 10:00, B2 09:00, A3 08:00), each prefixed with its position.
        assertEquals(List.of("(1)B3", "(2)A2", "(3)B1", "(4)A1", "(5)B2", "(6)A3"), rows(list, IdRes.menu_item_name));
        assertEquals("Mon, 01 Jan 2024 13:00:00 GMT", rows(list, IdRes.menu_item_price).get(0));

        // Clicking the first row opens a dialog whose positive button starts a view of B3's link.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/B3", shadowOf(controller.get()).getNextStartedActivity().getDataString());

        // After a pause and a resume, the action bar title lists both keywords.
        controller.pause().resume();
        assertEquals("(1)rent house apartment rent", controller.get().getSupportActionBar().getTitle());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void feedsLeftLoadingAreFetchedAgainOnReturn() throws Exception {
        // A closed latch keeps both feed requests waiting, so the screen is stopped while it is
        // still loading.
        held = new CountDownLatch(1);
        RecyclerView list = openNews();
        controller.pause().stop();
        // Released only after stop, so the answers come while the screen is stopped; the list must
        // still fill once the screen is resumed.
        held.countDown();
        controller.restart().start().resume();
        // Waits for all six items, not just the adapter, before checking that the progress bar is
        // hidden.
        waitFor(() -> list.getAdapter() instanceof NewsAdapter && list.getAdapter().getItemCount() == 6, list);
        assertEquals(List.of("(1)B3", "(2)A2", "(3)B1", "(4)A1", "(5)B2", "(6)A3"), rows(list, IdRes.menu_item_name));
        assertEquals(View.GONE, controller.get().findViewById(IdRes.progressBar).getVisibility());
    }

    @Test
    public void noKeywordSourceShowsTheFallbackList() throws Exception {
        // The remembered keyword index is past the keyword array's end.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_RentHouse", 0).edit().putInt("pref_RentHouse6", 3).commit();
        // The preference is written before the screen exists.
        RecyclerView list = openNews();
        ((Main_NewsList_Fragment) controller.get().getSupportFragmentManager().findFragmentById(IdRes.flContent)).onEvent(7340801, 0);
        // The fallback rows come from StringListAdapter, so they are read with textId 0.
        waitFor(() -> list.getAdapter() instanceof StringListAdapter, list);
        assertEquals(List.of("No news yet", "Check the connection and try again"), rows(list, 0));
        assertEquals("No news found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailingFeedShowsItsErrorAndTheList() throws Exception {
        RecyclerView list = openNews();
        // The failing feed's message is its keyword in parentheses followed by the HTTP status
        // line.
        String error = "(apartment+rent)HTTP 500 Internal Server Error";
        // Other dialogs (the sign-in reminder) may come first: wait for the list and the feed's message.
        BooleanSupplier shown = () -> ShadowAlertDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && error.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
        waitFor(() -> list.getAdapter() != null && shown.getAsBoolean(), list);
        assertTrue(shown.getAsBoolean());
        // With no Config qualifier, the default locale applies and the apartment feed answers 500,
        // so the adapter is set but holds zero items and the progress bar is gone.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, controller.get().findViewById(IdRes.progressBar).getVisibility());
    }
}
