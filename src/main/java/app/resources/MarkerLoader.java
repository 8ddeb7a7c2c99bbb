/*
 * Turns a list of HashMap entries into map markers and returns a map from each marker to its list
 * index. Each entry is filtered by its "enable", "open" and "no" values, and its coordinates are
 * parsed from strings. The marker title is built from the number, the decoded title and, when
 * LocationTracker.lastLocation is set, the distance in kilometres. After all markers are added,
 * MapUtils fits the camera to them.
 */
package app.resources;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class is abstract and holds only the static addMarkers method.
 */
@SuppressWarnings("unused")
public abstract class MarkerLoader {

    /**
     * Adds a marker for every usable entry of the list.
     *
     * @param act              [E] Activity actual.
     * @param gmap             [E] GMap.
     * @param jsonList         [E] Json list.
     * @param isIncludeClosing [E] Whether to include closing data.
     * @return HashMap of marker to list index, or null.
     */
    public static HashMap addMarkers(final Activity act, final GoogleMap gmap, final ArrayList jsonList, final boolean isIncludeClosing) {
        // Null is returned both for unusable input and when no entry produces a marker, so callers
        // must treat null as "nothing shown".
        if (null == act || act.isFinishing() || null == jsonList || jsonList.size() <= 0) {
            return null;
        } else if (null == gmap) {
            return null;
        }
        final HashMap res = new HashMap();

        for (int i = 0; i < jsonList.size(); i++) {
            final HashMap entry = (HashMap) jsonList.get(i);
            if (null != entry) {
                // Values are compared with the string "0": an entry is skipped when "enable" is
                // "0", and also when "open" is "0" unless isIncludeClosing is true.
                if (!entry.get("enable").equals("0")) {
                    if (isIncludeClosing || !entry.get("open").equals("0")) {
                        if (null != entry.get("no")) {
                            // A missing coordinate stays 0, while a value that does not parse
                            // skips the entry through the catch below.
                            double dou_lat = 0;
                            double dou_longi = 0;
                            try {
                                if (null != entry.get("latitude")) {
                                    dou_lat = Double.parseDouble((String) entry.get("latitude"));
                                }
                                if (null != entry.get("longitude")) {
                                    dou_longi = Double.parseDouble((String) entry.get("longitude"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            // Both coordinates at zero are treated as having no position; latitude
                            // 0 with longitude 12.5 is still kept.
                            if (dou_lat == 0 && dou_longi == 0) {
                                Log.e("RentHouse", "error at index: " + i + ", dou_lat == 0 && dou_longi == 0");
                                continue;
                            }

                            // For example, no "12" with title "Flat" gives "12.Flat", followed by
                            // "(~", the distance, the km label and ")" when a location is known.
                            String str_name = (String) entry.get("no") + "." + AppUtils.decodeUrl(
                                    (String) entry.get("title"));
                            if (null != LocationTracker.lastLocation) {
                                str_name += "(~" + MapUtils.distanceKm(
                                        LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude(),
                                        dou_lat, dou_longi
                                ) + act.getString(StringResources.str_km) + ")";
                            }
                            // The snippet uses "address_gps" first, then "address", and an empty
                            // string when neither is present.
                            String address_gps = null;
                            if (null != entry.get("address_gps")) {
                                address_gps = (String) entry.get("address_gps");
                            } else if (null != entry.get("address")) {
                                address_gps = (String) entry.get("address");
                            } else {
                                address_gps = "";
                            }
                            final Marker m = MapUtils.createIconMarker(act, gmap,
                                    new LatLng(dou_lat, dou_longi), TokenConfig.homeIcon,
                                    "", str_name.trim(), address_gps.trim()
                            );
                            // The boxed list index lets a caller map a clicked marker back to its
                            // entry in jsonList.
                            res.put(m, i);
                        }

                    }
                }
            }
        }
        if (res.size() >= 1) {
            // The camera is fitted only when at least one marker was created.
            MapUtils.fitMarkerBounds(gmap, res, true);
            return res;
        }
        return null;
    }
}
