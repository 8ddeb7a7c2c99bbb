/*
 * Checks that the ids pinned in StringResources and ArrayIds resolve, among the app resources
 * Robolectric loads, to the entries of the same name, so an id that no longer matches its resource
 * fails here.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void pinnedIdsResolveToTheResourceOfTheirName() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("no_internet_connection", res.getResourceEntryName(StringResources.no_internet_connection));
        assertEquals("No internet connection.", res.getString(StringResources.no_internet_connection));
        assertEquals("colors_listitem", res.getResourceEntryName(ArrayIds.colors_listitem));
        // Color.parseColor throws on a malformed entry, so this loop fails the test unless every
        // item of the array is a parsable color.
        for (String c : res.getStringArray(ArrayIds.colors_listitem)) Color.parseColor(c);
    }
}
