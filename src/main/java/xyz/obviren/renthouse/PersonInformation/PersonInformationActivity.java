/*
 * Shows one user's profile read-only, chosen by the "i_select_uid" intent extra. On each start the
 * activity either redraws from the cached userData map or, when there is none, requests the user's
 * data; the reply reaches MessageHandler, which copies the parsed JSON into userData and calls
 * showProfile. showProfile fills a list of labeled fields in a fixed order, sets the email and
 * phone lines, loads the photo and refreshes the menu. The edit menu item appears only when the
 * shown uid is the signed-in user's own. Opening the editor and stopping the activity both drop
 * userData, so the next start fetches fresh data.
 */
package xyz.obviren.renthouse.PersonInformation;

import com.bumptech.glide.request.RequestOptions;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import app.auth.GoogleSignInHelper;

import app.house.AppRequests;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.web.JsonParsers;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class PersonInformationActivity extends AppCompatActivity
{

    /**
     * PROFILE_KEYS and PROFILE_RES_IDS are parallel arrays: the key at index i takes its label
     * from the string at index i, and that index is also the row position in the list. A new key
     * needs a label at the same index, or the lookup in showProfile goes past the end of
     * PROFILE_RES_IDS.
     */
    private static final String[] PROFILE_KEYS = {"no", "nickname", "sex", "line", "comment", "contact_method"};

    private static final int[] PROFILE_RES_IDS =
            {
             StringResources.uid1,
             StringResources.nickname1,
             StringResources.sex1,
             StringResources.lineid1,
             StringResources.description1,
             StringResources.contact_information1
            };
    /**
     * List form of PROFILE_KEYS, used for contains and indexOf lookups on reply keys.
     */
    private static final ArrayList PROFILE_KEY_LIST = new ArrayList(Arrays.asList(PROFILE_KEYS));

    private ListView listView;
    private final MessageHandler handler = new MessageHandler();
    /**
     * Stays -1 when the extra is missing; onCreate finishes the activity for any value of 0 or
     * less.
     */
    private int uid = -1;
    /**
     * Cached parsed reply; null means onStart must request the data again.
     */
    private HashMap userData = null;

    private class MessageHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (PersonInformationActivity.this == null || PersonInformationActivity.this.isFinishing())
            {
                return;
            }
            String strResult;
            switch (msg.what)
            {
                case 16778240: // profile data reply
                    if (msg.obj != null)
                    {
                        strResult = (String) msg.obj;
                        if (strResult != null && !strResult.isEmpty())
                        {
                            HashMap map = JsonParsers.parseMap(strResult);
                            if (map != null)
                            {
                                if (map.get("result") != null && ((String) map.get("result")).equals("true"))
                                {
                                    // For the signed-in user's own profile,
                                    // AuthSession.setUserInfo must also accept the reply before it
                                    // is shown; for any other uid the || short-circuits and the
                                    // reply is shown directly.
                                    if (AuthSession.getUserNo() != uid || AuthSession.setUserInfo(map))
                                    {
                                        // A fresh map holds its own entries, so clearing userData
                                        // later leaves the parsed map alone.
                                        userData = new HashMap();
                                        userData.putAll(map);

                                        showProfile();
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 152043537: // text message to show
                    if (msg.obj != null)
                    {
                        AppUtils.showMessage(PersonInformationActivity.this, (String) msg.obj);
                    }

                    break;

                default:

                    // Any other code goes to the default Handler behavior.
                    super.handleMessage(msg);
            }
        }
    }

    private synchronized void loadProfile()
    {
        // The handler is passed along so the reply is dispatched to MessageHandler.
        AppRequests.getUserData(this, handler, uid);
    }

    private void showProfile()
    {
        if (userData == null)
        {
            AppUtils.showShortToast(this, "error. no data.");
            return;
        }

        // Rows start as the bare key names, so a key absent from the reply shows as its raw name;
        // if the reply lacks "line", row 3 reads "line".
        ArrayList<String> profileList = new ArrayList<>(Arrays.asList(PROFILE_KEYS));
        Set<Map.Entry> setEntries = userData.entrySet();
        int nIndex = 0;
        ArrayList keyList = PersonInformationActivity.PROFILE_KEY_LIST;
        for (Map.Entry entry : setEntries)
        {
            if (!keyList.contains(entry.getKey()))
            {
                continue;
            }

            // Example: the key "sex" gives index 2, so row 2 becomes the sex1 label plus " " plus
            // the value.
            nIndex = keyList.indexOf(entry.getKey());
            String msg = getString(PersonInformationActivity.PROFILE_RES_IDS[nIndex]) + " ";

            // A null value, or the literal text "null", leaves only the label and its trailing
            // space.
            if (entry.getValue() != null && !entry.getValue().equals("null"))
            {
                msg += entry.getValue();
            }

            profileList.set(nIndex, msg);
        }

        TextView tvEmail = findViewById(IdRes.tv_email);
        // Shows "-" when the email is missing or empty; the value is cast to String.
        if (userData.get("email") != null && !((String) userData.get("email")).isEmpty())
        {
            tvEmail.setText(getString(StringResources.str_email) + ": " + (String) userData.get("email"));
        }
        else
        {
            tvEmail.setText(getString(StringResources.str_email) + ": -");
        }

        TextView tvTel = findViewById(IdRes.tv_tel);
        if (userData.get("tel") != null && !((String) userData.get("tel")).isEmpty())
        {
            tvTel.setText(getString(StringResources.str_tel) + ": " + (String) userData.get("tel"));
        }
        else
        {
            tvTel.setText(getString(StringResources.str_tel) + ": -");
        }

        // A new adapter is built on every call, so repeated calls replace the list contents rather
        // than appending to them.
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, profileList);
        listView = findViewById(IdRes.lv1);
        if (listView != null)
        {
            listView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();

        loadPhoto();

        // Refreshes the menu so the edit item's visibility matches the loaded uid.
        invalidateOptionsMenu();
    }

    private void loadPhoto()
    {
        ImageView imageView = findViewById(IdRes.iv1);

        // The image is hidden when there is no valid uid or no non-blank photo value.
        if (uid <= 0)
        {
            imageView.setVisibility(View.GONE);
        }
        else
        {
            if (userData.get("photo") != null && !((String) userData.get("photo")).trim().isEmpty())
            {
                String strPhoto = (String) userData.get("photo");

                RequestBuilder requestBuilder = Glide.with(this)
                        .load(strPhoto)
                        .error(android.R.drawable.ic_dialog_alert);

                // Center-crops the image and then rounds its corners with a radius of 16; if
                // loading fails, the platform alert icon is shown instead.
                requestBuilder.apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.MultiTransformation<android.graphics.Bitmap>(new CenterCrop(), new RoundedCorners(16)))).into(imageView);
            }
            else
            {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private void updateTitle()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Uses the personal-information title when viewing one's own profile and the landlord
            // title otherwise, each followed by a space.
            actionBar.setTitle((uid == AuthSession.getUserNo()) ? (getString(StringResources.item_person_information) + " ") : getString(StringResources.landlord) + " ");
        }

        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_person_information);

        // These checks return before the extras are read, and a dialog is shown instead.
        if (!AppUtils.isNetworkConnected(this))
        {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.no_internet_connection));
            return;
        }
        if (!AuthSession.signedIn || FirebaseAuth.getInstance() == null || FirebaseAuth.getInstance().getCurrentUser() == null)
        {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
            return;
        }

        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            this.uid = extras.getInt("i_select_uid", -1);

        }

        // A missing or non-positive id closes the screen at once.
        if (uid <= 0)
        {
            finish();
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuRes.menu_person_information, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == IdRes.menu_edit)
        {
            // This repeats the check in onPrepareOptionsMenu, so only the signed-in owner can open
            // the editor.
            if (AuthSession.signedIn && AuthSession.getUserNo() == uid)
            {
                Intent intent = new Intent();
                intent.setClass(this, PersonInformation_Edit_Activity.class);

                intent.putExtra("action", "modify");
                intent.putExtra("i_select_uid", uid);

                startActivity(intent);

                // Dropping the cache makes onStart refetch when this screen returns, so edits made
                // in the editor show up.
                if (userData != null)
                {
                    userData.clear();
                    userData = null;
                }
            }
        }
        else if (itemId == android.R.id.home || itemId == IdRes.menu_exit)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (AuthSession.signedIn)
        {
            MenuItem item = menu.findItem(IdRes.menu_edit);

            // Visible only for one's own profile; when nobody is signed in, the item keeps the
            // visibility set by the menu resource.
            if (AuthSession.getUserNo() == uid)
            {
                item.setVisible(true);
            }
            else
            {
                item.setVisible(false);
            }
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (!AuthSession.signedIn)
        {
            // The dialog's only button finishes the activity; until it is pressed, updateTitle and
            // keepAlive below still run.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(StringResources.str_no_login));
            builder.setNeutralButton(StringResources.str_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            builder.create().show();
        }

        updateTitle();

        // The handler is passed so any messages keepAlive posts go through MessageHandler.
        GoogleSignInHelper.keepAlive(this, handler);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (userData == null)
        {
            loadProfile();
        }
        else
        {
            showProfile();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Clearing the cache on every stop makes each return to the foreground reload the profile.
        if (userData != null)
        {
            userData.clear();
            userData = null;
        }
    }
}
