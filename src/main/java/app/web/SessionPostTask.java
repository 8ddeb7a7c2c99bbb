/*
 * Sends a form POST, or a GET when the parameter map is null or empty, through an OkHttp client
 * whose cookie jar copies any new JSESSIONID into AuthSession. The constructor captures the stored
 * session id and builds the client. doInBackground only enqueues the call and returns, so the
 * closing message from onPostExecute can arrive before the response. A 200 body reaches the
 * Handler through deliverResult, a 401 shows a toast and an exit dialog on the UI thread, and
 * other outcomes share one what code.
 */
package app.web;

import app.resources.AppUtils;
import app.resources.AuthSession;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form to the remote server via OkHttp.
 */
public class SessionPostTask extends AsyncTask {
    private String url = null;
    private HashMap formParams = null;

    private Activity activity = null;
    private Handler handler = null;
    private boolean reportSuccess = false;
    private int messageCode = -1;

    private OkHttpClient httpClient = null;
    private String savedSessionId = null;

    private String sessionId = null;


    // Constructor.
    // A msgCode below 0 uses the default code 65536.
    public SessionPostTask(Activity act, Handler h, String targetUrl, HashMap params, boolean fetchReport, int msgCode) {
        // Without an activity or a non-blank URL every field keeps its default, so httpClient
        // stays null and postInBackground returns false before sending anything.
        if (act == null)
            return;

        if (targetUrl == null || targetUrl.trim().isEmpty())
            return;

        reportSuccess = fetchReport;
        messageCode = msgCode;

        activity = act;
        handler = h;

        url = targetUrl;

        // The stored session id is sent back as the JSESSIONID cookie. An empty value means no Cookie
        // header is added.
        if (AuthSession.getSessionId() != null && !AuthSession.getSessionId().trim().isEmpty()) {
            savedSessionId = AuthSession.getSessionId();
        }
        else {
            savedSessionId = "";
        }
        formParams = params;

        // Each task builds its own client, so the cookie map starts empty for every post, and
        // cookies carry over to later tasks only through the JSESSIONID copied into AuthSession.
        httpClient = new OkHttpClient().newBuilder().cookieJar(new CookieJar() {

            // Internal cache.
            private final HashMap cookies = new HashMap();

            @Override
            public List loadForRequest(HttpUrl url) {
                // Cookies stored for the target URL.
                List cookies = (List) this.cookies.get(HttpUrl.parse(targetUrl));
                // The url argument is not used, so every request from this client gets the cookies
                // saved under targetUrl, or a fresh empty list when there are none.
                return cookies != null ? cookies : new ArrayList();
            }

            @Override
            public void saveFromResponse(HttpUrl url, List cookies) {
                // Store cookies for the response URL and the target URL.
                this.cookies.put(url, cookies);

                this.cookies.put(HttpUrl.parse(targetUrl), cookies);

                // A non-blank JSESSIONID that differs from the stored session id replaces it in
                // AuthSession, so later tasks send the new value.
                for (Object item : cookies) {
                    Cookie cookie = (Cookie) item;
                    String cKey = cookie.name();
                    if (cKey.equalsIgnoreCase("JSESSIONID")) {
                        String value = cookie.value();
                        if (value != null && !value.trim().isEmpty()) {
                            if (AuthSession.getSessionId() == null || !AuthSession.getSessionId().equals(value)) {
                                sessionId = value;

                                AuthSession.setSessionId(sessionId);
                            }
                        }
                    }
                }
            }
        }).build();
    }


