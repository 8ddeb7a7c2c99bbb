/*
 * Shows the signed-in user's own rental requests, either as a list fragment or as markers on a
 * Google map, switched with a bottom navigation bar. onCreate checks the network and sign-in, then
 * showCurrentView starts the map fragment's async load. onMapReady stores the map and calls
 * updateContent, which either fetches data through RentRequests.getMyData or redraws from the list
 * cached in RentDataStore. Fetch replies arrive at MessageHandler, which parses the JSON, replaces
 * the stored list and redraws. viewMode, map and markerIndexMap are shared state: createMarkers
 * does nothing while markerIndexMap is non-null, and clearMap resets it to null so the next draw
 * rebuilds the markers.
 */
package xyz.obviren.renthouse.userrequest.manage;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.LocationTracker;
import app.resources.MapUtils;
import app.resources.MarkerLoader;
import app.resources.MenuRes;
import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.StringResources;

import app.auth.GoogleSignInHelper;

import app.house.RentRequests;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import data.RentDataStore;

import listing.RequestListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.web.JsonParsers;

import xyz.obviren.renthouse.userrequest.edit.Addnew_or_Modify;
import xyz.obviren.renthouse.userrequest.view.Content_Renthouse_request;

/**
 * Acts as its own map-ready callback and location listener, so the map fragment and
 * LocationTracker call these methods directly.
 */
