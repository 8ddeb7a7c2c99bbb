/*
 * Builds form posts to the app's web server and starts each one as a SessionPostTask.
 * RentHouseApi, SaleHouseApi and RentRequests go through the package-private helpers, passing a
 * kind that becomes the first path segment. Every call ends in post, which joins serverUrl with a
 * path and tags the request with the message code for the handler. The form helper pairs varargs
 * into a HashMap, and save merges the shared keys into the caller's own fields before posting.
 */
package app.house;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import app.resources.AppUtils;
import app.resources.LocationTracker;
import app.web.SessionPostTask;

import java.util.HashMap;

/**
 * The app's own web server: sign-in, keep-alive and profiles, and the form posting the listing
 * APIs share. Each call starts a SessionPostTask and returns whether it was sent; the reply reaches
 * the handler under the message code its screen tests. Login replies (login, sendGoogleLogin)
 * come as 16778243 with the user's profile, the map GoogleSignInHelper.login takes.
 */
public abstract class AppRequests {
    /** The server's base URL: system property renthouse.server, by default this machine's port 8080. */
    static String serverUrl() {
        return System.getProperty("renthouse.server", "http://127.0.0.1:8080");
    }

    /**
     * A null activity returns false and starts nothing; true means only that the task was started,
     * not that the server answered.
     */
    static boolean post(Activity activity, Handler handler, String path, HashMap form, int code) {
        if (activity == null)
            return false;
        new SessionPostTask(activity, handler, serverUrl() + path, form, false, code).execute();
        return true;
    }

    /**
     * Reads the arguments as key, value pairs, so form("uid", "5", "no", "-1") gives {uid=5,
     * no=-1}. A repeated key keeps its last value, and an odd count throws
     * ArrayIndexOutOfBoundsException when it reaches the last key.
     */
    static HashMap form(String... keysAndValues) {
        HashMap form = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        return form;
    }

    // The calls the three listing APIs share; kind is "rent", "sale" or "request".

    static boolean near(Activity activity, Handler handler, String kind, LatLng latLng, int count) {
        // A null position starts nothing and returns false, the same answer post gives for a null
        // activity.
        if (latLng == null)
            return false;
        // Numbers go as their decimal text, and the radius is read from
        // LocationTracker.searchRadius at the moment of the call.
        return post(activity, handler, "/" + kind + "/all", form("latitude", "" + latLng.latitude,
                "longitude", "" + latLng.longitude, "count", "" + count,
                "radius", "" + LocationTracker.searchRadius), 153092097);
    }

    static boolean mine(Activity activity, Handler handler, String kind, int userNo) {
        return post(activity, handler, "/" + kind + "/my", form("uid", "" + userNo), 153092098);
    }

    /** Adds (caseNo -1) or updates a listing; title and description go URL-encoded, as the screens decode them. */
    static boolean save(Activity activity, Handler handler, String kind, int userNo, int caseNo, HashMap fields) {
        // Writes into the caller's map, so that map is changed in place. These entries overwrite
        // any entries of the same name, and title and description are replaced by their encoded
        // forms. devicetype is always sent as 0.
        fields.putAll(form("uid", "" + userNo, "no", "" + caseNo, "devicetype", "0",
                "title", AppUtils.encodeUrl((String) fields.get("title")),
                "description", AppUtils.encodeUrl((String) fields.get("description"))));
        return post(activity, handler, "/" + kind + "/save", fields, 153092096);
    }

    static boolean gps(Activity activity, Handler handler, String kind, int userNo, int caseNo, LatLng latLng, String address, HashMap gpsInfo) {
        if (latLng == null)
            return false;
        HashMap form = form("uid", "" + userNo, "no", "" + caseNo,
                "latitude", "" + latLng.latitude, "longitude", "" + latLng.longitude);
        // gpsInfo is merged after the base keys, so a gpsInfo entry named uid, no, latitude or
        // longitude replaces the computed one. address_gps is put last and wins over any gpsInfo
        // entry of that name.
        if (gpsInfo != null)
            form.putAll(gpsInfo);
        if (address != null)
            form.put("address_gps", address);
        return post(activity, handler, "/" + kind + "/gps", form, 153092101);
    }

    static boolean delete(Activity activity, Handler handler, String kind, int userNo, int caseNo) {
        return post(activity, handler, "/" + kind + "/delete", form("uid", "" + userNo, "no", "" + caseNo), 153092102);
    }

    /**
     * Profile reads reply under 16778240 and profile writes under 16778241.
     */
    public static boolean getUserData(Activity activity, Handler handler, int uid) {
        return post(activity, handler, "/user/get", form("uid", "" + uid), 16778240);
    }

    public static boolean setUserData(Activity activity, Handler handler, int uid, String nickname, String sex, String tel,
                                      String email, String lineId, String comment, String contactMethod) {
        return post(activity, handler, "/user/set", form("uid", "" + uid, "nickname", nickname, "sex", sex, "tel", tel,
                "email", email, "line", lineId, "comment", comment, "contact_method", contactMethod), 16778241);
    }

    /** Forgets the user's messaging token on the server (sign-out). */
    public static boolean deleteFmToken(Activity activity, Handler handler, int userNo) {
        // Passes -1 as the message code, where every other call passes a positive one.
        return post(activity, handler, "/user/fmtoken/delete", form("uid", "" + userNo), -1);
    }

    /** Signs in again with a stored Google id token. */
    public static boolean login(Activity activity, Handler handler, String idToken) {
        return post(activity, handler, "/login", form("id_token", idToken), 16778243);
    }

    public static boolean keepAlive(Activity activity, Handler handler) {
        // Posts with a null form, and the reply comes under 16778242.
        return post(activity, handler, "/keepalive", null, 16778242);
    }

    /** Creates or updates the account of a Google sign-in and signs it in. */
    public static boolean sendGoogleLogin(Activity activity, Handler handler, String idToken, String email,
                                          String displayName, String photoUrl) {
        return post(activity, handler, "/login", form("id_token", idToken, "email", email, "name", displayName,
                "photo", photoUrl), 16778243);
    }
}