    /**
     * Returns null for a null or empty map and skips entries whose value is null or blank, so a
     * map of only blank values still gives an empty, non-null builder and an empty POST body.
     */
    private FormBody.Builder buildForm(HashMap paramMap) {
        if (paramMap == null || paramMap.size() <= 0)
            return null;

        FormBody.Builder builder = new FormBody.Builder();
        Set mapKeys = paramMap.keySet();

        for (Object key : mapKeys) {
            // A key or value that is not a String throws ClassCastException outside the inner try,
            // and the catch in postInBackground turns that into a false result.
            String fetchKey = (String) key;

            String fetchValue = (String) paramMap.get(fetchKey);
            if (fetchValue == null || fetchValue.trim().isEmpty())
                continue;

            try {
                builder.add(fetchKey, fetchValue);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder;
    }

    /**
     * Runs on OkHttp's callback thread; sendMessage hands each Message to the thread of the
     * handler.
     */
    private void deliverResult(String result) {
        if (handler == null)
            return;
        if (result == null || result.trim().isEmpty()) {
            // return a code -> 0.
            Message m = new Message();
            m.what = 65536;
            m.obj = result;
            m.arg1 = 0;

            handler.sendMessage(m);

            return;
        }

        // Both branches set arg1 the same way, 2 when fetchReport was true and 1 otherwise; only
        // what differs, so msgCode 42 arrives as what 42.
        if (messageCode <= -1) {
            Message m = new Message();
            m.what = 65536;
            m.obj = result;

            if (reportSuccess)
                m.arg1 = 2;
            else
                m.arg1 = 1;

            handler.sendMessage(m);
        }
        else {
            Message m = new Message();
            m.what = messageCode;
            m.obj = result;

            if (reportSuccess)
                m.arg1 = 2;
            else
                m.arg1 = 1;

            handler.sendMessage(m);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return postInBackground();
    }

    protected Boolean postInBackground(Void... args) {
        if (url == null || url.trim().isEmpty())
            return false;

        if (httpClient == null)
            return false;

        // Sent only after the URL and client checks pass but before the request is built, so the
        // handler still receives it when building the request then fails.
        if (handler != null) {
            Message m = new Message();
            m.what = 9437237;
            handler.sendMessage(m);
        }

        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);

            if (savedSessionId != null && !savedSessionId.trim().isEmpty()) {
                // The session id captured at construction is sent as a Cookie header set directly
                // on the request, separately from the cookie jar.
                requestBuilder.addHeader("Cookie", ("JSESSIONID" + "=" + savedSessionId));
            }

            if (formParams != null && formParams.size() > 0) {
                FormBody.Builder formBuilder = buildForm(formParams);
                if (formBuilder != null)
                    requestBuilder.post(formBuilder.build());
            }

            final Request request = requestBuilder.build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure reports the request URL and the localized message of the
                    // exception, both to the log and to the handler.
                    Log.e("RentHouse", "error at " + call.request().url().toString() + "\n" + e.getLocalizedMessage());

                    if (handler != null) {
                        Message m = new Message();
                        m.what = 152043537;
                        m.obj = "error at " + call.request().url().toString() + "\n" + e.getLocalizedMessage();
                        handler.sendMessage(m);
                    }
                }

                @Override
                public void onResponse(Call call, Response res) {
                    try {
                        // The body is read before the status is checked, so error bodies can be
                        // reported, and a failed read lands in the catch below.
                        String resultMessage = res.body().string();
                        if (res.code() == 200) {
                            if (resultMessage != null && resultMessage.length() > 0) {
                                deliverResult(resultMessage);
                                return;
                            }
                        }
                        else if (res.code() == 401) {
                            Log.d("RentHouse", "401 \u2013 Unauthorized.");

                            // A 401 never reaches the handler, and without an activity it is only
                            // logged.
                            if (activity == null)
                                return;

                            // The toast and the dialog are posted with runOnUiThread because this
                            // callback runs off the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showShortToast(activity, "401 Timeout. Re-start the app.");
                                    AppUtils.showExitDialog(activity, false, true, "401 Timeout. Re-start the app.");
                                }
                            });
                            return;
                        }

                        // Any other status, or a 200 with an empty body, sends the raw body under
                        // the same what code used for network and exception failures.
                        if (handler != null) {
                            Message m = new Message();
                            m.what = 152043537;
                            m.obj = resultMessage;
                            handler.sendMessage(m);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        if (handler != null) {
                            Message m = new Message();
                            m.what = 152043537;
                            m.obj = e.getLocalizedMessage();
                            handler.sendMessage(m);
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // True means only that the call was queued; the response is handled later on OkHttp's
        // thread, possibly after onPostExecute has run.
        return true;
    }

    protected void finishPost(Boolean okay) {
        // Sent whether postInBackground returned true or false, and possibly before the queued
        // response has been delivered.
        if (handler != null) {
            Message m = new Message();
            m.what = 9437238;
            handler.sendMessage(m);
        }

        super.onPostExecute(okay);
    }

    @Override
    protected void onPostExecute(Object okay) {
        finishPost((Boolean) okay);
    }
}
