/*
 * setUp saves one sale house through the API, opens the manage screen, and waits until its list
 * has exactly one row. The first test goes from the list to the detail screen to the editor,
 * changes the title, and checks the server's copy. The second reaches the same listing from a
 * marker on the map tab and deletes it through the menu and its confirmation.
 */
package xyz.obviren.renthouse.salehouse.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obviren.renthouse.salehouse.SaleScreens.*;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.auth.TestSignIn;
import app.resources.AppUtils;
import app.resources.IdRes;
import app.resources.StringResources;
import xyz.obviren.renthouse.salehouse.edit.Addnew_or_Modify;
import xyz.obviren.renthouse.salehouse.view.Content_Salehouse;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_Map_Manage_saleTest {
    private MainActivity_Map_Manage_sale manage;

    @Before
    public void setUp() throws Exception {
        start();
        signIn("ann@example.com", "Ann");
        addSaleHouse("Sunny flat");
        manage = Robolectric.buildActivity(MainActivity_Map_Manage_sale.class).setup().get();
        // The list and its adapter exist only after the server replies, so both are checked for
        // null before the row count.
        await(() -> {
            ListView list = manage.findViewById(IdRes.lv_frag1);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
    }

    @After
    public void tearDown() {
        TestSignIn.stopServer();
    }

    @Test
    public void ownerEditsTheirSaleHouseFromTheList() {
        ListView list = manage.findViewById(IdRes.lv_frag1);
        // getView builds row 0 from the adapter instead of relying on a laid-out child view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Content_Salehouse detail = next(manage, Content_Salehouse.class);
        detail.findViewById(IdRes.btn_edit_mode).performClick();

        Addnew_or_Modify editor = next(detail, Addnew_or_Modify.class);
        EditText title = editor.findViewById(IdRes.edt_title);
        assertEquals("Sunny flat", title.getText().toString());
        title.setText("Sunny flat, new kitchen");
        editor.findViewById(IdRes.btn_save_and_return).performClick();
        // Saving is asynchronous, so the test waits until the editor finishes before reading the
        // server's copy.
        await(editor::isFinishing);
        assertEquals("Sunny flat, new kitchen", AppUtils.decodeUrl((String) ((HashMap) mySaleHouses().get(0)).get("title")));
    }

    @Test
    public void ownerDeletesTheirSaleHouseFromTheMap() {
        ((BottomNavigationView) manage.findViewById(IdRes.navigation)).setSelectedItemId(IdRes.navigation_map);
        // The map fragment's first child holds one TextView line for each marker.
        ViewGroup lines = (ViewGroup) ((ViewGroup) manage.findViewById(IdRes.fragment_map)).getChildAt(0);
        View marker = null;
        // The loop keeps the last line whose text contains the title.
        for (int i = 0; i < lines.getChildCount(); i++)
            if (((TextView) lines.getChildAt(i)).getText().toString().contains("Sunny flat"))
                marker = lines.getChildAt(i);
        marker.performClick();

        Content_Salehouse detail = next(manage, Content_Salehouse.class);
        shadowOf(detail).clickMenuItem(IdRes.menu_del);
        // Deleting shows two dialogs: the confirmation answered here, then the success message the
        // next line waits for.
        answerDialog(detail.getString(StringResources.del_confirm), DialogInterface.BUTTON_POSITIVE);
        await(() -> dialogText().equals(detail.getString(StringResources.del_success)));
        assertTrue(mySaleHouses().isEmpty());
    }
}
