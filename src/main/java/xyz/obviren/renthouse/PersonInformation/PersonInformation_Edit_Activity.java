/*
 * Edit form for the signed-in user's own profile. onCreate checks the network and sign-in, and
 * that the "i_select_uid" extra matches the session user under the "modify" action; it then binds
 * the views and calls fillForm, which copies AuthSession's cached user info into the inputs or
 * fetches it first. submit reads and validates the inputs, then sends them through
 * AppRequests.setUserData. SaveHandler receives both the fetch and the save replies: it closes the
 * shared progress dialog, re-enables the save button and reports the outcome. One ProgressDialog
 * field is shared by showProgressDialog, dismissProgress and onStop.
 */
package xyz.obviren.renthouse.PersonInformation;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import app.auth.GoogleSignInHelper;

import app.house.AppRequests;

import app.web.JsonParsers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

public class PersonInformation_Edit_Activity extends AppCompatActivity
{
    /**
     * Becomes "modify" when the extras lack "action"; it stays "" when there are no extras at all,
     * which sends onCreate to its error dialog.
     */
    private String action = "";

    private int uid = -1;
    /**
     * These start as null. fillForm leaves empty any input whose field the session never supplied.
     */
    private String nickname, sex, tel, email, lineId, comment, contactMethod;
    private ProgressDialog progressDialog;
    private EditText nicknameInput, sexInput, telInput, emailInput, lineInput, commentInput, contactInput;
    private TextView uidView;
    private Button saveButton;

    /**
     * A single handler serves both the profile fetch and the save, and msg.what tells the two
     * replies apart.
     */
    private SaveHandler handler = new SaveHandler();

