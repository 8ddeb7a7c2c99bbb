/*
 * Keeps process-wide static state that the list, map and detail screens share: the current listing
 * ArrayList and three arrays of type names loaded from resources.
 */
package data;

import android.content.Context;
import android.content.res.Resources;

import app.resources.ArrayIds;

import java.util.ArrayList;

/**
 * The rent or sale listings the last query returned, and the type names the screens show for the
 * stored type indexes. A list row's or marker's index in the list is the "pos" the screens hand on.
 * Null means not loaded: the screens then query again.
 */
public abstract class DataStore {
    private static ArrayList items = null;
    /**
     * Public, and filled only by init or initialize. They are null until one of those runs, so
     * indexing them earlier throws NullPointerException.
     */
    public static String[] rentTypes, houseTypes, saleTypes;

    /** A list screen opening: drops a list another screen loaded, then loads the type names. */
    public static void init(Context context) {
        // Clearing before the reload makes getItems return null, so this screen queries again and
        // does not show the other screen's list.
        items = null;
        initialize(context);
    }

    /** Loads the type names, in the order of the editors' spinners. */
    public static void initialize(Context context) {
        Resources res = context.getResources();
        rentTypes = res.getStringArray(ArrayIds.array_rent_type);
        houseTypes = res.getStringArray(ArrayIds.array_house_type);
        saleTypes = res.getStringArray(ArrayIds.array_sale_type);
    }

    public static ArrayList getItems() { return items; }

    public static void setItems(ArrayList list) {
        items = list;
    }

    public static void clear() {
        items = null;
    }
}
