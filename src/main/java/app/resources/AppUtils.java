/*
 * Static helpers shared by the app's screens: orientation and connectivity checks, URL rewriting
 * and encoding, whole-dollar currency text, reads and writes to one private preferences file, and
 * dialogs, toasts and snackbars. Each dialog, toast and snackbar helper returns early for a null
 * or finishing activity and then posts its work with runOnUiThread, so it may be called from
 * worker threads such as the one verifyUrlThen starts. openExternalUrl hands off to
 * ExternalBrowserDialog, whose yes button can come back through verifyUrlThen before a URL is
 * opened. getAppVersion and showAboutDialog are instance methods, so they need an AppUtils object.
 */
package app.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.util.Linkify;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

public class AppUtils {

    /**
     * Compares the current resource configuration, so landscape, square or undefined orientations
     * all count as not portrait.
     */
    public static boolean isPortrait(Activity activity) {
        if (activity == null || activity.isFinishing())
            return true; // default

        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // Verifies the URL before running a callable background action
    public static void verifyUrlThen(final Activity activity, final String url, final Callable callback) {
        // A blank URL silently does nothing and the caller gets no message; the URL must not be
        // null, since trim is called on it.
        if (url.trim().isEmpty()) return;

        // Checked on the calling thread before any thread is started, so nothing is started while
        // offline.
        if (!isNetworkConnected(activity)) {
            showMessage(activity, activity.getString(StringResources.no_internet_connection));
            return;
        }

        (new Thread() {
            @Override
            public void run() {
                try {
                    // The request runs on a new thread because network I/O is not allowed on the
                    // Android main thread; only the status code is read, then the connection is
                    // dropped.
                    HttpURLConnection urlc = (HttpURLConnection) (new URL(url).openConnection());
                    int replyCode = urlc.getResponseCode();
                    urlc.disconnect();

                    // Any 2xx or 3xx code counts as reachable: 200 or 301 runs the callback, while
                    // 404 shows "fail: 404". The callback runs on this worker thread, not the UI
                    // thread.
                    if (replyCode >= 200 && replyCode < 400) {
                        callback.call();
                    } else {
                        showMessage(activity, "fail: " + replyCode);
                    }
                } catch (Exception ex) {
                    // Malformed URLs, I/O failures and exceptions thrown by the callback itself
                    // all end here and are shown as an error dialog.
                    ex.printStackTrace();
                    showMessage(activity, "error: " + ex.getLocalizedMessage());
                }
            }
        }).start();
    }

    public static String toHttps(String url) {
        if (url == null || url.trim().isEmpty()) return null;

        if (url.toLowerCase().startsWith("http:")) {
            return "https:" + url.substring("http:".length());
        }

        return url;
    }

    /**
     * Null becomes an empty string. Decoding is form-style, so "a+b%21" gives "a b!". UTF-8 is a
     * charset every Java runtime must support, so the catch is not expected to run.
     */
    public static String decodeUrl(String url) {
        try {
            if (url == null) url = "";
            else url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        return url;
    }

    /**
     * Counterpart of decodeUrl: null gives an empty string and a space becomes "+". Characters
     * such as "/" and ":" are escaped as well, so the result suits a single query value rather
     * than a whole URL.
     */
    public static String encodeUrl(String url) {
        try {
            if (url == null) url = "";
            else url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        return url;
    }

    /**
     * Formats as US dollars with no cents. The amount is cast to long first, which drops the
     * fraction toward zero: 1234.99 gives "$1,234", not "$1,235".
     */
    public static String formatCurrency(double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);

        return format.format((long) amount);
    }

    /**
     * True if any network the manager lists is in the CONNECTED state; a null context, a missing
     * service or no connected entry gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return false;

        // getAllNetworkInfo is deprecated on newer API levels, hence the suppression.
        @SuppressWarnings("deprecation")
        NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();

        for (int i = 0; i < netInfo.length; i++) {
            if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        }

        return false;
    }

    /**
     * Reads the same private preferences file that the put methods write. Returns null, not
     * defaultValue, when the activity is null.
     */
    public static String getPrefString(Activity activity, String prefStringName, String defaultValue) {
        if (activity == null) return null;

        SharedPreferences prefs = activity.getSharedPreferences("pref_RentHouse", Context.MODE_PRIVATE);

        return prefs.getString(prefStringName, defaultValue);
    }

    public static int getPrefInt(Activity activity, String prefIntName, int defaultValue) {
        // A null activity yields -1 rather than defaultValue, so callers cannot tell it apart from
        // a stored -1.
        if (activity == null) return -1;

        SharedPreferences prefs = activity.getSharedPreferences("pref_RentHouse", Context.MODE_PRIVATE);

        return prefs.getInt(prefIntName, defaultValue);
    }

    public static void putPrefInt(Activity activity, String prefIntName, int prefIntValue) {
        if (activity == null) return;

        SharedPreferences prefs = activity.getSharedPreferences("pref_RentHouse", Context.MODE_PRIVATE);
        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefIntName, prefIntValue);

        // commit writes synchronously and blocks until the file is saved, so the value is stored
        // when this returns; its success flag is not checked.
        editor.commit();
    }

    public static void putPrefString(Activity activity, String prefStringName, String prefStringValue) {
        // Unlike putPrefInt, this also skips the write while the activity is finishing.
        if (activity == null || activity.isFinishing()) return;

        SharedPreferences prefs = activity.getSharedPreferences("pref_RentHouse", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefStringName, prefStringValue);

        editor.commit();
    }

    /**
     * Only a null spinner or a negative position is refused with false; the upper bound is left to
     * the spinner.
     */
    public static boolean setSpinnerSelection(Spinner spinner, int position) {
        if (spinner == null || position < 0) return false;

        spinner.setSelection(position);
        return true;
    }

    /**
     * Passes killProcess as false, so the extra button, labeled back when showExit is set, only
     * finishes the activity.
     */
    public static void showOptionsDialog(Activity activity, boolean showOK, boolean showExit, String message) {
        showDialog(activity, showOK, false, showExit, message);
    }

    /**
     * Passes showExit as false, so the extra button, when present, is labeled exit.
     */
    public static void showExitDialog(Activity activity, boolean showOK, boolean killProcess, String message) {
        showDialog(activity, showOK, killProcess, false, message);
    }

    /**
     * OK is set as the negative button with no listener, so it just closes the dialog. A second
     * button appears when killProcess or showExit is set; tapping it finishes the activity and,
     * only with killProcess, ends this app's process too. With all three flags false the dialog
     * has no buttons.
     */
    public static void showDialog(final Activity activity, final boolean showOK, final boolean killProcess,
                                  final boolean showExit, final String message) {
        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Checked again because the activity may have begun finishing between the post and
                // this run.
                if (activity.isFinishing()) return;

                AlertDialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage(message);

                if (showOK)
                    builder.setNegativeButton(StringResources.str_ok, null);

                if (killProcess || showExit) {
                    builder.setPositiveButton(showExit ? StringResources.str_back : StringResources.menu_exit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (!activity.isFinishing()) {
                                        activity.finish();
                                        // finish is called first; killProcess then ends the
                                        // process at once, so nothing after it runs.
                                        if (killProcess)
                                            Process.killProcess(Process.myPid());
                                    }
                                }
                            });
                }

