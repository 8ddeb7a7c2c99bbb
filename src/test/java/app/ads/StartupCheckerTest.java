package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.StandInTokens;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.resources.AuthSession;
import app.resources.LocationTracker;

@RunWith(RobolectricTestRunner.class)
public class StartupCheckerTest {
    @Before
    @After
    public void signedOutWithNoLocation() {
        AuthSession.signedIn = false;
        FirebaseAuth.getInstance().signOut();
        LocationTracker.lastLocation = null;
    }

    @Test
    public void flagsAreReadNowAndAgainAfterFiveAndSixSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger runs = new AtomicInteger();
        assertTrue(StartupChecker.checkAndRun(activity, runs::incrementAndGet));
        assertEquals(1, runs.get());
        assertTrue(StartupChecker.networkOk);
        assertFalse(StartupChecker.authReady);
        assertFalse(StartupChecker.locationReady);

        LocationTracker.lastLocation = new Location("gps");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, runs.get());
        assertTrue(StartupChecker.locationReady);

        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(StandInTokens.make("a@b.c", "A"), null));
        AuthSession.signedIn = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, runs.get());
        assertTrue(StartupChecker.authReady);
    }
}
