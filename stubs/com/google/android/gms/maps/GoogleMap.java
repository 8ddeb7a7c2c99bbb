// Stand-in for Google Maps' GoogleMap (play-services-maps): keeps markers, camera, map type and
// listeners, and shows them in the SupportMapFragment's view as plain lines of text (no map
// drawing). A long press on the view gives the long-click listener the camera target; tapping a
// marker's line fires the info-window listener.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapLongClickListener longClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private LinearLayout view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            // No clamping to the map's minimum and maximum zoom, unlike the SDK.
            zoom = update.zoom;
        }
        render();
    }

    /** There is nothing to animate, so the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        mapType = type;
        render();
    }

    /**
     * Ignored: no traffic layer is drawn.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No permission check here, whereas the SDK throws SecurityException without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        render();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** The stand-in map is loaded as soon as it exists. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    void attach(LinearLayout view) {
        this.view = view;
        view.setOnLongClickListener(v -> longClick());
        render();
    }

    private boolean longClick() {
        if (longClickListener != null) {
            // The camera target is given in place of the pressed point that the SDK would give.
            longClickListener.onMapLongClick(target);
        }
        return true;
    }

    void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        TextView header = new TextView(view.getContext());
        header.setText("map type " + mapType + ", camera " + target.latitude + "," + target.longitude + " zoom " + zoom);
        view.addView(header);
        if (myLocationEnabled && uiSettings.myLocationButtonEnabled) {
            Button button = new Button(view.getContext());
            button.setText("My location");
            button.setOnClickListener(v -> {
                if (myLocationButtonClickListener != null) {
                    // The return value is ignored and the camera never moves, whereas the SDK
                    // centres on the user's location unless the listener returns true.
                    myLocationButtonClickListener.onMyLocationButtonClick();
                }
            });
            view.addView(button);
        }
        for (final Marker marker : markers) {
            TextView line = new TextView(view.getContext());
            String title = marker.getTitle() == null ? "" : marker.getTitle();
            line.setText(marker.getSnippet() == null ? title : title + " - " + marker.getSnippet());
            line.setOnClickListener(v -> {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            line.setOnLongClickListener(v -> longClick());
            view.addView(line);
        }
    }
}
