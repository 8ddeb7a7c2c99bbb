/*
 * Handles the yes button of ExternalBrowserDialog: unless the activity is finishing, it opens the
 * owner's URL with a VIEW intent, either at once or, when verifyUrl is set, after verifyUrlThen
 * confirms the URL answers. Errors such as no app handling the intent are shown as an error
 * dialog.
 */
package app.resources;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlListener implements DialogInterface.OnClickListener {
    final ExternalBrowserDialog owner;

    OpenUrlListener(ExternalBrowserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (!owner.activity.isFinishing()) {
                if (owner.verifyUrl) {
                    AppUtils.verifyUrlThen(owner.activity, owner.url, new OpenUrlCallable(this));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.url));
                    owner.activity.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showMessage(owner.activity, "error: " + ex.getLocalizedMessage());
        }
    }
}