    private class SaveHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Replies that arrive after the activity is finishing are logged and ignored, so no
            // views are touched.
            if (PersonInformation_Edit_Activity.this == null || PersonInformation_Edit_Activity.this.isFinishing())
            {
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }
            String strResult;
            switch (msg.what)
            {
                case 16778240: // profile data reply
                    dismissProgress();
                    // The button is re-enabled after a fetch too, not only after a save.
                    saveButton.setEnabled(true);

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
                                    // The form is refilled only when the session accepts the data;
                                    // fillForm then reads from AuthSession rather than from this
                                    // map.
                                    if (AuthSession.setUserInfo(map))
                                    {
                                        fillForm();
                                    }
                                    // These returns skip the generic "false." message, which is
                                    // shown for a null or empty reply, an unparsable one, or a
                                    // failed result with no "msg".
                                    return;
                                }
                                else if (map.get("msg") != null)
                                {
                                    AppUtils.showMessage(PersonInformation_Edit_Activity.this, "error.\n" + (String) map.get("msg"));
                                    return;
                                }
                            }
                        }
                    }
                    AppUtils.showMessage(PersonInformation_Edit_Activity.this, "false.");

                    break;

                case 16778241: // save reply
                    dismissProgress();
                    saveButton.setEnabled(true);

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
                                    AppUtils.showOptionsDialog(PersonInformation_Edit_Activity.this, false, true,"save ok.");
                                    return;
                                }
                                else if (map.get("msg") != null)
                                {
                                    AppUtils.showMessage(PersonInformation_Edit_Activity.this, "error: " + (String) map.get("msg"));
                                    return;
                                }
                            }
                        }
                    }
                    // Reached for a null, empty or unparsable reply, or a failed result with no
                    // "msg".
                    AppUtils.showMessage(PersonInformation_Edit_Activity.this, "error.");

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Must run before fillForm or submit, because both use these fields; onCreate calls it only on
     * the valid modify path.
     */
    private void bindViews()
    {
        saveButton = findViewById(IdRes.edt_save);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submit();
            }
        });

        uidView = findViewById(IdRes.tv_uid);
        nicknameInput = findViewById(IdRes.edt_nickname);
        sexInput = findViewById(IdRes.edt_sex);
        telInput = findViewById(IdRes.edt_tel);
        emailInput = findViewById(IdRes.edt_email);
        lineInput = findViewById(IdRes.edt_lineid);
        commentInput = findViewById(IdRes.edt_comment);
        contactInput = findViewById(IdRes.edt_contact_method);
    }

    /**
     * Setting the field to null makes a second call do nothing; an exception from dismiss is
     * printed and swallowed.
     */
    private synchronized void dismissProgress()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private synchronized void fetchProfile()
    {
        // Without a network, no dialog is shown and no request is sent.
        if (!AppUtils.isNetworkConnected(this))
        {
            AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
            return;
        }

        // The profile-reply branch of SaveHandler closes this dialog.
        showProgressDialog();

        AppRequests.getUserData(this, handler, uid);
    }

    private synchronized void submit()
    {
        // The checks run in order (network, sign-in, then each field), and the first failure shows
        // a message and stops.
        if (!AppUtils.isNetworkConnected(this))
        {
            AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
            return;
        }

        if (AuthSession.signedIn == false || FirebaseAuth.getInstance().getCurrentUser() == null)
        {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
            return;
        }

        nickname = nicknameInput.getText().toString();
        sex = sexInput.getText().toString();
        tel = telInput.getText().toString();
        email = emailInput.getText().toString();
        lineId = lineInput.getText().toString();
        comment = commentInput.getText().toString();
        contactMethod = contactInput.getText().toString();

        if (nickname == null || nickname.trim().isEmpty())
        {
            AppUtils.showMessage(this, "value check error at nickname=" + nickname);
            return;
        }

        // Accepts exactly one letter, M or F, in either case: "m" passes, while "Male" fails and
        // so does " M", because equalsIgnoreCase does not trim.
        if (sex == null || sex.trim().isEmpty() || !(sex.equalsIgnoreCase("M") || sex.equalsIgnoreCase("F")))
        {
            AppUtils.showMessage(this, "value check error at sex=" + sex + ", Only M or F.");
            return;
        }

        // The email is checked only after the phone passes; it only has to contain "@", so "a@b"
        // is accepted. Line id, comment and contact method are not checked and may be empty.
        if (tel == null || tel.trim().isEmpty())
        {
            AppUtils.showMessage(this, "value check error at tel=" + tel);
            return;
        }
        else if (email == null || email.trim().isEmpty() || !email.contains("@"))
        {
            AppUtils.showMessage(this, "value check error at email=" + email);
            return;
        }

        showProgressDialog();

        // The button stays disabled until the save reply (or a request that could not be sent)
        // re-enables it, which blocks a second submit while one is pending.
        saveButton.setEnabled(false);

        if (!AppRequests.setUserData(this, handler, uid, nickname, sex, tel, email, lineId, comment, contactMethod))
        {
            // No reply will come to close the dialog or re-enable the button.
            dismissProgress();
            saveButton.setEnabled(true);
            return;
        }
    }

    private void fillForm()
    {
        // With no cached info, a fetch starts; the profile reply calls fillForm again once
        // setUserInfo accepts the data.
        if (AuthSession.getUserInfo() == null)
        {
            fetchProfile();
            return;
        }

        // The session's "no" value is expected to be a String and is compared as text: uid 42
        // matches "42". When it does not match, no field is loaded from the session.
        if (uid > 0 && ((String) AuthSession.getUserInfo().get("no")).equals("" + uid))
        {
            if (AuthSession.getUserInfo().get("nickname") != null)
            {
                // Each field is replaced only when the session has a value for it; otherwise it
                // keeps what it held before.
                nickname = (String) AuthSession.getUserInfo().get("nickname");
            }
            if (AuthSession.getUserInfo().get("sex") != null)
            {
                sex = (String) AuthSession.getUserInfo().get("sex");
            }
            if (AuthSession.getUserInfo().get("tel") != null)
            {
                tel = (String) AuthSession.getUserInfo().get("tel");
            }
            if (AuthSession.getUserInfo().get("email") != null)
            {
                email = (String) AuthSession.getUserInfo().get("email");
            }
            if (AuthSession.getUserInfo().get("line") != null)
            {
                lineId = (String) AuthSession.getUserInfo().get("line");
            }
            if (AuthSession.getUserInfo().get("comment") != null)
            {
                comment = (String) AuthSession.getUserInfo().get("comment");
            }
            if (AuthSession.getUserInfo().get("contact_method") != null)
            {
                contactMethod = (String) AuthSession.getUserInfo().get("contact_method");
            }
        }

        uidView.setText("" + uid);
        // A field that is still null shows as an empty input.
        nicknameInput.setText(nickname == null ? "" : nickname);
        sexInput.setText(sex == null ? "" : sex);
        telInput.setText(tel == null ? "" : tel);
        emailInput.setText(email == null ? "" : email);
        lineInput.setText(lineId == null ? "" : lineId);
        commentInput.setText(comment == null ? "" : comment);
        contactInput.setText(contactMethod == null ? "" : contactMethod);

    }

    private synchronized void showProgressDialog()
    {
        // Any earlier dialog is closed first, so the field refers to at most one open dialog.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until a reply, a failed send or onStop
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(StringResources.please_wait));
        progressDialog.isIndeterminate();
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_personinformation_edit);

        // Back does not finish the activity directly: it re-enables save, sets RESULT_OK and shows
        // an exit dialog that takes over from there.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                // The null check is needed because the early returns below can leave the views
                // unbound.
                if (saveButton != null) PersonInformation_Edit_Activity.this.saveButton.setEnabled(true);
                PersonInformation_Edit_Activity.this.setResult(RESULT_OK);
                AppUtils.showOptionsDialog(PersonInformation_Edit_Activity.this, true, true, getString(StringResources.str_exit_message_page));
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        if (!AppUtils.isNetworkConnected(this))
        {
            AppUtils.showDialog(this, false, false, true, getString(StringResources.no_internet_connection));
            return;
        }
        if (AuthSession.signedIn == false || FirebaseAuth.getInstance().getCurrentUser() == null)
        {
            AppUtils.showOptionsDialog(this, false, true, "you are not consultant.");
            return;
        }

        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            this.action = extras.getString("action", "modify");
            this.uid = extras.getInt("i_select_uid", -1);

        }

        // Only the "modify" action with a positive uid builds the form; anything else shows the
        // error dialog.
        if (uid > 0 && this.action.equals("modify"))
        {
            // Editing a uid other than the signed-in user's is refused.
            if (AuthSession.getUserNo() != uid)
            {
                AppUtils.showOptionsDialog(PersonInformation_Edit_Activity.this, false, true, getString(StringResources.str_error) + " dismatch.");
                return;
            }

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getString(StringResources.str_edit));
            }

            bindViews();

            fillForm();
        }
        else
        {
            AppUtils.showOptionsDialog(PersonInformation_Edit_Activity.this, false, true, getString(StringResources.str_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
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
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The handler is passed so any messages keepAlive posts go through SaveHandler.
        GoogleSignInHelper.keepAlive(this, handler);
    }

    @Override
    protected void onStop()
    {

        super.onStop();

        // Closes any open dialog when the screen stops; a reply arriving later finds the field
        // null and skips the dismiss.
        dismissProgress();
    }
}
