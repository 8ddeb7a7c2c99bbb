/*
 * Shows rental listings around a chosen point, either as a list fragment or as map markers, and
 * swaps between the two using the static viewMode and the bottom navigation. loadData turns on the
 * progress bar and asks RentHouseApi for up to itemLimit items near a point. Replies come back as
 * Messages to MessageHandler, which parses the JSON into DataStore and calls switchView to draw
 * the current mode. The map only becomes usable after getMapAsync calls onMapReady, which stores
 * googleMap and runs refreshMap. State shared across methods includes DataStore's items,
 * LocationTracker.lastLocation, selectedLatLng and markerMap, and the progress bar's visibility
 * serves as a busy flag.
 */
package xyz.obviren.renthouse.rent.view;

import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.LocationTracker;
import app.resources.MapUtils;
import app.resources.MarkerLoader;
import app.resources.MenuRes;
import app.resources.StringResources;

import app.house.RentHouseApi;

import data.DataStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import rentlist.RentListFragment;

import ads.AdManager;

import app.auth.GoogleSignInHelper;

import app.web.JsonParsers;

import java.util.ArrayList;
import java.util.HashMap;

import xyz.obviren.renthouse.rent.edit.Addnew_or_Modify;

// MapView + ListView( show as swich )
public class MainActivity_Map_Rent extends AppCompatActivity
        implements LocationListener, OnMapReadyCallback {

    /**
     * Static, so the mode survives recreate() after a permission grant or a missing location fix;
     * onCreate reads it to preselect the tab, and switchView treats any value other than 0 as map
     * mode.
     */
    public static int viewMode = 0;       // 0-list, 1-map
    private BottomNavigationView bottomNav = null;

    private ProgressBar progressBar = null;

    /**
     * Built with no Looper argument, so it binds to the main thread that constructs the activity;
     * RentHouseApi and the sign-in helper post their results here.
     */
    private MessageHandler handler = new MessageHandler();

    //  google map
    private HashMap markerMap = null;
    /**
     * Stays null until onMapReady runs, so every method that touches the map checks it first.
     */
    private GoogleMap googleMap = null;
    /**
     * Centre of the next query: set by a long-press, by the local-query dialog, or filled in by
     * loadData from lastLocation when it is null.
     */
    private LatLng selectedLatLng;
    //
    private Button selectButton;
    private Button localButton;

    /**
     * Passed to RentHouseApi as the maximum number of items and also shown in the title as "num:".
     */
    private static int itemLimit = 100;

    //
    private int selectedNavId = -1;
    /**
     * Starts at -1, and onCreate selects its tab before this listener is attached, so the first
     * tap on the already-highlighted tab still runs switchView; later taps on the current tab are
     * ignored.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (item.getItemId() == selectedNavId) {
                // ignore.
                return false;
            } else {
                selectedNavId = (item.getItemId());
            }
            boolean ret = false;
            int itemId = item.getItemId();
            // For example, a tap on the map tab sets viewMode to 1, and switchView then hides the
            // list container and shows the map fragment.
            if (itemId == IdRes.navigation_list) {
                viewMode = 0;
                switchView();

                ret = true;
            } else if (itemId == IdRes.navigation_map) {
                viewMode = 1;
                switchView();

                ret = true;
            }
            return ret;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws edge to edge behind transparent system bars; the inset listener below pads the app
        // bar by the status-bar height so the toolbar is not covered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        setContentView(LayoutRes.app_bar_main_renthouse);

        // 設定状態欄高度
        AppBarLayout appbar = findViewById(IdRes.app_layout);
        if(appbar != null) {
            ViewCompat.setOnApplyWindowInsetsListener(appbar, (view, windowInsets) -> {
                int top = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());

                return windowInsets;
            });
        }

        progressBar = (ProgressBar) findViewById(IdRes.progressBar1);

        // BottomNavigationView
        bottomNav = findViewById(IdRes.navigation);
        if(bottomNav != null) {
            // Runs before the listener is set, so no callback fires here; it only brings the
            // highlighted tab in line with the restored viewMode.
            if(viewMode == 0) bottomNav.setSelectedItemId(IdRes.navigation_list);
            else if(viewMode == 1) bottomNav.setSelectedItemId(IdRes.navigation_map);
            bottomNav.setOnNavigationItemSelectedListener(navListener);
        }

        //
        selectButton = findViewById(IdRes.btn_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showShortToast(MainActivity_Map_Rent.this, getString(StringResources.str_longpress_map));
                // In list mode it goes through the tab, so navListener records selectedNavId and
                // switches. In map mode it calls switchView directly, because reselecting the
                // current tab would be ignored.
                if(viewMode == 0) {
                    // 自动切换到 map view.
                    bottomNav.setSelectedItemId(IdRes.navigation_map);
                } else {
                    viewMode = 1;
                    switchView();
                }
            }
        });

        //
        localButton = findViewById(IdRes.btn_local);
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalQueryDialog();
            }
        });

        // Must come before initMap and switchView, which read DataStore.getItems().
        DataStore.init(this);

        // initMap only requests the map asynchronously, so googleMap is still null during this
        // switchView; markers are drawn later through onMapReady and refreshMap.
        initMap();
        switchView();

        // apply signin account...
        if(!AuthSession.signedIn) GoogleSignInHelper.autoLogin(this, handler);

        // ads
        {
            AdManager.showBannerInLayout(this, (FrameLayout) findViewById(IdRes.ad_view_container), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.menu_renthouse_maplist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // "addnew" with pos -1 adds no "pos" extra, and true makes openEditor finish this activity
        // after starting the editor.
        if (id == IdRes.menu_add) {
            openEditor(this,"addnew",-1, true);

        } else if (id == IdRes.menu_exit) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map_) {
        if (map_ == null) {
            Log.e("RentHouse", "error! map==null.");
            AppUtils.showShortToast(MainActivity_Map_Rent.this, "error! map==null.");
        } else {
            // setup map...
            googleMap = map_;

            // Once the map is configured, refreshMap attaches the listeners and either loads data
            // or draws what DataStore already holds.
            LocationTracker.setupMap(
                    MainActivity_Map_Rent.this,
                    googleMap,
                    false, true, false, true);

            refreshMap();
        }
    }

    /**
     * Returns early when the map already exists; otherwise it shows the map fragment and registers
     * this activity, so onMapReady is called later. A missing fragment only produces a toast and a
     * log entry.
     */
    private void initMap() {
        if(googleMap != null) {
            return;
        }

        // mapfragment...
        SupportMapFragment mapFragment =
                (SupportMapFragment) (
                        getSupportFragmentManager().findFragmentById(IdRes.fragment_map));
        if(mapFragment == null) {
            AppUtils.showShortToast(MainActivity_Map_Rent.this, "error, map fragment is miss.");
            Log.e("RentHouse", "error, map fragment is miss.");

            return;
        }
        getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    //
    @Override
    protected void onResume() {
        super.onResume();

        // refresh location...
        LocationTracker.refreshLocation(
                MainActivity_Map_Rent.this, this /*activity*/,
                googleMap,
                -1);

        // keep signed in status...
        GoogleSignInHelper.keepAlive(this, handler);

        // Each resume rebuilds the title, so a sign-in completed while paused shows up.
        updateTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loads only when nothing is cached; selectedLatLng is null on a fresh start, so loadData
        // falls back to the last location fix.
        if(DataStore.getItems() == null) {
            loadData(selectedLatLng);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop location updates while paused.
        LocationTracker.stopUpdates(this);
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(@NonNull Location loc_) {
        // Only records the fix; it does not start a query.
        updateLocation(loc_);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // location permission request
        if (requestCode == 2457) {
            if (permissions.length >= 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //PERMISSION_GRANTED
                    this.recreate();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) { // PERMISSION_DENIED
                    AppUtils.showMessage(MainActivity_Map_Rent.this,"GPS Permission was denied!");
                }
            }
        }
    }

    //
    private void openEditor(final Activity activity, final String action, final int pos, final boolean bFinish) {
        // Login first?
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showMessage(activity, activity.getString(StringResources.no_internet_connection));
            return;
        }
        if(AuthSession.signedIn == false) {
            AppUtils.showMessage(activity, activity.getString(StringResources.str_no_login));
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, Addnew_or_Modify.class);
        intent.putExtra("action", action);
        if (pos >= 0) {
            intent.putExtra("pos", pos);
        }
        activity.startActivity(intent);

        clearFragments();
        LocationTracker.stopUpdates(this);

        hideProgress();

        if(bFinish == true) {
            activity.finish();
        }
    }

    //
    private synchronized boolean loadData(LatLng latLng) {
        if (progressBar != null) {
            if(progressBar.isShown()) {
                Log.d("RentHouse", "bypass! busy... do_data_update()..");

                return false;
            }
        }
        if (!AppUtils.isNetworkConnected(MainActivity_Map_Rent.this)) {
            AppUtils.showMessage(MainActivity_Map_Rent.this, getString(StringResources.no_internet_connection));

            return false;
        }
        if(latLng == null) {
            if(LocationTracker.lastLocation == null) {
                AppUtils.showMessage(MainActivity_Map_Rent.this, getString(StringResources.gps_not_enable)
                        + getString(StringResources.longpress_to_select_a_place));

                return false;
            } else {
                //select last location.
                selectedLatLng = new LatLng(
                        LocationTracker.lastLocation.getLatitude(),
                        LocationTracker.lastLocation.getLongitude());
                latLng = selectedLatLng;
            }
        }

        // Set before the call so another loadData made while the request runs is bypassed. It is
        // hidden here only if the request fails to start; otherwise the handler's done, error or
        // query-result message hides it.
        showProgress();

        if(!RentHouseApi.getAllRentHouses(MainActivity_Map_Rent.this, handler,
                latLng, itemLimit)) {
            hideProgress();

            AppUtils.showMessage(this, "error at get data.");

            return false;
        }
        return true;
    }
    /**
     * Replaces lastLocation when there is no earlier fix, when no items are loaded, or when either
     * coordinate differs by any amount, because the comparison uses exact equality. For example,
     * with items loaded and a stored fix of (1.0, 2.0), a new (1.0, 2.0) does nothing, while (1.0,
     * 2.0001) shows the toast and is stored. The toast shows retryCount before it is incremented.
     */
    private synchronized void updateLocation(@NonNull Location loc_) {
        if(loc_ == null) return;

        if( LocationTracker.lastLocation == null ||
                DataStore.getItems() == null ||
                (LocationTracker.lastLocation != null &&
                        (LocationTracker.lastLocation.getLatitude() != loc_.getLatitude() ||
                                LocationTracker.lastLocation.getLongitude() != loc_.getLongitude())) ) {
            // update...
            AppUtils.showToast(MainActivity_Map_Rent.this, false,
                    getString(StringResources.onLocationChanged) + "(" + LocationTracker.retryCount + ")");

            LocationTracker.lastLocation = loc_;
            LocationTracker.retryCount++;
        }
    }
    /**
     * Sets the toolbar as the action bar on each call and builds a title such as "<app name>
     * uid:42 num:100."; the uid part appears only when signed in. invalidateOptionsMenu then
     * rebuilds the menu for the new bar.
     */
    private void updateTitle() {
        // update title.
        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            String title = getString(StringResources.app_name) + " ";
            if(AuthSession.signedIn == true) {
                title += "uid:" + AuthSession.getUserNo();
            }
            title += " num:" + itemLimit + ".";
            actionBar.setTitle(title);
        }
        invalidateOptionsMenu();
    }

    // swich to view by viewMode (0-list,  1-map).
    private void switchView() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) (
                        getSupportFragmentManager()
                                .findFragmentById(IdRes.fragment_map));
        if (mapFragment != null) {
            FrameLayout fl = findViewById(IdRes.flContent);
            if(fl != null) {
                if (viewMode == 0) {
                    try {
                        // hide map...
                        getSupportFragmentManager().beginTransaction()
                                .hide(mapFragment).commit();

                        // change to list view...
                        Fragment fragment = RentListFragment.class.newInstance();
                        getSupportFragmentManager().beginTransaction()
                                .replace(IdRes.flContent, fragment)
                                .commit();
                    }catch (Exception e) {
                        e.printStackTrace();

                        Log.e("RentHouse", "error: " + e.getLocalizedMessage());
                    }

                    fl.setVisibility(FrameLayout.VISIBLE);

                } else {
                    // map view...
                    try {
                        fl.setVisibility(FrameLayout.GONE);

                        //show map...
                        getSupportFragmentManager().beginTransaction()
                                .show(mapFragment).commit();

                        // markerMap is null when the current data has not been drawn yet;
                        // clearMapState resets it before each new query, so the next call here
                        // redraws.
                        if(DataStore.getItems() != null) {
                            if(markerMap == null) {
                                setupMarkers();
                            } else {
                                // fit markers to bound...
                                MapUtils.fitMarkerBounds(googleMap, markerMap, true);
                            }
                            setupMapListeners();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Called from onMapReady and from the data-updated message. Without items it starts a load and
     * returns false, and the result reaches switchView through the handler. With items it draws
     * the current mode and returns true.
     */
    private boolean refreshMap() {
        if(googleMap == null) {
            return false;
        }

        setupMapListeners();

        if(DataStore.getItems() == null) {
            loadData(selectedLatLng);

            return false;
        } else {
            // switch with mode...
            switchView();

            return true;
        }
    }
    /**
     * Removes each fragment in its own transaction; any exception is printed and swallowed.
     */
    private void clearFragments() {

        try {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment).commit();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    //
    private void setupMapListeners() {
        if(googleMap == null) {
            return;
        }

        // on my location button click
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                Log.d("RentHouse", "onMyLocationButtonClick().");

                return LocationTracker.showMyLocation(MainActivity_Map_Rent.this, googleMap);
            }
        });

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                Log.d("RentHouse", "Map clicked");

                if(latLng != null) {
                    double latitude = latLng.latitude;
                    double longitude = latLng.longitude;
                    if (selectedLatLng == null ||
                            (selectedLatLng != null &&
                                    (latitude != selectedLatLng.latitude || longitude != selectedLatLng.longitude)))
                    {
                        LatLng selectedLatLngTmp = new LatLng(latitude, longitude);

                        String title = MapUtils.getAddressText(MainActivity_Map_Rent.this, latitude, longitude);
                        if (title != null && !title.trim().isEmpty()) {
                            AppUtils.showShortToast(MainActivity_Map_Rent.this, title);
                        }

                        selectedLatLng = selectedLatLngTmp;
                        MarkerOptions markerOptions = new MarkerOptions().position(selectedLatLng).title(title);
                        // This marker is not in markerMap, so tapping its info window reaches the
                        // "can't find this marker" toast in showMarkerDetail; googleMap.clear()
                        // removes it before the next query.
                        googleMap.addMarker(markerOptions);

                        // show dialog...
                        showPlaceDialog(selectedLatLngTmp, title);
                    }
                }
            }
        });
    }

    //
    private void setupMarkers() {
        if(viewMode != 1) return;
        if(googleMap == null) return;

        if(markerMap != null) {
            Log.d("RentHouse", "bypass!　hm_map_marker != null.");
            return;
        }
        clearMapState();
        markerMap = MarkerLoader.addMarkers(this, googleMap, DataStore.getItems(), false);
        if(markerMap != null) {
            // marker click event.
            googleMap.setOnInfoWindowClickListener(
                    new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            showMarkerDetail(marker);
                        }
                    });
        } else {
            AppUtils.showToast(this, false, "no item.");
        }
    }

    //
    private void clearMapState() {
        if(googleMap != null) {
            googleMap.clear();
        }
        if(markerMap != null) {
            markerMap.clear();
            markerMap = null;
        }
    }

    //
    private void showLocalQueryDialog() {
        if(progressBar != null) {
            if(progressBar.isShown()) {
                return;
            }
        }
        if(googleMap == null) {
            return;
        }

        // check it no loation...
        if(LocationTracker.lastLocation == null ||
                (LocationTracker.lastLocation.getLatitude() == 0 &&
                        LocationTracker.lastLocation.getLongitude() == 0)) {
            recreate(); return;
        }

        {
            // query data by last location...
            String title = MapUtils.getAddressText(
                    MainActivity_Map_Rent.this,
                    LocationTracker.lastLocation.getLatitude(),
                    LocationTracker.lastLocation.getLongitude());

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_Map_Rent.this);

            builder.setTitle(getString(StringResources.str_query_local));
            builder.setMessage(title);
            builder.setPositiveButton(
                    getString(StringResources.str_query),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Old data is dropped before lastLocation is re-checked, so even a fix
                            // lost in the meantime leaves the map and the list empty.
                            DataStore.clear();
                            clearMapState();

                            if(LocationTracker.lastLocation == null) {
                                return;
                            }
                            selectedLatLng  = new LatLng(
                                    LocationTracker.lastLocation.getLatitude(),
                                    LocationTracker.lastLocation.getLongitude());
                            loadData(selectedLatLng);
                        }
                    });
            builder.setNegativeButton(
                    getString(StringResources.str_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }
    /**
     * Uses the same busy and map checks as the local-query dialog, but a null point or (0, 0)
     * point simply returns. Confirming clears the cached data and markers and queries around the
     * long-pressed point.
     */
    private void showPlaceDialog(LatLng latLng_, String title) {
        if(progressBar != null) {
            if(progressBar.isShown()) {
                return;
            }
        }
        if(googleMap == null) {
            return;
        }

        // check it no loation...
        if(latLng_ == null ||
                (latLng_.latitude == 0 &&
                        latLng_.longitude == 0)) {
            return;
        }

        // query data by selected location...
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_Map_Rent.this);

        builder.setTitle(getString(StringResources.str_query_local) + ":");
        builder.setMessage(title);
        builder.setPositiveButton(
                getString(StringResources.str_query),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DataStore.clear();
                        clearMapState();

                        if(latLng_ == null) {
                            return;
                        }
                        selectedLatLng  = latLng_;
                        loadData(selectedLatLng);
                    }
                });
        builder.setNegativeButton(
                getString(StringResources.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    //
    private void showMarkerDetail(final Marker marker) {
        if(viewMode != 1 || googleMap == null) {
            return;
        }
        if(markerMap == null || markerMap.size() <= 0) {
            Log.e("RentHouse", "no hm_map_marker data.");
            return;
        }

        if(marker == null || markerMap.get(marker) == null) {
            AppUtils.showToast(this, false, "can't find this marker...");
            return;
        }

        int position = (int)(markerMap.get(marker));
        if(position <= -1) {
            Log.e("RentHouse", "no alist at " + position);
            return;
        }

        if(DataStore.getItems() == null || DataStore.getItems().get(position) == null) {
            Log.e("RentHouse", "no data at " + position);
            return;
        }

        if(position <= -1) {
            AppUtils.showToast(this, false, "error! map marker id at " + position);
            Log.e("RentHouse", "no data at jobj pos=" + position);
            return;
        }

        // show detail for each renthouse
        Intent intent = new Intent();
        intent.setClass(this, Content_Renthouse.class);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    //
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    // Message Handler class
    private class MessageHandler extends Handler {
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is received. call activity.
            if (MainActivity_Map_Rent.this == null ||
                    MainActivity_Map_Rent.this.isFinishing()) {
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }

            switch (msg.what) {
                case 7340292:   // data list updated
                    // Acts only in map mode, and list mode ignores it. arg1 == 1 clears the drawn
                    // markers first, so refreshMap, through switchView and setupMarkers, redraws
                    // them from the new data.
                    if(viewMode == 1) {
                        if(msg.arg1 == 1) {
                            clearMapState();
                        }
                        refreshMap();
                    }
                    break;

                case 9437238:   // done
                    hideProgress();
                    break;

                case 152043537: // error message
                    hideProgress();

                    if(msg.obj != null) {
                        String error = (String)msg.obj;
                        AppUtils.showMessage(MainActivity_Map_Rent.this,error);
                    }
                    break;

                // Success requires "result" to equal the string "true" and a "data" value that is
                // also a string; the parsed list replaces DataStore's items and switchView draws
                // it. Otherwise a "msg" containing "no data" chooses the no_any_data text and any
                // other "msg" chooses no_any_my_data. Missing JSON or no "msg" ends in "unknown
                // error!". For example, {"result":"false","msg":"no data"} shows no_any_data
                // followed by "no data".
                case 153092097: // query result
                    hideProgress();

                    if(msg.obj != null) {
                        String sJson = (String)msg.obj;
                        if(sJson != null && !sJson.isEmpty()) {
                            HashMap hmJson = JsonParsers.parseMap(sJson);
                            if(hmJson != null) {
                                if(hmJson.get("result") != null && ((String)hmJson.get("result")).equals("true") &&
                                        hmJson.get("data") != null) {
                                    ArrayList alist = JsonParsers.parseList((String)hmJson.get("data"));
                                    if(alist != null) {
                                        DataStore.setItems(alist);
                                        switchView();
                                        // Leaves the switch, which skips the message checks and
                                        // the unknown-error fallback.
                                        break;
                                    }
                                }

                                if(hmJson.get("msg") != null) {
                                    if (((String) hmJson.get("msg")).contains("no data")) {
                                        AppUtils.showMessage(MainActivity_Map_Rent.this,
                                                getString(StringResources.no_any_data) + "\n" + (String)hmJson.get("msg"));
                                    } else {
                                        AppUtils.showMessage(MainActivity_Map_Rent.this,
                                                getString(StringResources.no_any_my_data) + "\n" + (String)hmJson.get("msg"));
                                    }
                                    break;
                                }
                            }
                        }

                        AppUtils.showMessage(MainActivity_Map_Rent.this,"unknown error!");
                    }
                    break;

                default:
                    // Any other code goes to the base Handler, whose handleMessage does nothing.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
