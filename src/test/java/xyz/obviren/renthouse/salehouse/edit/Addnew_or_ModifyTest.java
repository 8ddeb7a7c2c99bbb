/*
 * Tests of the sale editor. The first test saves a new sale house, confirms the GPS prompt,
 * long-presses the map in MapSelect, and goes on to the photo slots. The coordinate saved then
 * equals the device's place. The second test cancels the prompt and saves again, and checks that
 * this still leaves one listing. The third checks that a floor above the total is refused with the
 * form's message and that nothing is saved. openEditor fills every field with valid values, so
 * each test only varies the title and floors.
 */
package xyz.obviren.renthouse.salehouse.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xyz.obviren.renthouse.salehouse.SaleScreens.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.auth.TestSignIn;
import app.resources.AppUtils;
import xyz.obviren.renthouse.R;

@RunWith(RobolectricTestRunner.class)
public class Addnew_or_ModifyTest {
    @Before
    public void setUp() throws Exception {
        start();
        signIn("ann@example.com", "Ann");
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    @Test
    public void newSaleHouseIsSavedThenPlacedWhereTheMapIsLongPressed() {
        // The device place differs from PLACE, so the saved coordinates below show that they came
        // from the device.
        placeDevice(25.0478, 121.5170);
        Addnew_or_Modify editor = openEditor("Sunny flat", "3", "12");
        editor.findViewById(R.id.btn_save_and_next_gps).performClick();
        answerDialog(editor.getString(R.string.str_next_add_gps), DialogInterface.BUTTON_POSITIVE);

        MapSelect place = next(editor, MapSelect.class);
        Fragment map = place.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        ((ViewGroup) map.getView()).getChildAt(0).performLongClick();
        place.findViewById(R.id.btn_next).performClick();
        answerDialog(place.getString(R.string.add_image_notify), DialogInterface.BUTTON_POSITIVE);
        next(place, SelectPhoto_Activity_firebase.class);

        HashMap saved = (HashMap) mySaleHouses().get(0);
        // The server returns the title URL-encoded, so it is decoded before comparing.
        assertEquals("Sunny flat", AppUtils.decodeUrl((String) saved.get("title")));
        // The coordinates come back as strings, so they are parsed and compared within 1e-6.
        assertEquals(25.0478, Double.parseDouble((String) saved.get("latitude")), 1e-6);
        assertEquals(121.5170, Double.parseDouble((String) saved.get("longitude")), 1e-6);
    }

    @Test
    public void newSaleHouseSavedAgainAfterItsPromptIsCancelledStaysOneListing() {
        Addnew_or_Modify editor = openEditor("Sunny flat", "3", "12");
        editor.findViewById(R.id.btn_save_and_next_gps).performClick();
        await(() -> dialogText().contains(editor.getString(R.string.str_next_add_gps)));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // cancel() closes the prompt without pressing any button, so neither the map step nor any
        // other choice runs.
        prompt.cancel();
        editor.findViewById(R.id.btn_save_and_next_gps).performClick();
        // The new dialog has to be a different object from the cancelled one, which shows that the
        // second save raised its own prompt.
        await(() -> ShadowDialog.getLatestDialog() != prompt && dialogText().contains(editor.getString(R.string.str_next_add_gps)));
        // One listing after two saves means the second save did not create a new listing.
        assertEquals(1, mySaleHouses().size());
    }

    @Test
    public void floorAboveTheTotalIsRefusedWithTheFormsMessage() {
        Addnew_or_Modify editor = openEditor("Sunny flat", "5", "4");
        editor.findViewById(R.id.btn_save_and_next_gps).performClick();
        // With floor 5 and total 4 the message is the floor label, " 5>", the total label and "4".
        await(() -> dialogText().equals(editor.getString(R.string.floor) + " 5>" + editor.getString(R.string.total_floor) + "4"));
        // The refused form never reached the server, so the user has no sale houses.
        assertTrue(mySaleHouses().isEmpty());
    }

    private Addnew_or_Modify openEditor(String title, String floor, String floorTotal) {
        Addnew_or_Modify editor = Robolectric.buildActivity(Addnew_or_Modify.class,
                new Intent().putExtra("action", "addnew")).setup().get();
        type(editor, R.id.edt_title, title);
        type(editor, R.id.edt_description, "Near the park");
        type(editor, R.id.edt_size, "30.5");
        type(editor, R.id.edt_size_unit, "ping");
        type(editor, R.id.edt_floor, floor);
        type(editor, R.id.edt_floor_total, floorTotal);
        type(editor, R.id.edt_price1, "12000000");
        type(editor, R.id.edt_price_unit, "TWD");
        type(editor, R.id.edt_years, "10");
        type(editor, R.id.edt_bedroom, "3");
        type(editor, R.id.edt_living_room, "1");
        type(editor, R.id.edt_wc, "2");
        type(editor, R.id.edt_kitchen, "1");
        type(editor, R.id.edt_management_fee, "3000");
        return editor;
    }
}
