// Stand-in for Google Maps' UiSettings (play-services-maps). Only the my-location button setting
// matters to the stand-in map (it shows a "My location" button); the others have no view here.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.render();
    }

    /**
     * This setter and the three below ignore their argument, unlike the real UiSettings, which
     * switches that control on the map.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
