/*
 * Builds and shows the confirmation dialog that openExternalUrl posts to the UI thread before a
 * URL is handed to another app. The fields are fixed at construction and read later by
 * OpenUrlListener through its owner reference, so the yes button can open the URL or first verify
 * it. Any failure while building is shown as an error dialog.
 */
package app.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class ExternalBrowserDialog implements Runnable {
    final Activity activity;
    final String url;
    final String extraMessage;
    final boolean askExit;
    final boolean verifyUrl;
    final boolean askNo;

    ExternalBrowserDialog(Activity activity, String extraMessage, boolean askExit, String url, boolean verifyUrl, boolean askNo) {
        this.activity = activity;
        this.extraMessage = extraMessage;
        this.askExit = askExit;
        this.url = url;
        this.verifyUrl = verifyUrl;
        this.askNo = askNo;
    }

    @Override
    public void run() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(activity.getString(StringResources.menu_external_browser));

            String message = "(" + activity.getString(StringResources.use_external_browser_warning) + ")";
            // A non-null extra message goes above the bracketed warning, separated by a blank
            // line.
            if (extraMessage != null) message = extraMessage + "\n\n" + message;

            alertDialog.setMessage(message);

            // The exit button cancels the dialog and finishes the activity without opening the
            // URL.
            if (askExit)
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(StringResources.menu_exit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                activity.finish();
                            }
                        });

            // The yes label joins two strings with a comma; clicks go to OpenUrlListener.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    activity.getString(StringResources.str_yes) + "," + activity.getString(StringResources.menu_external_browser),
                    new OpenUrlListener(this));

            // Without askNo there is no explicit no button, so the dialog closes only by back or
            // an outside tap.
            if (askNo) {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringResources.str_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            }

            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showMessage(activity, "error: " + ex.getLocalizedMessage());
        }
    }
}
