/*
 * Robolectric tests for the profile screen and its edit screen, run against the local server that
 * TestSignIn starts before each test and stops after. A bare host Activity is the context for
 * intents. The edit test signs in, opens its own profile, follows the edit menu item, submits a
 * bad form and then a good one, and reopens the profile to read the saved nickname.
 */
package xyz.obviren.renthouse.PersonInformation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.auth.TestSignIn;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.StringResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonInformationActivityTest {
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

    /** Opens a profile as the welcome screen and the listings' detail screens do, and waits for it. */
    private PersonInformationActivity openProfile(int uid) {
        // The uid to show travels in the i_select_uid extra.
        Intent intent = new Intent(host, PersonInformationActivity.class).putExtra("i_select_uid", uid);
        PersonInformationActivity profile = Robolectric.buildActivity(PersonInformationActivity.class, intent).setup().get();
        // The profile fills its list only after loading, so the helper waits until the adapter is
        // set.
        TestSignIn.waitFor(() -> ((ListView) profile.findViewById(IdRes.lv1)).getAdapter() != null);
        return profile;
    }

    private static String nicknameRow(PersonInformationActivity profile) {
        // Row 1 of the profile list holds the nickname.
        return (String) ((ListView) profile.findViewById(IdRes.lv1)).getAdapter().getItem(1);
    }

    private static String lastDialog() {
        // Dialogs are posted to the main looper, so it is idled before the latest one is read; the
        // "" + turns its message into a String.
        shadowOf(Looper.getMainLooper()).idle();
        return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    private static void fill(PersonInformation_Edit_Activity edit, String nickname, String sex) {
        ((EditText) edit.findViewById(IdRes.edt_nickname)).setText(nickname);
        ((EditText) edit.findViewById(IdRes.edt_sex)).setText(sex);
        ((EditText) edit.findViewById(IdRes.edt_tel)).setText("0912345678");
        // The phone number is fixed, so only nickname and sex vary between tries.
        edit.findViewById(IdRes.edt_save).performClick();
    }

    @Test
    public void editingTheOwnProfileRefusesABadFormThenSavesAndShowsIt() {
        int me = TestSignIn.signIn(host, "ann@example.com", "Ann");
        PersonInformationActivity profile = openProfile(me);
        shadowOf(profile).clickMenuItem(IdRes.menu_edit);
        // The edit screen is built from the intent the menu item started, so it gets the same
        // extras the app passes.
        Intent editIntent = shadowOf(profile).getNextStartedActivity();
        AuthSession.getUserInfo().remove("line"); // a profile the session holds without a LINE id
        PersonInformation_Edit_Activity edit = Robolectric.buildActivity(PersonInformation_Edit_Activity.class, editIntent).setup().get();
        assertEquals("Ann", ((EditText) edit.findViewById(IdRes.edt_nickname)).getText().toString());
        // With that key removed, the edit screen shows an empty field instead of a value.
        assertEquals("", ((EditText) edit.findViewById(IdRes.edt_lineid)).getText().toString());

        fill(edit, "Annie", "X");
        // Sex accepts only M or F; X is rejected with this dialog.
        assertEquals("value check error at sex=X, Only M or F.", lastDialog());

        fill(edit, "Annie", "F");
        // Saving completes later, so the test waits for the confirmation dialog.
        TestSignIn.waitFor(() -> lastDialog().equals("save ok."));

        // A freshly opened profile shows the new nickname after the nickname1 label and a space,
        // so the change outlives the edit screen.
        assertEquals(profile.getString(StringResources.nickname1) + " Annie", nicknameRow(openProfile(me)));
    }

    @Test
    public void backOnAnEditScreenLeftUnboundAsksToLeave() {
        // Opened directly in modify mode for uid 1, with no one signed in and not through a
        // profile.
        Intent intent = new Intent(host, PersonInformation_Edit_Activity.class).putExtra("action", "modify").putExtra("i_select_uid", 1);
        PersonInformation_Edit_Activity edit = Robolectric.buildActivity(PersonInformation_Edit_Activity.class, intent).setup().get();
        edit.getOnBackPressedDispatcher().onBackPressed();
        // Back does not close the screen; it shows the exit confirmation dialog.
        assertEquals(edit.getString(StringResources.str_exit_message_page), lastDialog());
    }
}
