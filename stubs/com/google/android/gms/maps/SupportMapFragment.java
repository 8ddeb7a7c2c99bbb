// Stand-in for Google Maps' SupportMapFragment (play-services-maps): an androidx Fragment whose view
// lists the map's markers as lines of text (see GoogleMap); getMapAsync calls back on the main
// thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.setFillViewport(true);
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        map.attach(list);
        return scroll;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Unlike the real fragment, which requires getMapAsync to be called on the main thread,
        // this one accepts a call from any thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