public class MainActivity_Map_Manage_userrequest extends AppCompatActivity
        implements OnMapReadyCallback, LocationListener {

    /**
     * Also serves as a busy flag: loadData will not start a second fetch while this bar is shown.
     */
    private ProgressBar progressBar;

    private BottomNavigationView bottomNavigation;
    /**
     * Last long-pressed point; a long press at exactly the same coordinates adds no second marker.
     */
    private LatLng selectedLatLng;
    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper and
     * every message below is handled on the UI thread.
     */
    private MessageHandler handler = new MessageHandler();
    /**
     * Maps each Marker to its index in the RentDataStore list; null means no markers exist yet,
     * which is how createMarkers and showCurrentView decide whether to rebuild.
     */
    private HashMap markerIndexMap = null;
    private int viewMode = 0; // 0:放list,1:放map
    /**
     * Set only in onMapReady; most map work returns early while it is null.
     */
    private GoogleMap map = null;
    /**
     * Id of the last accepted bottom navigation item; it starts at -1 so no real item matches
     * before the first selection.
     */
    private int navItemId = -1;

    // *********************************************************************************************
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            Activity activity = MainActivity_Map_Manage_userrequest.this;
            // A late reply can arrive after the screen has started closing; such messages are
            // dropped so no dialogs open on a finishing activity.
            if (activity == null || activity.isFinishing()) {
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }
            switch (message.what) {
                case 9437237:
                    showProgress();
                    break;
                case 9437238:
                    hideProgress();
                    break;
                // Data reply: message.obj holds JSON text. Only a result of "true" with a parsable
                // data list replaces the stored list; otherwise the msg field, or a generic error
                // text, is shown.
                case 153092098:
                    hideProgress();
                    if (message.obj != null) {
                        String alljson = (String) message.obj;
                        if (alljson != null && !alljson.isEmpty()) {
                            HashMap values = JsonParsers.parseMap(alljson);
                            if (values != null) {
                                if (values.get("result") != null && values.get("result").equals("true") && values.get("data") != null) {
                                    ArrayList alist = JsonParsers.parseList((String) values.get("data"));
                                    if (alist != null) {
                                        // Old markers and their index map are dropped before the
                                        // list is replaced, so no marker keeps pointing at an
                                        // index into the previous list.
                                        clearMap();
                                        RentDataStore.clear();
                                        RentDataStore.setList(alist);
                                        // In map mode only the markers are rebuilt, which works
                                        // because clearMap just set markerIndexMap to null; in
                                        // list mode showCurrentView installs a new list fragment
                                        // over the new data.
                                        if (1 == viewMode) {
                                            createMarkers();
                                            return;
                                        }
                                        showCurrentView();
                                        return;
                                    }
                                }
                                // A msg containing "no data" is shown as the localized no-data
                                // text instead of the server's wording.
                                if (values.get("msg") != null && ((String) values.get("msg")).contains("no data")) {
                                    AppUtils.showMessage(MainActivity_Map_Manage_userrequest.this, getString(StringResources.no_any_my_data));
                                    return;
                                }
                                if (values.get("msg") != null) {
                                    AppUtils.showMessage(MainActivity_Map_Manage_userrequest.this, (String) values.get("msg"));
                                    return;
                                }
                                AppUtils.showMessage(MainActivity_Map_Manage_userrequest.this, "unknown error!");
                            }
                            break;
                        }
                    }
                    break;
                // Error reply: message.obj carries the error text; without it only the progress
                // bar is hidden.
                case 152043537:
                    hideProgress();
                    if (message.obj != null) {
                        String errMsg = (String) message.obj;
                        AppUtils.showMessage(MainActivity_Map_Manage_userrequest.this, errMsg);
                        return;
                    }
                    break;
                // Acts only in map mode; an arg1 of 1 also wipes the map and markers first, so
                // updateContent redraws them or refetches when no list is stored.
                case 7340292:
                    if (viewMode == 1) {
                        if (message.arg1 == 1) {
                            clearMap();
                        }
                        updateContent();
                    }
                    break;
                default: super.handleMessage(message);

            }
        }
    }

    // *********************************************************************************************
    private void clearFragments() {
        try {
            // Each fragment is removed in its own transaction; any exception is printed and
            // swallowed so leaving the screen continues.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *********************************************************************************************
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning false for the already-selected item skips a redundant rebuild of the same
            // view.
            if (item.getItemId() == navItemId) return false;

            int itemId = item.getItemId();
            if (itemId == IdRes.navigation_list) {
                viewMode = 0;
                showCurrentView();
            } else if (itemId == IdRes.navigation_map) {
                // The map tab is refused while no requests are stored; returning false leaves the
                // current tab selected and viewMode unchanged.
                if (RentDataStore.getList() == null || RentDataStore.getList().size() <= 0) {
                    AppUtils.showMessage(MainActivity_Map_Manage_userrequest.this, getString(StringResources.no_any_my_data));
                    return false;
                }
                viewMode = 1;
                showCurrentView();
            } else {
                return false;
            }
            // Updated only after a mode switch was accepted, so a refused map tap can be retried.
            navItemId = item.getItemId();
            return true;
        }
    };

    // *********************************************************************************************
    private synchronized void openEditor(final Activity activity, final String actionType, final int position, boolean bFinish) {
        // Requires both network and a signed-in session; if either check fails a message is shown
        // and no editor starts.
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showMessage(activity, activity.getString(StringResources.no_internet_connection));
            return;
        }
        if (!AuthSession.signedIn) {
            AppUtils.showMessage(activity, activity.getString(StringResources.str_no_login));
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, Addnew_or_Modify.class);
        intent.putExtra("action", actionType);
        // The position extra is sent only when non-negative, so the add menu's -1 leaves "pos" out
        // entirely.
        if (position >= 0) {
            intent.putExtra("pos", position);
        }
        // The map and markers are cleared and all fragments removed after launching the editor;
        // when bFinish is true, as from the add menu, this screen then closes.
        clearMap();
        activity.startActivity(intent);
        clearFragments();
        hideProgress();
        if (bFinish) {
            activity.finish();
        }
    }

    // *********************************************************************************************
    private void handleMarkerClick(Marker marker) {
        // Info-window clicks count only in map mode with a ready map.
        if (viewMode != 1 || map == null) return;

        if (markerIndexMap == null || markerIndexMap.size() <= 0) {
            Log.e("RentHouse", "no hm_map_marker data.");
            return;
        }

        // Markers missing from the index, such as those added by a long press in
        // setupMapLongClick, only produce a toast.
        if (markerIndexMap.get(marker) == null) {
            AppUtils.showToast(this, false, "can't find this marker...");
            return;
        }

        // The value is the list index stored by MarkerLoader.addMarkers for this marker; a
        // negative index has no list entry.
        int alistPos = (int) markerIndexMap.get(marker);
        if (alistPos <= -1) {
            Log.e("RentHouse", "no alist data at " + alistPos);
            return;
        }

        ArrayList alist = RentDataStore.getList();
        if (alist == null || alist.get(alistPos) == null) {
            return;
        }

        // open the detail of this request
        if (alistPos > -1) {
            openDetail(alistPos);
        } else {
            AppUtils.showToast(this, false, "error! map marker id at " + alistPos);
            Log.e("RentHouse", "no data at jobj pos=" + alistPos);

        }
    }

    // *********************************************************************************************
    private void updateContent() {
        // Needs the map. With no stored list a network fetch starts and its reply comes back
        // through the handler; otherwise the current view is redrawn from the stored list.
        if (map == null) return;
        if (RentDataStore.getList() == null) {
            loadData();
        } else {
            showCurrentView();
        }
    }

    // *********************************************************************************************
    private void setupMapLongClick() {
        if (map == null) return;

        // The long-press listener is registered only in map mode; showCurrentView calls this on
        // every switch to the map.
        if (viewMode == 1) {   // map mode

            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    Log.d("RentHouse", "Map clicked");
                    double lat, lon;
                    if (latLng != null) {
                        lat = latLng.latitude;
                        lon = latLng.longitude;
                    } else {
                        return;
                    }
                    // Exact coordinate comparison: any different point adds a new marker titled
                    // with its reverse-geocoded address, and earlier long-press markers stay until
                    // clearMap.
                    if (selectedLatLng == null || lat != selectedLatLng.latitude || lon != selectedLatLng.longitude) {
                        LatLng newLatLng = new LatLng(lat, lon);
                        String adrText = MapUtils.getAddressText(MainActivity_Map_Manage_userrequest.this, lat, lon);
                        // The toast appears only for a non-blank address, but the marker is added
                        // either way, possibly with an empty or null title.
                        if (adrText != null && !adrText.trim().isEmpty()) {
                            AppUtils.showShortToast(MainActivity_Map_Manage_userrequest.this, adrText);
                        }
                        selectedLatLng = newLatLng;
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(selectedLatLng)
                                .title(adrText);
                        map.addMarker(markerOptions);
                    }
                }
            });
        }
    }

    // *********************************************************************************************
    private void initMapFragment() {

        // If the map fragment cannot be found by id, a toast and log report it and onMapReady is
        // never called.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(IdRes.fragment_map);
        if (mapFragment == null) {
            AppUtils.showShortToast(this, "error, map fragment is miss.");
            Log.e("RentHouse", "error, map fragment is miss.");
            return;
        }
        // The fragment is shown before getMapAsync; onMapReady runs later, once the map is ready.
        getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    // *********************************************************************************************
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // *********************************************************************************************
    private void showCurrentView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(IdRes.fragment_map);
        // Map loading starts even in list mode, so the map is usually ready by the time the user
        // opens the map tab.
        if (map == null) initMapFragment(); // pre-load

        View content_fragment = findViewById(IdRes.flContent);

        // List mode hides the map fragment and puts a newly created RequestListFragment into
        // flContent on every call.
        if (viewMode == 0) {    // list mode
            try {
                Fragment fragment = null;
                if (mapFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();
                }

                fragment = RequestListFragment.class.newInstance();
                getSupportFragmentManager().beginTransaction().replace(IdRes.flContent, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RentHouse", "error: " + e.getLocalizedMessage());
            }
            content_fragment.setVisibility(View.VISIBLE);
        } else {    // map mode
            content_fragment.setVisibility(View.GONE);
            if (mapFragment != null) {
                getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
            }
            // Without stored data map mode stops here; onMapReady or a data reply redraws later.
            if (RentDataStore.getList() == null) return;

            // Markers are built when none exist; otherwise the camera is only refitted around the
            // existing ones.
            if (markerIndexMap == null) {
                createMarkers();
            } else {
                MapUtils.fitMarkerBounds(map, markerIndexMap, true);
            }
            setupMapLongClick();
        }
    }

    // *********************************************************************************************
    private void createMarkers() {
        // Returns with no map yet or while markers already exist, so each data load builds markers
        // at most once.
        if (map == null || markerIndexMap != null) return;

        // markerIndexMap is already null here, so this call only wipes what is drawn on the map,
        // including long-press markers.
        clearMap();
        // Returns the marker-to-index map used by handleMarkerClick, or null when nothing was
        // added.
        markerIndexMap = MarkerLoader.addMarkers(this, map, RentDataStore.getList(), true);
        if (markerIndexMap == null) {
            AppUtils.showToast(this, false, "no item.");
            return;
        }

        // Info-window taps open the detail screen through handleMarkerClick.
        if (viewMode == 1) {
            // marker on click -- 註冊事件 onInfoWindowClick
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    handleMarkerClick(marker);
                }
            });
        }

    }

    // *********************************************************************************************
    private void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    // *********************************************************************************************
    private void clearMap() {
        // Setting markerIndexMap to null is the signal that lets createMarkers build fresh markers
        // next time.
        if (map != null) map.clear();
        if (markerIndexMap != null) {
            markerIndexMap.clear();
            markerIndexMap = null;
        }
    }

    // *********************************************************************************************
    private boolean loadData() {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
            return false;
        }

        // A visible progress bar means a fetch is already running, so a second one is not started.
        if (progressBar != null && progressBar.isShown()) return false;

        showProgress();
        // getMyData returning false means the request did not start; otherwise the reply arrives
        // later as a handler message. The method returns true only when a fetch started.
        if (!RentRequests.getMyData(this, handler, AuthSession.getUserNo())) {
            hideProgress();
            AppUtils.showMessage(this, "error at get data.");
            return false;
        }
        return true;
    }

    // *********************************************************************************************
    void openDetail(int position) {
        // The position is an index into RentDataStore's list, so it stays valid only until the
        // next data reply replaces that list.
        if (RentDataStore.getList() == null) return;

        Intent i = new Intent();
        i.setClass(this, Content_Renthouse_request.class);
        i.putExtra("type", "my");
        i.putExtra("pos", position);
        startActivity(i);
    }

    // *********************************************************************************************
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // *********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main_manage);

        progressBar = (ProgressBar) findViewById(IdRes.progressBar1);

        //check sucess network connected
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showDialog(this, false, false, true, getString(StringResources.no_internet_connection));
            return;
        } else if (!AuthSession.signedIn || FirebaseAuth.getInstance() == null || FirebaseAuth.getInstance().getCurrentUser() == null) {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (AuthSession.signedIn) {
                // The title ends with the user number of the signed-in session.
                actionBar.setTitle(getString(StringResources.manage) + "-" + getString(StringResources.user_post) + ",uid:" + AuthSession.getUserNo());
            }
        }

        bottomNavigation = (BottomNavigationView) findViewById(IdRes.navigation);
        if (bottomNavigation != null) {
            // The tab is selected before the listener is attached, so this initial selection does
            // not run navListener and navItemId stays -1.
            if (viewMode == 0) {
                bottomNavigation.setSelectedItemId(IdRes.navigation_list);
            } else if (viewMode == 1) {
                bottomNavigation.setSelectedItemId(IdRes.navigation_map);
            }
            bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        }

        // The data store is set up before showCurrentView first reads it.
        RentDataStore.init(this);

        showCurrentView();
    }

    // *********************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.menu_main_manage, menu);
        return true;
    }

    // *********************************************************************************************
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Every fix is stored in the shared LocationTracker, and the shared counter rises on
            // each one.
            LocationTracker.lastLocation = location;

            // Only the fix that arrives when the counter reads exactly 2 shows a toast and moves
            // the camera; other fixes are only stored.
            if (LocationTracker.retryCount == 2) {
                AppUtils.showToast(this, false, getString(StringResources.onLocationChanged) + "(" + LocationTracker.retryCount + ")");
                if (map != null) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    MapUtils.moveCamera(map, lat, lon, LocationTracker.zoomLevel, false);
                }
            }
            LocationTracker.retryCount++;
        }
    }

    // *********************************************************************************************
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (googleMap == null) {
            Log.e("RentHouse", "error! map==null.");
            AppUtils.showShortToast(this, "error! map==null.");
            return;
        }

        map = googleMap;

        // Location features are configured on the new map before content is drawn on it.
        LocationTracker.setupMap(this, map, false, true, false, true);

        // First draw: either fetch the user's requests or draw the stored list.
        updateContent();
    }

    // *********************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == IdRes.menu_add) {  // add new
            // Adding a request opens the editor and finishes this screen.
            openEditor(this, "addnew", -1, true); // addnew
        } else if (i == android.R.id.home || i == IdRes.menu_exit) {
            // Exit and Up both clear the stored list and stop location updates before finishing.
            RentDataStore.clear();
            LocationTracker.stopUpdates(this);
            finish();
        } else {
            // Any other menu id throws IllegalStateException.
            throw new IllegalStateException("Unexpected value: " + item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }

    // *********************************************************************************************
    @Override
    protected void onPause() {
        super.onPause();

        // Location updates stop while paused; onResume asks LocationTracker again.
        LocationTracker.stopUpdates(this);
    }

    // *********************************************************************************************
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    // *********************************************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // An empty result array means the request was cancelled, and nothing happens; a grant
            // recreates the activity so the map and location setup run again with the permission.
            case 2457:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    AppUtils.showShortToast(this, "GPS Permission was denied!");
                }
                break;
        }
    }

    // *********************************************************************************************
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the map may still be null, since getMapAsync has not returned yet.
        LocationTracker.refreshLocation(this, this, map, -1);
        invalidateOptionsMenu();
        // The helper receives this activity's handler, so any messages it posts are handled by
        // MessageHandler.
        GoogleSignInHelper.keepAlive(this,handler);
    }

    // *********************************************************************************************
    @Override
    protected void onStart() {
        super.onStart();
        // On a later start with a ready map but no stored list, the data is fetched again; on the
        // first start map is still null, so nothing happens here.
        if (map != null && RentDataStore.getList() == null) {
            loadData();
        }
    }

    // *********************************************************************************************
    @Override
    protected void onStop() {
        super.onStop();
    }

    // *********************************************************************************************
    @Override
    public void onProviderDisabled(String provider) {
    }

    // *********************************************************************************************
    @Override
    public void onProviderEnabled(String provider) {
    }

    // *********************************************************************************************
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
