/*
 * Screen that, when created, binds its layout, registers itself as the click listener on six
 * buttons, and copies the signed-in Firebase user into the static AuthSession fields so other code
 * can read who is logged in. The up arrow and the menu's back item both close it.
 */
package xyz.obviren.renthouse.chatroom;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.AppUtils;
import app.resources.AuthSession;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class SelectChatroomTestActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView infoView;
    /**
     * Six slots, one per button id looked up in onCreate; the listener loop walks buttons.length,
     * so every slot must hold a view found in the layout or setOnClickListener would be called on
     * null.
     */
    private Button[] buttons = new Button[6];

    private FirebaseAuth auth;
    /**
     * Set by loadCurrentUser; null while nobody is signed in.
     */
    private FirebaseUser user;

    /**
     * Resets AuthSession to an anonymous state first, then overwrites loginType, userEmail, userId
     * and userPhoto from the signed-in Firebase user. With no user, only a message is shown and the
     * anonymous defaults remain.
     */
    private void loadCurrentUser() {
        AuthSession.loginType = "anonymous";
        AuthSession.userEmail = null;
        AuthSession.userId = null;
        AuthSession.userPhoto = null;
        auth = FirebaseAuth.getInstance();
        if (auth != null) {
            user = auth.getCurrentUser();
            if (user == null) {
                AppUtils.showMessage(SelectChatroomTestActivity.this, "bypass! Not signed in, launch the Sign In activity.");
            } else {
                // The app signs in to Firebase only with a Google credential.
                AuthSession.loginType = GoogleAuthProvider.PROVIDER_ID;
                AuthSession.userEmail = user.getEmail();
                AuthSession.userId = user.getUid();
                // getPhotoUrl can return null when the account has no profile photo, so toString
                // is only called after this check.
                if (user.getPhotoUrl() != null)
                    AuthSession.userPhoto = user.getPhotoUrl().toString();
                else
                    AuthSession.userPhoto = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(LayoutRes.activity_chatroom_select_test);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is absent under a no-action-bar theme; when present, its up arrow arrives
        // as android.R.id.home in onOptionsItemSelected.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        buttons[0] = findViewById(IdRes.button1);
        buttons[1] = findViewById(IdRes.button2);
        buttons[2] = findViewById(IdRes.button3);
        buttons[3] = findViewById(IdRes.button4);
        buttons[4] = findViewById(IdRes.button5);
        buttons[5] = findViewById(IdRes.button6);

        for (int i = 0; i < buttons.length; i++) buttons[i].setOnClickListener(this);

        infoView = findViewById(IdRes.tv_info);

        // Runs on each creation, including recreation after a configuration change, so AuthSession
        // is reset and re-read each time.
        loadCurrentUser();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.menu_chatroom_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home || id == IdRes.menu_back) {
            // Closing does not mark the item as handled here; it still passes to super below.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
