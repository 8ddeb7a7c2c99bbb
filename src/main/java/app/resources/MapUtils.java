/*
 * Static helpers that put markers on a Google Map, build marker icons with text drawn over a
 * drawable, move or fit the camera, reverse-geocode coordinates into address text, and show a
 * location-settings dialog. Coordinates of exactly (0,0) count as unset and are skipped by
 * showMarker and by the camera and bounds helpers. createIconMarker gets its icon through
 * getMarkerBitmap, which checks the inputs before createMarkerBitmap draws. focusMarker and
 * moveToCity both end in moveCamera.
 */
package app.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class MapUtils {
    /**
     * Adds a default marker; title and snippet are set only when non-blank, and snippetAutoDisplay
     * opens the info window at once. Both coordinates are unboxed for the (0,0) check, so they
     * must be non-null.
     */
    public static void showMarker(GoogleMap map, Double dlLatitude, Double dlLongitude, String snippetTtitle, String snippetDetail, boolean snippetAutoDisplay) {
        if (map == null)
            return;
        if (dlLatitude == 0 && dlLongitude == 0)
            return;
        BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
        MarkerOptions mo = new MarkerOptions();
        mo.position(new LatLng(dlLatitude, dlLongitude))
                .icon(icon);
        if (snippetTtitle != null && !snippetTtitle.trim().isEmpty())
            mo.title(snippetTtitle);
        if (snippetDetail != null && !snippetDetail.trim().isEmpty())
            mo.snippet(snippetDetail);
        Marker marker = map.addMarker(mo);
        if (snippetAutoDisplay)
            marker.showInfoWindow();
    }
    /**
     * Synchronized on the class, so concurrent calls add their markers one at a time. Returns null
     * and adds nothing when the activity is null or finishing, the map is null or drawableId is
     * -1.
     */
    public static synchronized Marker createIconMarker(Activity act, GoogleMap map,
                                                       LatLng location, int drawableId, String info,
                                                       String snippetTitle, String snippetDetail) {
        if (act == null || act.isFinishing())
            return null;
        if (map == null || drawableId == -1)
            return null;
        Bitmap bmp = getMarkerBitmap(act, drawableId, info);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
        MarkerOptions mo = new MarkerOptions();
        // Anchor (0.5, 1.0) pins the bottom centre of the icon to the location, so a pin-shaped
        // drawable points at the spot instead of being centred on it.
        mo.position(location)
                .icon(icon)
                .anchor(0.5f, 1.0f);
        if (snippetTitle != null && !snippetTitle.trim().isEmpty())
            mo.title(snippetTitle);
        if (snippetDetail != null && !snippetDetail.trim().isEmpty())
            mo.snippet(snippetDetail);
        return map.addMarker(mo);
    }

    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6371 km.
     */
    public static double distanceKm(Double lat1, Double lng1, Double lat2, Double lng2) {
        double earthRadius = 6371; //kilometers
        double dLat = Math.toRadians((lat2 - lat1));
        double dLng = Math.toRadians((lng2 - lng1));
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = earthRadius * c;
        // Multiplying by 10, casting to int and dividing by 10.0 truncates to one decimal rather
        // than rounding: 12.37 km becomes 123, then 12.3, and 12.39 km also gives 12.3.
        return (int) (d * 10) / 10.0;
    }

    /**
     * Draws the text centred on a semi-transparent white band across the drawable; null or blank
     * text returns the copy unchanged. Font sizes are multiplied by screen density so the text
     * keeps its physical size.
     */
    public static Bitmap createMarkerBitmap(Activity act, int drawableId, String addtext) {
        if (act == null || act.isFinishing())
            return null;
        Resources resources = act.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
        // Decoded resource bitmaps are immutable, so a mutable copy is needed before a Canvas can
        // draw on it.
        Bitmap bmp = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Alpha 155 of 255 leaves the band partly see-through, so the icon shows beneath the text.
        paint.setAlpha(155);
        paint.setAntiAlias(true);
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setDither(true);
        paintText.setColor(Color.BLACK);
        if (null != addtext && !addtext.trim().isEmpty()) {
            // Longer text gets a smaller font: 1–2 characters use 18 in bold, exactly 3 use 15, 4
            // use 13, 5 use 11, and 6 or more use 10, each times density.
            if (addtext.length() < 3) {
                paintText.setTextSize((int) (18 * scale));
                paintText.setFakeBoldText(true);
                // Short text gets a band inset by one twelfth of the width on each side, e.g. 8 to
                // 88 on a 96-pixel-wide icon. Every band covers the middle third of the height,
                // e.g. 30 to 60 on a 90-pixel-tall icon.
                canvas.drawRect(bmp.getWidth() / 12, bmp.getHeight() / 3, bmp.getWidth() - bmp.getWidth() / 12, bmp.getHeight() - bmp.getHeight() / 3, paint);
            } else if (addtext.length() <= 3) {
                paintText.setTextSize((int) (15 * scale));
                paintText.setFakeBoldText(false);
                canvas.drawRect(0, bmp.getHeight() / 3, bmp.getWidth(), bmp.getHeight() - bmp.getHeight() / 3, paint);
            } else if (addtext.length() <= 4) {
                paintText.setTextSize((int) (13 * scale));
                paintText.setFakeBoldText(false);
                canvas.drawRect(0, bmp.getHeight() / 3, bmp.getWidth(), bmp.getHeight() - bmp.getHeight() / 3, paint);
            } else if (addtext.length() <= 5) {
                paintText.setTextSize((int) (11 * scale));
                canvas.drawRect(0, bmp.getHeight() / 3, bmp.getWidth(), bmp.getHeight() - bmp.getHeight() / 3, paint);
            } else {
                paintText.setTextSize((int) (10 * scale));
                // Float division gives the same middle-third band without truncating heights that
                // are not multiples of 3.
                canvas.drawRect(0, 0 + bmp.getHeight() / 3f, bmp.getWidth(),
                        bmp.getHeight() - bmp.getHeight() / 3f, paint);
            }
            Rect textBounds = new Rect();
            paintText.getTextBounds(addtext, 0, addtext.length(), textBounds);
            // x centres the measured text width, and a baseline at (height + textHeight) / 2 puts
            // the text roughly in the vertical middle; with a 90-wide icon and 30-wide text,
            // drawing starts at x = 30.
            canvas.drawText(addtext, (bmp.getWidth() - textBounds.width()) / 2, (bmp.getHeight() + textBounds.height()) / 2, paintText);
        }
        return bmp;
    }

    /**
     * Reverse-geocodes one result into a map holding "address_gps" (the last address line) plus
     * whichever country, postal, admin-area and locality values are non-null. If the geocoder
     * returns null, throws, or returns an empty list (get(0) then throws into the catch), the map
     * holds only the default locale's country code and name.
     */
    public static HashMap getAddressMap(Activity act,double latitude, double longtitude) {
        HashMap hm = new HashMap();
        int maxResults = 1;
        Geocoder gc = new Geocoder(act, Locale.getDefault());
        try {
            List<Address> addresses = gc.getFromLocation(latitude, longtitude, maxResults);
            if (addresses != null) {
                Address address = addresses.get(0);
                hm.put("address_gps", "" + address.getAddressLine(address.getMaxAddressLineIndex()));
                if (address.getCountryCode() != null)
                    hm.put("countryCode", address.getCountryCode());
                if (address.getCountryName() != null)
                    hm.put("countryName", address.getCountryName());
                if (address.getPostalCode() != null)
                    hm.put("postalCode", address.getPostalCode());
                if (address.getAdminArea() != null)
                    hm.put("adminArea", address.getAdminArea());
                if (address.getLocality() != null)
                    hm.put("locality", address.getLocality());
            } else {
                Log.e("RentHouse", "detect current location address: No Address returned!");
                hm.put("countryCode", Locale.getDefault().getCountry());
                hm.put("countryName", Locale.getDefault().getDisplayCountry());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("RentHouse", "My Current location address: can not get Address!");
            hm.put("countryCode", Locale.getDefault().getCountry());
            hm.put("countryName", Locale.getDefault().getDisplayCountry());
        }
        return hm;
    }

    /**
     * Same lookup as getAddressMap but returns only the last address line. It stays "" when
     * nothing comes back or the lookup throws, including on an empty list.
     */
    public static String getAddressText(Activity act, double latitude, double longtitude) {
        String addressText = "";
        int maxResults = 1;
        Geocoder gc = new Geocoder(act, Locale.getDefault());
        try {
            List<Address> addresses = gc.getFromLocation(latitude, longtitude, maxResults);
            if (addresses != null) {
                Address address = addresses.get(0);
                addressText = "" + address.getAddressLine(address.getMaxAddressLineIndex());
                Log.d("RentHouse", "Got gps Current location address:" + addressText);
            } else {
                Log.e("RentHouse", "My Current loction address: No Address returned!");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("RentHouse", "My Current loction address: Canont get Address!");
        }
        return addressText;
    }

    /**
     * Centres on the point at the given zoom, animated or instant. Only exactly (0,0) is skipped,
     * so a point with one zero coordinate still moves the camera; camera errors are printed and
     * swallowed.
     */
    public static void moveCamera(GoogleMap map, double lat, double lon,int zoom,boolean animation){
        if (map != null) {
            if (lat != 0 || lon != 0) {
                try {
                    LatLng position = new LatLng(lat, lon);
                    if (animation) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
                    } else {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    public final static void focusMarker(GoogleMap gMap, Marker marker,boolean animation) {
        if (gMap == null)
            return;
        if(marker==null)
            return;
        if (marker.getPosition() == null)
            return;
        if (marker.getPosition().latitude == 0 && marker.getPosition().longitude == 0)
            return;
        // Raises the shared LocationTracker.zoomLevel to at least 8 and writes it back, so the
        // higher value persists for later readers: 5 becomes 8, 14 stays 14.
        if (LocationTracker.zoomLevel <= 8)
            LocationTracker.zoomLevel = 8;
        moveCamera(gMap,marker.getPosition().latitude,marker.getPosition().longitude,LocationTracker.zoomLevel,animation);
    }
    /**
     * Looks the name up case-insensitively in a fixed table of centres: cities use zoom 11 or 12,
     * Taiwan 7, Hong Kong and Singapore 6, and the larger countries 3. A null, blank or unlisted
     * name leaves the camera where it is.
     */
    public final static void moveToCity(GoogleMap gMap, String city,boolean animation) {
        if (gMap == null)
            return;
        if (city == null || city.trim().isEmpty())
            return;
        double lat = 0, lon = 0;
        int zoom = 0;
        if (city.equalsIgnoreCase("taipei")) {
            lat = 25.046169;
            lon = 121.517741;
            zoom = 11;
        } else if (city.equalsIgnoreCase("taichung")) {
            lat = 24.155525;
            lon = 120.663040;
            zoom = 11;
        } else if (city.equalsIgnoreCase("changhua")) {
            lat = 24.063276;
            lon = 120.527583;
            zoom = 11;
        } else if (city.equalsIgnoreCase("taoyuan")) {
            lat = 24.953643;
            lon = 121.225510;
            zoom = 11;
        } else if (city.equalsIgnoreCase("hsinchu")) {
            lat = 24.788807;
            lon = 120.953384;
            zoom = 12;
        } else if (city.equalsIgnoreCase("taiwan")) {
            lat = 23.776437;
            lon = 120.998777;
            zoom = 7;
        } else if (city.equalsIgnoreCase("Australia")) {
            lat = -23.699921;
            lon = 133.880775;
            zoom = 3;
        } else if (city.equalsIgnoreCase("China")) {
            lat = 34.378258;
            lon = 108.918956;
            zoom = 3;
        } else if (city.equalsIgnoreCase("hongkong")) {
            lat = 22.403687;
            lon = 114.150835;
            zoom = 6;
        } else if (city.equalsIgnoreCase("Singapore")) {
            lat = 1.353157;
            lon = 103.846974;
            zoom = 6;
        } else if (city.equalsIgnoreCase("USA")) {
            lat = 39.928251;
            lon = -100.884155;
            zoom = 3;
        } else if (city.equalsIgnoreCase("korea")) {
            lat = 35.8615124;
            lon = 127.096405;
            zoom = 3;
        } else {
            return;
        }
        if (lat != 0 || lon != 0) {
            moveCamera(gMap,lat,lon,zoom,animation);
        }

    }
    /**
     * Returns null for a negative drawable id or a finishing activity, otherwise delegates to
     * createMarkerBitmap.
     */
    public static Bitmap getMarkerBitmap(Activity act, int drawableId, String addtext) {
        if (act == null || act.isFinishing())
            return null;
        if (drawableId < 0 )
            return null;
        return createMarkerBitmap(act, drawableId, addtext);
    }

    /**
     * May be called from any thread, because building and showing the dialog is posted to the UI
     * thread. ok adds a button with no listener, which only dismisses the dialog. locationSettings
     * adds a button that opens the system location-source settings and then finishes the calling
     * activity.
     */
    public static void showLocationDialog(Activity act, boolean ok, boolean locationSettings, String message) {
        if (act == null || act.isFinishing())
            return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage(message);
                if (ok)
                    builder.setPositiveButton(StringResources.str_ok, null);
                if (locationSettings)
                    builder.setNeutralButton(StringResources.menu_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            act.startActivity(intent);
                            act.finish();
                        }
                    });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Fits the camera around the usable markers with 100 pixels of padding. hm maps Marker keys to
     * Integer values; entries with a null marker or a negative value are dropped, and markers at
     * (0,0) are left out of the bounds.
     */
    public static void fitMarkerBounds(GoogleMap map,HashMap hm,boolean animation) {
        if (map == null) {
            Log.d("RentHouse","bypass, map == null.");
            return;
        }
        if (hm == null || hm.size() == 0) {
            Log.d("RentHouse","bypass, no hm_map_marker data.");
            return;
        }
        final List<Marker> arr_marker = new ArrayList<Marker>();
        Iterator iterator = hm.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry) iterator.next();
            Marker marker = (Marker) pairs.getKey();
            int position = (int) pairs.getValue();
            if (marker == null || position < 0)
                continue;
            arr_marker.add(marker);
        }
        if (arr_marker.isEmpty()) {
            Log.d("RentHouse","bypass, arr_marker ==null");
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int padding = 100; // offset from edges of the map in pixels
        boolean included = false;
        for (Marker marker : arr_marker) {
            if (marker.getPosition().latitude == 0 && marker.getPosition().longitude == 0)
                continue;
            builder.include(marker.getPosition());
            included = true;
        }
        // LatLngBounds.Builder.build throws when no point was included, so the method stops here
        // if every remaining marker sat at (0,0).
        if (!included)
            return;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        // newLatLngBounds needs the map view to have a size, so moving before layout throws. The
        // catch then registers a load callback that replaces any earlier one and applies the same
        // update.
        try {
            if (animation)
                map.animateCamera(cu);
            else
                map.moveCamera(cu);
        } catch (Exception e1) {
            e1.printStackTrace();
            // retry once the map has finished loading
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (animation)
                        map.animateCamera(cu);
                    else
                        map.moveCamera(cu);
                }
            });
        }
    }
}
