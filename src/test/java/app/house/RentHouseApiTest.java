package app.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.auth.api.signin.StandInTokens;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.auth.TestSignIn;
import app.resources.AppUtils;
import app.resources.AuthSession;
import app.web.JsonParsers;

@RunWith(RobolectricTestRunner.class)
public class RentHouseApiTest {
    private static final LatLng PLACE = new LatLng(25.0330, 121.5654);
    private final List<Message> received = new ArrayList<>();
    private Activity activity;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        TestSignIn.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    @Test
    public void addedRentHouseIsListedNearItsPlace() {
        int userNo = signIn("ann@example.com", "Ann");
        int caseNo = addRentHouse(userNo, "Sunny room");
        assertTrue(RentHouseApi.setRentHouseGps(activity, handler, userNo, caseNo, PLACE, "Xinyi Road", new HashMap()));
        assertEquals("true", reply(153092101).get("result"));

        assertTrue(RentHouseApi.getAllRentHouses(activity, handler, new LatLng(25.0335, 121.5650), 100));
        HashMap item = (HashMap) JsonParsers.parseList((String) reply(153092097).get("data")).get(0);
        assertEquals("" + caseNo, item.get("no"));
        assertEquals("" + userNo, item.get("uid"));
        assertEquals("Sunny room", AppUtils.decodeUrl((String) item.get("title")));
        assertEquals("Xinyi Road", item.get("address_gps"));
    }

    @Test
    public void deletingAnotherUsersRentHouseIsRefused() {
        int caseNo = addRentHouse(signIn("ann@example.com", "Ann"), "Sunny room");
        int otherNo = signIn("bob@example.com", "Bob");
        assertTrue(RentHouseApi.deleteRentHouse(activity, handler, otherNo, caseNo));
        assertEquals("false", reply(153092102).get("result"));
    }

    @Test
    public void nothingNearGivesNoData() {
        int userNo = signIn("ann@example.com", "Ann");
        RentHouseApi.setRentHouseGps(activity, handler, userNo, addRentHouse(userNo, "Sunny room"), PLACE, null, new HashMap());
        reply(153092101);
        assertTrue(RentHouseApi.getAllRentHouses(activity, handler, new LatLng(24.1477, 120.6736), 100));
        assertTrue(((String) reply(153092097).get("msg")).contains("no data"));
    }

    private int signIn(String email, String name) {
        assertTrue(AppRequests.login(activity, handler, StandInTokens.make(email, name)));
        assertTrue(AuthSession.setUserInfo(reply(16778243)));
        return AuthSession.getUserNo();
    }

    private int addRentHouse(int userNo, String title) {
        assertEquals(null, RentHouseApi.addRentHouse(activity, handler, userNo, -1, 1, 2, 1, 8.5f, "ping", 12000, "TWD",
                3, 5, title, "Near the park", "Taiwan", "TW", "Taipei", "Xinyi", "110",
                1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        return Integer.parseInt((String) reply(153092096).get("no"));
    }

    /** The reply the handler receives under the message code, parsed. */
    private HashMap reply(int what) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Message m : received) {
                if (m.what == what) {
                    received.clear();
                    return JsonParsers.parseMap((String) m.obj);
                }
                assertTrue("error: " + m.obj, m.what != 152043537);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                fail();
            }
        }
        throw new AssertionError("no reply " + what);
    }
}
