// Stand-in for the app's own web server (its address is the setting renthouse.server, default
// http://127.0.0.1:8080): users signed in by the Google sign-in stand-in's id tokens, JSESSIONID
// sessions, profiles, and rent houses, sale houses and rent requests, all kept in memory.
// Start: main(port), or start(port) / stop() in-process (port 0 takes a free one).
package server;

import com.google.android.gms.auth.api.signin.StandInTokens;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class WebServer {
    /** The text fields of each kind, stored as "" when the form left them blank (blank values are not posted). */
    private static final Map<String, String[]> TEXTS = Map.of(
            "rent", new String[]{"title", "description", "size_unit", "price_unit", "countryName", "countryCode",
                    "adminArea", "locality", "postalCode"},
            "sale", new String[]{"title", "description", "size_unit", "price_unit", "management_fee", "car_parking",
                    "decoration", "date_handover", "estate_agent_description", "estate_agent_fee", "countryName",
                    "countryCode", "adminArea", "locality", "postalCode"},
            "request", new String[]{"title", "description", "traffic_description", "size_unit", "price_unit",
                    "countryName", "countryCode", "address_request", "into_date_before"});
    private static final String[] PROFILE = {"nickname", "sex", "tel", "email", "line", "comment", "contact_method"};
    private static final String[] PLACE = {"address_gps", "countryCode", "countryName", "postalCode", "adminArea", "locality"};

    private static HttpServer http;
    private static Map<Integer, Map<String, String>> users;
    private static Map<String, Integer> userByEmail, sessions;
    private static Map<String, TreeMap<Integer, Map<String, String>>> cases;
    private static int lastCaseNo;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("web server stand-in on http://127.0.0.1:" + port);
    }

    /** Starts with no users and no listings; returns the port. */
    public static synchronized int start(int port) throws IOException {
        users = new HashMap<>();
        userByEmail = new HashMap<>();
        sessions = new HashMap<>();
        cases = new HashMap<>();
        for (String kind : TEXTS.keySet())
            cases.put(kind, new TreeMap<>());
        lastCaseNo = 0;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", WebServer::handle);
        http.start();
        return http.getAddress().getPort();
    }

    /** Not synchronized: stop waits for a request in hand, which needs the lock. */
    public static void stop() {
        if (http != null)
            http.stop(0);
        http = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(body.isEmpty() && query != null ? query : body);
        Integer user = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";"))
                if (c.trim().startsWith("JSESSIONID="))
                    user = sessions.get(c.trim().substring(11));
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        String reply;
        synchronized (WebServer.class) {
            reply = path[0].equals("login") ? login(ex, form)
                    : path[0].equals("keepalive") ? (user == null ? null : json(Map.of("result", "true", "no", "" + user)))
                    : path[0].equals("user") && path.length > 1 ? user(path[path.length - 1], form, user)
                    : TEXTS.containsKey(path[0]) && path.length > 1 ? listing(path[0], path[1], form, user)
                    : fail("unknown request");
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A session the server does not know has timed out: the app answers 401 with a restart.
        ex.sendResponseHeaders(reply == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Signs in the holder of a stand-in id token, creating the user on the first sign-in. */
    private static String login(HttpExchange ex, Map<String, String> form) {
        String[] account = StandInTokens.verify(form.get("id_token"));
        if (account == null)
            return fail("invalid id token");
        Integer no = userByEmail.get(account[0]);
        if (no == null) {
            no = users.size() + 1;
            Map<String, String> u = new LinkedHashMap<>();
            u.put("no", "" + no);
            u.put("name", account[1]);
            u.put("photo", "");
            for (String k : PROFILE)
                u.put(k, "");
            u.put("nickname", account[1]);
            u.put("email", account[0]);
            users.put(no, u);
            userByEmail.put(account[0], no);
        }
        if (form.containsKey("photo"))
            users.get(no).put("photo", form.get("photo"));
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, no);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        return profile(no);
    }

    private static String user(String op, Map<String, String> form, Integer user) {
        if (op.equals("get"))
            return users.containsKey(toInt(form.get("uid"))) ? profile(toInt(form.get("uid"))) : fail("no data");
        if (user == null || user != toInt(form.get("uid")))
            return fail("not signed in as this user");
        if (op.equals("set")) {
            for (String k : PROFILE)
                users.get(user).put(k, form.getOrDefault(k, ""));
        } else if (op.equals("delete")) {
            users.get(user).remove("fm_token");
        } else {
            return fail("unknown request");
        }
        return json(Map.of("result", "true"));
    }

    private static String profile(int no) {
        Map<String, String> reply = new LinkedHashMap<>(users.get(no));
        reply.put("result", "true");
        return json(reply);
    }

    private static String listing(String kind, String op, Map<String, String> form, Integer user) {
        TreeMap<Integer, Map<String, String>> all = cases.get(kind);
        if (op.equals("all"))
            return near(all, form);
        if (user == null || user != toInt(form.get("uid")))
            return fail("not signed in as this user");
        if (op.equals("my")) {
            List<Map<String, String>> mine = new ArrayList<>();
            for (Map<String, String> item : all.values())
                if (item.get("uid").equals("" + user))
                    mine.add(item);
            return list(mine);
        }
        int no = toInt(form.get("no"));
        Map<String, String> old = all.get(no);
        if (op.equals("save") && no <= 0) {
            no = ++lastCaseNo;
            old = new HashMap<>(Map.of("latitude", "0", "longitude", "0", "address_gps", "", "enable", "1"));
        } else if (old == null) {
            return fail("no data: case " + no);
        } else if (!old.get("uid").equals("" + user)) {
            return fail("case " + no + " is not yours");
        }
        if (op.equals("delete")) {
            all.remove(no);
            return json(Map.of("result", "true"));
        }
        Map<String, String> item = new HashMap<>(old);
        if (op.equals("save")) {
            for (String k : TEXTS.get(kind))
                item.put(k, "");
            item.putAll(form);
        } else if (op.equals("gps")) {
            item.put("latitude", "" + toDouble(form.get("latitude")));
            item.put("longitude", "" + toDouble(form.get("longitude")));
            for (String k : PLACE)
                if (form.containsKey(k))
                    item.put(k, form.get(k));
        } else {
            return fail("unknown request");
        }
        item.put("no", "" + no);
        item.put("uid", "" + user);
        item.put("updatetime", "" + System.currentTimeMillis());
        all.put(no, item);
        return json(Map.of("result", "true", "no", "" + no));
    }

    /** The enabled cases with a place, nearest the asked point first, within the radius (metres) if one is given. */
    private static String near(TreeMap<Integer, Map<String, String>> all, Map<String, String> form) {
        double lat = toDouble(form.get("latitude")), lng = toDouble(form.get("longitude"));
        double radius = toDouble(form.get("radius"));
        TreeMap<Double, List<Map<String, String>>> byDistance = new TreeMap<>();
        for (Map<String, String> item : all.values()) {
            double iLat = toDouble(item.get("latitude")), iLng = toDouble(item.get("longitude"));
            if (!item.get("enable").equals("1") || (iLat == 0 && iLng == 0))
                continue;
            double d = metres(lat, lng, iLat, iLng);
            if (radius <= 0 || d <= radius)
                byDistance.computeIfAbsent(d, x -> new ArrayList<>()).add(item);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (List<Map<String, String>> items : byDistance.values())
            found.addAll(items);
        return list(found.subList(0, Math.min(found.size(), Math.max(0, toInt(form.get("count"))))));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String list(List<Map<String, String>> items) {
        if (items.isEmpty())
            return fail("no data");
        StringBuilder data = new StringBuilder("[");
        for (Map<String, String> item : items)
            data.append(data.length() > 1 ? "," : "").append(json(item));
        return "{\"result\":\"true\",\"data\":" + data + "]}";
    }

    private static String fail(String msg) {
        return json(Map.of("result", "false", "msg", msg));
    }

    private static String json(Map<String, String> map) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet())
            s.append(s.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        return s.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray())
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        return s.append('"').toString();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double toDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
