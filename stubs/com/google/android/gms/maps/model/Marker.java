// Stand-in for Google Maps' Marker (play-services-maps): a marker on the stand-in map, shown there
// as one line with its title and snippet.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Every marker's line already shows its title and snippet. */
    public void showInfoWindow() {
    }
}
