/*
 * Keeps static rent-request state that is shared across screens: the current request list and two
 * arrays of type names from resources.
 */
package data;

import android.content.Context;
import android.content.res.Resources;

import app.resources.ArrayIds;

import java.util.ArrayList;

/**
 * The rent requests the last query returned, and the type names the screens show for the stored
 * type indexes. A list row's or marker's index in the list is the "pos" the screens hand on.
 * Null means not loaded: the screens then query again.
 */
public abstract class RentDataStore {
    private static ArrayList list = null;
    /**
     * Null until init or loadTypes runs.
     */
    public static String[] requestTypes, rentTypes;

    /** A list screen opening: drops a list another screen loaded, then loads the type names. */
    public static void init(Context context) {
        list = null;
        loadTypes(context);
    }

    /** Loads the type names, in the order of the editor's spinners. */
    public static void loadTypes(Context context) {
        Resources res = context.getResources();
        requestTypes = res.getStringArray(ArrayIds.array_request_type);
        // This rentTypes reads the request-specific array, not the one that DataStore.rentTypes
        // uses.
        rentTypes = res.getStringArray(ArrayIds.array_rent_type_userrequest);
    }

    public static ArrayList getList() { return list; }

    public static void setList(ArrayList records) {
        list = records;
    }

    public static void clear() {
        list = null;
    }
}
