// Stand-in for Google's account chooser / consent screen (play-services-auth): a plain screen, built
// in code, where the user types an email and a name. OK replies with them and an id token from
// StandInTokens; Cancel (or Back) replies with a cancelled status.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class StandInSignInActivity extends Activity {
    static final String EXTRA_STATUS = "stand_in_sign_in_status";
    static final String EXTRA_EMAIL = "stand_in_sign_in_email";
    static final String EXTRA_NAME = "stand_in_sign_in_name";
    static final String EXTRA_TOKEN = "stand_in_sign_in_token";
    /** Google Sign-In's status code for a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED));
        final EditText email = new EditText(this);
        email.setHint("email");
        email.setSingleLine(true);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText name = new EditText(this);
        name.setHint("name");
        name.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            // Any text is taken, even an empty or malformed email, where Google's chooser returns
            // only real accounts.
            String e = email.getText().toString().trim();
            String n = name.getText().toString().trim();
            // The token is made here from the typed text rather than issued by Google, so it is
            // not a real Google id token.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_STATUS, 0).putExtra(EXTRA_EMAIL, e)
                    .putExtra(EXTRA_NAME, n).putExtra(EXTRA_TOKEN, StandInTokens.make(e, n)));
            finish();
        });
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(email);
        root.addView(name);
        root.addView(ok);
        root.addView(cancel);
        setContentView(root);
    }
}
