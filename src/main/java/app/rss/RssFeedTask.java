/*
 * Background task that builds a news-search RSS URL from a query and the default locale, loads it
 * with RSSReader through the caller's Handler, and reports failures as Messages. doInBackground
 * calls loadFeed, which checks the query and mode before fetchFeed runs. onPostExecute calls
 * finishLoad, which sends a message with mode in arg1 when loadFeed returned false, then closes
 * any reader left open. fetchFeed keeps the reader in a field so that finishLoad can close it.
 */
package app.rss;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

import org.mcsoxford.rss.RSSReader;

public class RssFeedTask extends AsyncTask {
    private static int maxItems = 30;

    private Handler handler = null;

    private String query = null;
    private String feedUrl = null;
    private int mode = 0;

    private RSSReader reader = null;


    // Constructor.
    public RssFeedTask(Handler outsideHandler, String query, int mode) {
        this.handler = outsideHandler;
        this.query = query;
        this.mode = mode;
    }


    private void fetchFeed(String searchKeyword, String countryCode, final int mode) {
        // A null URL means the keyword was null or blank, so nothing is loaded and no message is
        // sent.
        feedUrl = buildSearchUrl(searchKeyword, countryCode);
        if (feedUrl == null)
            return;

        try {
            reader = new RSSReader();
            boolean newsLoaded = reader.load(handler, feedUrl, mode);
            // A false load result returns quietly and leaves the reader in the field for
            // finishLoad to close.
            if (!newsLoaded)
                return;
        }
        catch (Exception e) {
            if (handler != null) {
                Message m = new Message();
                m.what = 152043537;
                // obj holds the keyword in parentheses, followed by the trimmed localized message,
                // or by the exception itself when that message is null.
                m.obj = "(" + searchKeyword + ")" + (e.getLocalizedMessage() == null ? e : e.getLocalizedMessage().trim());
                handler.sendMessage(m);
            }

            if (reader != null) {
                reader.close();
                reader = null;
            }

            e.printStackTrace();
        }
    }


    private static String buildSearchUrl(String keyword, String country) {
        if (keyword == null)
            return null;

        keyword = keyword.trim();
        if (keyword.isEmpty())
            return null;

        // Only spaces are replaced, so "new york" becomes "new+york".
        String queryStr = keyword.replaceAll(" ", "+");

        // The locale country picks the host suffix: US gives .com, JP gives .co.jp because it is
        // in the .co list below, and FR gives .com.fr.
        String cty = Locale.getDefault().getCountry();

        String foreignBase = "." + cty.toLowerCase();
        if (foreignBase.equals(".us"))
            foreignBase = "";

        String regionalCandidate = ".com";
        if (!foreignBase.isEmpty()) {
            if (foreignBase.equalsIgnoreCase(".jp") || foreignBase.equalsIgnoreCase(".kr") || foreignBase.equalsIgnoreCase(".nz")
                    || foreignBase.equalsIgnoreCase(".uz") || foreignBase.equalsIgnoreCase(".id") || foreignBase.equalsIgnoreCase(".uk") || foreignBase.equalsIgnoreCase(".th") || foreignBase.equalsIgnoreCase(".in") || foreignBase.equalsIgnoreCase(".za") || foreignBase.equalsIgnoreCase(".il") || foreignBase.equalsIgnoreCase(".cr"))
                regionalCandidate = ".co";
            else
                regionalCandidate = ".com";
        }

        // The system property news.feed.base (e.g. "http://127.0.0.1:8080"), when set, replaces the scheme and host.
        String baseUrl = System.getProperty("news.feed.base", "https://news.google" + regionalCandidate + foreignBase) + "/news/rss/explore/section/q/" + queryStr + "/" + queryStr + "?";

        String url = baseUrl + "pz=1&cf=all";

        if (country != null && !country.isEmpty()) {
            url += "&ned=" + country;
        }

        // hl takes the full locale string such as en_US, while ned takes the country argument,
        // which loadFeed passes as the lowercased locale country.
        url += "&hl=" + Locale.getDefault().toString();
        url += "&sort=newest";
        url += "&output=rss&num=" + maxItems;

        url += "&as_maxm=2";

        return url;
    }


    protected Boolean loadFeed(Void... args) {
        if (query == null || query.trim().isEmpty())
            return false;

        String lang = Locale.getDefault().getLanguage();

        if (mode == 0) {
            // Mode 0 only runs for Chinese language.

            if (!lang.equalsIgnoreCase("zh")) {
                Log.d("RentHouse", "bypass: " + mode + " not zh.");
                return false;
            }
        }

        String cty = Locale.getDefault().getCountry().toLowerCase();

        // loadFeed returns true after fetchFeed whether or not loading succeeded, so finishLoad
        // sends its message only after a blank query or a failed mode-0 language check.
        fetchFeed(query, cty, mode);

        return true;
    }

    protected void finishLoad(Boolean okay) {
        super.onPostExecute(okay);

        if (!okay) {
            if (handler != null) {
                Message m = new Message();
                m.what = 7340801;
                m.arg1 = mode;
                handler.sendMessage(m);
            }
        }

        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFeed();
    }

    @Override
    protected void onPostExecute(Object okay) {
        // The cast holds because doInBackground only returns the Boolean from loadFeed.
        finishLoad((Boolean) okay);
    }
}
