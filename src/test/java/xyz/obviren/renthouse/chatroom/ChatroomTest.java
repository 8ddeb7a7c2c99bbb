/*
 * Robolectric tests for the chat room screen against TestSignIn's local server: sent messages
 * return when a room is reopened, a listing's owner and a visitor share its room while other
 * listings have their own, and the test screen takes over the signed-in user. Each signIn makes
 * that account current, so the tests switch sides by signing in again. Rooms are always opened
 * through startChatRoom, and each test sends messages with send and reads them back with row.
 */
package xyz.obviren.renthouse.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.TestSignIn;
import app.resources.AuthSession;
import app.resources.IdRes;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatroomTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestSignIn.startServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    /** Opens the room as a detail screen does, through startChatRoom. */
    private ActivityController<ChatRomMainActivity> open(int caseNo, int otherUid) {
        // The room type is fixed at "rent"; the case number and the other user's uid pick the
        // room.
        ChatRomMainActivity.startChatRoom(host, "rent", caseNo, otherUid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<ChatRomMainActivity> room = Robolectric.buildActivity(ChatRomMainActivity.class, intent).setup();
        // Idling the main looper lets posted loading finish before assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    private static void send(ChatRomMainActivity room, String text) {
        ((TextView) room.findViewById(IdRes.messageEditText)).setText(text);
        room.findViewById(IdRes.sendButton).performClick();
        // Idled after the click so the sent message reaches the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i's text, sender and side ("left" or "right"). */
    private static String row(ChatRomMainActivity room, int i) {
        RecyclerView list = room.findViewById(IdRes.messageRecyclerView);
        // Measured and laid out at 1000 × 2000 so the layout manager creates row views for
        // findViewByPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getLayoutManager().findViewByPosition(i);
        // Own messages show in the right-hand layout and others in the left; ll_right's visibility
        // tells which.
        boolean right = row.findViewById(IdRes.ll_right).getVisibility() == View.VISIBLE;
        TextView text = row.findViewById(right ? IdRes.messageTextView_right : IdRes.messageTextView_left);
        TextView sender = row.findViewById(right ? IdRes.messengerTextView_right : IdRes.messengerTextView_left);
        return text.getText() + " / " + sender.getText() + " / " + (right ? "right" : "left");
    }

    @Test
    public void sentMessagesAreInTheRoomWhenItIsOpenedAgain() {
        int ownerNo = TestSignIn.signIn(host, "ann@example.com", "Ann");
        // The second sign-in makes that account current, so it writes as a visitor to the first
        // account's listing.
        TestSignIn.signIn(host, "bob@example.com", "Bob");

        ActivityController<ChatRomMainActivity> room = open(7, ownerNo);
        send(room.get(), "Hello");
        send(room.get(), "Is it still free?");
        // The room is destroyed before reopening, so the rows below must be loaded again rather
        // than kept by the old screen.
        room.pause().stop().destroy();

        ChatRomMainActivity again = open(7, ownerNo).get();
        // Both messages come back on the right, since their sender is still the current user.
        assertEquals(2, ((RecyclerView) again.findViewById(IdRes.messageRecyclerView)).getAdapter().getItemCount());
        assertEquals("Hello / Bob / right", row(again, 0));
        assertEquals("Is it still free? / Bob / right", row(again, 1));
    }

    @Test
    public void theOwnerAndAVisitorShareTheListingsRoomAndOtherListingsAreApart() {
        int ownerNo = TestSignIn.signIn(host, "ann@example.com", "Ann");
        TestSignIn.signIn(host, "bob@example.com", "Bob");
        send(open(8, ownerNo).get(), "Hello");

        // The owner's own detail screen opens the room with the owner's own uid.
        TestSignIn.signIn(host, "ann@example.com", "Ann");
        // With the owner current, the visitor's message now sits on the left.
        ChatRomMainActivity room = open(8, ownerNo).get();
        assertEquals("Hello / Bob / left", row(room, 0));
        send(room, "Yes, it is free");
        // Case 9 has its own room, empty even for the same owner.
        RecyclerView other = open(9, ownerNo).get().findViewById(IdRes.messageRecyclerView);
        assertEquals(0, other.getAdapter().getItemCount());

        TestSignIn.signIn(host, "bob@example.com", "Bob");
        ChatRomMainActivity visitor = open(8, ownerNo).get();
        assertEquals("Hello / Bob / right", row(visitor, 0));
        // The visitor sees its own message on the right and the owner's reply on the left, each
        // with its sender's name.
        assertEquals("Yes, it is free / Ann / left", row(visitor, 1));
    }

    @Test
    public void theTestScreenOpensAndTakesTheSignedInUser() {
        TestSignIn.signIn(host, "ann@example.com", "Ann");
        // Set to another value first, so the assertions prove the screen overwrote it.
        AuthSession.loginType = "anonymous";
        Intent intent = new Intent(host, SelectChatroomTestActivity.class);
        // The intent resolves only if the screen is declared in the manifest.
        assertNotNull(host.getPackageManager().resolveActivity(intent, 0));
        SelectChatroomTestActivity screen = Robolectric.buildActivity(SelectChatroomTestActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(GoogleAuthProvider.PROVIDER_ID, AuthSession.loginType);
        assertEquals("ann@example.com", AuthSession.userEmail);
        // The session takes its user id from FirebaseAuth's current user.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), AuthSession.userId);
    }
}