                dialog = builder.create();
                dialog.show();
            }
        });
    }

    public static void showMessage(Activity activity, String message) {
        // Untitled form; it may be called from any thread because showTitledMessage posts to the
        // UI thread.
        showTitledMessage(activity, null, message);
    }

    public static void showTitledMessage(final Activity activity, final String title, final String message) {
        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing()) return;

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                // A null or empty title leaves the dialog untitled, while a title of only spaces
                // is trimmed and set as an empty title.
                if (title != null && !title.isEmpty())
                    alertDialog.setTitle(title.trim());

                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(StringResources.str_ok, null);
                alertDialog.create().show();
            }
        });
    }

    public static void showSnackbar(final Activity activity, final String message, final RelativeLayout container) {
        // Blank or null messages are dropped before posting. A null container falls back to a
        // short Toast, since a Snackbar needs a view to attach to.
        if (activity == null || activity.isFinishing() || message == null || message.trim().isEmpty())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (container == null) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    return;
                }

                Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToast(Activity activity, String message) {
        showToast(activity, false, message);
    }

    public static void showToast(final Activity activity, final boolean longToast, final String message) {
        // Blank or null messages are dropped before posting; errors while showing the toast are
        // only logged.
        if (activity == null || activity.isFinishing() || message == null || message.trim().isEmpty())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing()) return;

                try {
                    if (message != null)
                        Toast.makeText(activity, message,
                                longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void openExternalUrl(Activity activity, String url, String extraMessage, boolean askNo,
                                       boolean askExit, boolean verifyExist) {
        // URLs of three characters or fewer are ignored, and offline use shows a message instead
        // of the dialog. The flags go to ExternalBrowserDialog, whose constructor takes them in a
        // different order, so match them by name when editing.
        if (activity == null || activity.isFinishing() || url == null || url.length() <= 3)
            return;

        if (!isNetworkConnected(activity)) {
            showMessage(activity, activity.getString(StringResources.no_internet_connection));
            return;
        }

        activity.runOnUiThread(new ExternalBrowserDialog(activity, extraMessage, askExit, url, verifyExist, askNo));
    }

    /**
     * Falls back to "0.0" when the package lookup fails; if the package declares no versionName,
     * null is returned instead.
     */
    public String getAppVersion(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo pInfo;
        String version = "0.0";

        try {
            pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (NameNotFoundException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        }

        return version;
    }

    public void showAboutDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        String aboutContent = "v" + getAppVersion(activity) + "\n" + activity.getString(StringResources.app_name) + ".\n" +
                activity.getString(StringResources.about_rent_app_desc1) + "\n\n" +
                activity.getString(StringResources.about_rent_app_desc2) + "\n\n" +
                activity.getString(StringResources.author_copyright) + "\n" +
                activity.getString(StringResources.email) + "\n\n" + activity.getString(StringResources.ad_desc) + "\n";

        final TextView textView = new TextView(activity);
        textView.setPadding(50, 50, 50, 50);
        textView.setTypeface(null, Typeface.BOLD);
        // Email addresses in the text become tappable links.
        textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        textView.setText(aboutContent);
        // The single-argument setTextAppearance requires API level 23.
        textView.setTextAppearance(android.R.style.TextAppearance_Medium);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setTitle(StringResources.menu_about)
                        .setIcon(MipmapRes.ic_launcher).setView(textView)
                        .setPositiveButton(StringResources.str_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }
}
