/*
 * Turns JSON text into flat maps of string values: parseMap handles one object and parseList
 * handles an array of objects. Each value is read with getString, and a value equal to "null"
 * becomes an empty string. Blank input, a parse error or an empty array gives null rather than an
 * empty collection.
 */
package app.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse JSON.
 */
public abstract class JsonParsers {
    public static HashMap parseMap(String json) {
        if (json == null || json.trim().isEmpty())
            return null;

        try {
            JSONObject myJsonRoot = new JSONObject(json);
            HashMap paramMap = new HashMap();

            Iterator<String> keys = myJsonRoot.keys();
            if (keys == null)
                return null;

            while (keys.hasNext()) {
                String key = keys.next();
                String value = myJsonRoot.getString(key);
                // A key whose value reads as the text "null" is kept with an empty value rather
                // than being dropped.
                if (value.equals("null"))
                    value = "";

                paramMap.put(key, value);
            }

            return paramMap;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList parseList(String json) {
        if (json == null || json.trim().isEmpty())
            return null;

        ArrayList rootList = new ArrayList();

        try {
            JSONArray myJsonRoot = new JSONArray(json);
            if (myJsonRoot.length() <= 0)
                return null;

            for (int i = 0; i < myJsonRoot.length(); i++) {

                // getJSONObject throws for an element that is not an object, and the catch turns
                // that into a null result for the whole list.
                JSONObject fieldObject = myJsonRoot.getJSONObject(i);
                if (fieldObject == null)
                    continue;

                HashMap paramMap = new HashMap();

                Iterator<String> keys = fieldObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = fieldObject.getString(key);
                    if (value.equals("null"))
                        value = "";

                    paramMap.put(key, value);
                }

                rootList.add(paramMap);
            }

            if (rootList.size() >= 1)
                return rootList;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
