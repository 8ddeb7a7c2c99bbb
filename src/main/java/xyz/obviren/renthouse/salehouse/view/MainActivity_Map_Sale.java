/*
 * Shows houses for sale either as a list fragment or as markers on a map, switching on the static
 * viewMode (0 list, 1 map) through the bottom navigation bar. A query location comes from
 * currentLatLng, a long-press on the map or LocationTracker.lastLocation, and fetchData passes it
 * with pageSize to SaleHouseApi. The reply arrives on ResultHandler, which parses the JSON, stores
 * the list in DataStore and calls switchView. In map mode, createMarkers fills markerMap from the
 * stored items, and a click on an info window maps the marker back to an item position and opens
 * Content_Salehouse. The progress bar's visibility doubles as the busy flag that blocks new
 * queries. The static helpers at the end forward to the private methods for use by the inner
 * classes.
 */
package xyz.obviren.renthouse.salehouse.view;

import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.LocationTracker;
import app.resources.MapUtils;
import app.resources.MarkerLoader;
import app.resources.MenuRes;
import app.resources.StringResources;

import app.auth.GoogleSignInHelper;

import app.house.SaleHouseApi;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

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

import data.DataStore;

import houselist.HouseListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.web.JsonParsers;

import ads.AdManager;

import xyz.obviren.renthouse.salehouse.edit.Addnew_or_Modify;

/**
 * 提供地圖/列表兩種模式的主程式.
 *
 * 此為出售資訊的地圖模式.
 */

public class MainActivity_Map_Sale extends AppCompatActivity implements
        OnMapReadyCallback,
        LocationListener {

    //當前為"地圖"或是"列表"模式.
    public static int viewMode = 0;

    //每次取得的數量.
    private static int pageSize = 100;

    //地圖中心點.
    private LatLng currentLatLng;
    /**
     * Its visibility is the busy flag: fetchData and both query dialogs do nothing while it is
     * shown.
     */
    private ProgressBar progressBar;
    private Button selectButton;
    private Button localButton;

    //底部導覽列.
    private BottomNavigationView bottomNav;
    /**
     * Passed to SaleHouseApi and GoogleSignInHelper, so their replies come back to this activity
     * as messages; the no-arg Handler binds to the looper of the thread that builds the activity.
     */
    private ResultHandler handler = new ResultHandler();

    /**
     * Maps each Marker to an Integer position in DataStore.getItems(); null means no markers are
     * built, and createMarkers only builds them while it is null.
     */
    private HashMap markerMap = null;
    /**
     * Null until onMapReady stores it; every method that touches the map returns early while it is
     * null.
     */
    private GoogleMap googleMap = null;

    /**
     * Id of the last bottom-navigation item handled; -1 matches no item, so the first selection
     * always passes the reselection check.
     */
    private int selectedItemId = -1;

    /**
     * Clearing the map removes every marker, including those from long-presses; setting markerMap
     * to null lets the next createMarkers rebuild from DataStore.
     */
    private void clearMapAndMarkers() {
        if (googleMap != null) {
            googleMap.clear();
        }

        if (markerMap != null) {
            markerMap.clear();
            markerMap = null;
        }
    }

    /**
     * 啟動資料擷取.
     *
     * @param targetLatLng  查詢位置.
     * @return              是否完成.
     */
    private synchronized boolean fetchData(LatLng targetLatLng) {
        // A visible progress bar means a request is still running, so a second one is refused
        // instead of queued.
        if (progressBar != null && progressBar.isShown()) {
            Log.d("RentHouse", "bypass! busy. do_data_update()...");
            return false;
        }

        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
            return false;
        }

        // With no target, the last GPS fix is used and kept in currentLatLng, so later calls from
        // onStart or reloadMap query the same place.
        if (targetLatLng == null) {
            if (LocationTracker.lastLocation == null) {
                AppUtils.showMessage(this, getString(StringResources.gps_not_enable)
                        + getString(StringResources.longpress_to_select_a_place));
                return false;
            } else {
                targetLatLng = new LatLng(LocationTracker.lastLocation.getLatitude(),
                        LocationTracker.lastLocation.getLongitude());
                currentLatLng = targetLatLng;
            }
        }

        // Shown before the request; the handler hides it through dismissProgress when a result
        // message arrives, or it is hidden below if the request cannot start.
        showProgress();

        // The call only starts the request; the data arrives later as a handler message, so true
        // here means started, not loaded.
        if (!SaleHouseApi.getAllSaleHouses(this, handler, targetLatLng, pageSize)) {
            hideProgress();
            AppUtils.showMessage(this, "error at get data.");
            return false;
        }

        return true;
    }

    /**
     * 此為LocationListener.onLocationChanged(Location location)紀錄位置的地方.
     *
     * @param location  新位置.
     */
    private synchronized void updateLocation(Location location) {
        // Only records the fix; no query is started from here.
        if (location == null) {
            return;
        }

        // A fix with the same coordinates is ignored only once data is loaded; with no data yet, a
        // repeated fix is still counted and toasted.
        if (LocationTracker.lastLocation != null
                && DataStore.getItems() != null
                && LocationTracker.lastLocation.getLatitude() == location.getLatitude()
                && LocationTracker.lastLocation.getLongitude() == location.getLongitude()) {
            return;
        }

        // The toast shows the retry count from before this update is added.
        AppUtils.showToast(this, false, getString(StringResources.onLocationChanged)
                + "(" + LocationTracker.retryCount + ")" );

        LocationTracker.lastLocation = location;
        LocationTracker.retryCount++;
    }

    /**
     * 開啓編輯/新增畫面.
     *
     * @param action        動作, 例如"addnew".
     * @param pos           指定pos. 若無指定填-1.
     * @param needFinish    是否在新增後結束本介面.
     */
    private synchronized void openEditor(Activity fromActivity, String action, int pos, boolean needFinish) {

        // The editor needs both a network connection and a signed-in user; either missing shows a
        // message and nothing opens.
        if (!AppUtils.isNetworkConnected(fromActivity)) {
            AppUtils.showMessage(fromActivity, fromActivity.getString(StringResources.no_internet_connection));
            return;
        }

        if (!AuthSession.signedIn) {
            AppUtils.showMessage(fromActivity, fromActivity.getString(StringResources.str_no_login));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(fromActivity, Addnew_or_Modify.class);
        //要把動作和欲取得的編號(若是新增就沒有!)給下一個Activity.
        intent.putExtra("action", action);
        // For "addnew" the caller passes -1, so no "pos" extra is sent and the editor sees none.
        if (pos >= 0) {
            //新增資料的pos是-1，表示為沒有指定，不需要傳遞.
            intent.putExtra("pos", pos);
        }
        fromActivity.startActivity(intent);

        // Removes every fragment the manager holds, the map fragment and the list alike, after the
        // editor is started.
        clearFragments();

        // Location updates stop here because this screen is being left; onResume starts them again
        // if it returns.
        LocationTracker.stopUpdates(MainActivity_Map_Sale.this);
        hideProgress();

        if (needFinish) {
            //本Activity不再需要!
            fromActivity.finish();
        }
    }

    /**
     * 以marker查出對應的資料位置, 並開啟內容畫面.
     *
     * @param clickedMarker 被點擊的marker.
     */
    private void openMarkerDetail(Marker clickedMarker) {

        // Markers exist only in map mode, so clicks in list mode are ignored.
        if (viewMode == 1) {
            if (googleMap != null) {
                if (markerMap == null
                        || markerMap.size() <= 0) {
                    Log.e("RentHouse", "no hm_map_marker data.");
                    return;
                }

                if (clickedMarker == null
                        || markerMap.get(clickedMarker) == null) {
                    AppUtils.showToast(this, false, "can't find this marker...");
                    return;
                }

                // The value stored by MarkerLoader is the item's position in the DataStore list;
                // it is sent as "pos" to the content screen.
                int jobjPos = ((Integer) markerMap.get(clickedMarker)).intValue();
                if (jobjPos <= -1) {
                    Log.e("RentHouse", "no alist at " + jobjPos);
                    return;
                }

                // The position must point to a non-null item in the current DataStore list before
                // the content screen is opened.
                if (DataStore.getItems() == null
                        || DataStore.getItems().get(jobjPos) == null) {
                    Log.e("RentHouse", "no data at " + jobjPos);
                    return;
                }

                if (jobjPos > -1) {
                    Intent intent = new Intent();
                    intent.setClass(this, Content_Salehouse.class);
                    intent.putExtra("pos", jobjPos);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(this, false, "error! map marker id at " + jobjPos);
                    Log.e("RentHouse", "no data at jobj pos=" + jobjPos);
                }
            }
        }
    }

    /**
     * Re-registers the map listeners, then either starts a fetch when nothing is loaded (returning
     * false) or redraws from the stored items (returning true).
     */
    private boolean reloadMap() {
        if (googleMap == null) {
            return false;
        }

        setMapListeners();

        if (DataStore.getItems() == null) {
            fetchData(currentLatLng);
            return false;
        } else {
            switchView(); //此為兩種畫面切換的主要function.
            return true;
        }
    }

    /**
     * Each fragment is removed in its own transaction; any exception is printed and the rest of
     * the loop is skipped.
     */
    private void clearFragments() {
        try {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GoogleMap keeps one listener of each kind, so calling this again replaces the earlier
     * listeners rather than adding more.
     */
    private void setMapListeners() {
        if (googleMap == null) {
            return;
        }

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning true consumes the click, so the map's default move to the user's
                // location happens only when this returns false.
                return LocationTracker.showMyLocation(MainActivity_Map_Sale.this, googleMap);
            }
        });

        //長按地圖選擇查詢位置.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                Log.d("RentHouse", "Map clicked");

                if (latLng != null) {
                    double lat = latLng.latitude;
                    double lng = latLng.longitude;

                    // A long-press on exactly the current query point is ignored; any other point,
                    // or the first one, becomes the new query point.
                    if (currentLatLng == null
                            || lat != currentLatLng.latitude
                            || lng != currentLatLng.longitude) {
                        LatLng newLatLng = new LatLng(lat, lng);

                        // Creating a marker
                        MarkerOptions markerOptions = new MarkerOptions();
                        // The address may be null or blank; the toast is skipped then, and the
                        // marker title gets that value as is.
                        String addressText = MapUtils.getAddressText(MainActivity_Map_Sale.this, lat, lng);

                        if (addressText != null
                                && !addressText.trim().isEmpty()) {
                            AppUtils.showShortToast(MainActivity_Map_Sale.this, addressText);
                        }

                        // currentLatLng changes before the dialog opens, so even if the user
                        // cancels, a later fetchData(currentLatLng) from onStart or reloadMap uses
                        // this point.
                        currentLatLng = newLatLng;
                        markerOptions.position(currentLatLng).title(addressText);
                        // Adding marker on the Google Map
                        googleMap.addMarker(markerOptions);
                        // The dialog is skipped while a request is running, leaving the new marker
                        // on the map without a query.
                        showPlaceQueryDialog(newLatLng, addressText);
                    }
                }
            }
        });
    }

    /**
     * 初始化Google MapFragment
     */
    private void initMapFragment() {
        // Runs once per map: after onMapReady sets googleMap, further calls return at once.
        if (googleMap != null) {
            return;
        }

        // The map fragment comes from the layout, so a missing fragment means the layout lacks it
        // and the map cannot be set up.
        SupportMapFragment fragmentMap = (SupportMapFragment) (getSupportFragmentManager().findFragmentById(IdRes.fragment_map));

        if (fragmentMap == null) {
            AppUtils.showShortToast(this, "error, map fragment is miss.");
            Log.e("RentHouse", "error, map fragment is miss.");
            return;
        }

        // Shown here in case it is hidden; switchView hides it again in list mode.
        getSupportFragmentManager()
                .beginTransaction()
                .show(fragmentMap)
                .commit();

        // The map arrives later through onMapReady on this activity.
        fragmentMap.getMapAsync(this);
    }

    private void showLocalQueryDialog() {
        // No dialog while a request is running or before the map is ready.
        if ((progressBar != null && progressBar.isShown()) || googleMap == null) {
            return;
        } else if (LocationTracker.lastLocation == null
                || (LocationTracker.lastLocation.getLatitude() == 0
                && LocationTracker.lastLocation.getLongitude() == 0)) {
            //no gps location.
            recreate();
            return;
        }

        // The address of the last fix becomes the dialog message; it may be null if the lookup
        // finds nothing.
        String addressText = MapUtils.getAddressText(MainActivity_Map_Sale.this,
                LocationTracker.lastLocation.getLatitude(),
                LocationTracker.lastLocation.getLongitude());

        AlertDialog.Builder alertQuery = new AlertDialog.Builder(this);
        alertQuery.setTitle(getString(StringResources.str_query_local));
        // 設定訊息
        alertQuery.setMessage(addressText);

        alertQuery.setPositiveButton(getString(StringResources.str_query), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Old items and markers are cleared before the new query, so the screen stays
                // empty if the request fails to start.
                DataStore.clear();
                clearMap(MainActivity_Map_Sale.this);

                // Checked again because the fix can change while the dialog is open.
                if (LocationTracker.lastLocation == null) {
                    return;
                }

                currentLatLng = new LatLng(
                        LocationTracker.lastLocation.getLatitude(),
                        LocationTracker.lastLocation.getLongitude());
                requestData(MainActivity_Map_Sale.this, currentLatLng);
            }

        });

        alertQuery.setNegativeButton(getString(StringResources.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertQuery.create().show();
    }

    private void showPlaceQueryDialog(LatLng newLatLng, String addressText) {
        // Same guard as the local query: no dialog while busy or before the map is ready.
        if ((progressBar != null && progressBar.isShown()) || googleMap == null) {
            return;
        } else if (newLatLng == null
                || (newLatLng.latitude == 0
                && newLatLng.longitude == 0)) {
            //無有效位置.
            return;
        }

        AlertDialog.Builder alertQuery = new AlertDialog.Builder(this);
        alertQuery.setTitle(getString(StringResources.str_query_local) + ":");
        // 設定訊息
        alertQuery.setMessage(addressText);

        alertQuery.setPositiveButton(getString(StringResources.str_query), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored list and all markers, the marker just added by the long-press
                // included, before querying the chosen point.
                DataStore.clear();
                clearMap(MainActivity_Map_Sale.this);

                if (newLatLng == null) {
                    return;
                }

                currentLatLng = newLatLng;

                requestData(MainActivity_Map_Sale.this, currentLatLng);
            }

        });

        alertQuery.setNegativeButton(getString(StringResources.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertQuery.create().show();
    }

    /**
     * Indeterminate mode, because the request reports no progress of its own.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切換顯示地圖或為列表.
     */
    private void switchView() {
        // Needs both the map fragment and the flContent container; if either is missing, nothing
        // changes.
        SupportMapFragment fragmentMap = (SupportMapFragment) (getSupportFragmentManager().findFragmentById(IdRes.fragment_map));
        if (fragmentMap != null) {
            FrameLayout mView = ((FrameLayout) findViewById(IdRes.flContent));
            if (mView != null) {
                // List mode hides the map and puts a new HouseListFragment into flContent each
                // time, replacing any earlier one.
                if (viewMode == 0) {
                    //list mode
                    try {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .hide(fragmentMap)
                                .commit();

                        // The fragment is built by reflection, so a failure is only logged; the
                        // container is still made visible.
                        Fragment fragment = HouseListFragment.class.newInstance();
                        //在flContent中，顯示列表fragment
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(IdRes.flContent, fragment)
                                .commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("RentHouse", "error: " + e.getLocalizedMessage());
                    }

                    mView.setVisibility(View.VISIBLE);
                } else {
                    //map mode
                    try {
                        // Map mode hides the list container so the map fragment beneath it can be
                        // seen.
                        mView.setVisibility(View.GONE);

                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(fragmentMap)
                                .commit();

                        // With no items yet, the map shows without markers; onStart or reloadMap
                        // starts the fetch that later fills it.
                        if (DataStore.getItems() != null) {
                            if (markerMap == null) {
                                createMarkers();
                            } else {
                                // Markers already built are kept, and the camera is moved to fit
                                // them again.
                                MapUtils.fitMarkerBounds(googleMap, markerMap, true);
                            }
                            setMapListeners();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the message code: reload the map, parse a data reply, show an error text, or
     * only hide the progress bar.
     */
    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Activity currentAc = MainActivity_Map_Sale.this;
            // Replies can arrive after the user has left; a finishing activity ignores them.
            if (currentAc == null || currentAc.isFinishing()) {
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }

            switch (msg.what) {
                case 7340292:
                    // Acts only in map mode; arg1 == 1 clears markers first, then reloadMap either
                    // fetches again or redraws from the stored list.
                    if (viewMode == 1) {
                        if (msg.arg1 == 1) {
                            clearMap(MainActivity_Map_Sale.this);
                        }

                        reloadMapData(MainActivity_Map_Sale.this);
                    }
                    break;
                case 153092097:
                    // The progress bar is hidden first, so the busy flag clears even when the
                    // reply cannot be parsed.
                    dismissProgress(MainActivity_Map_Sale.this);

                    if (msg.obj != null) {
                        String dataText = (String) msg.obj;

                        if (dataText == null || dataText.isEmpty()) {
                            AppUtils.showMessage(MainActivity_Map_Sale.this, "unknown error!");
                            return;
                        }

                        // The reply must be a JSON object whose "result" is the string "true" and
                        // whose "data" is a String that parses as a list; then the list replaces
                        // DataStore's items and the view is redrawn.
                        HashMap map = JsonParsers.parseMap(dataText);
                        if (map != null) {
                            if (map.get("result") != null
                                    && ((String) map.get("result")).equals("true")
                                    && map.get("data") != null) {

                                ArrayList alist = JsonParsers.parseList((String) map.get("data"));
                                if (alist != null) {
                                    DataStore.setItems(alist);
                                    //此為兩種主要畫面切換的function.
                                    switchView();
                                    return; //沒重大錯誤就回覆後結束.
                                }
                            }

                            // Without usable data, a "msg" containing "no data" picks the no-data
                            // text, any other "msg" picks the other one, and the server text is
                            // added below either.
                            if (map.get("msg") != null) {
                                if (((String) map.get("msg")).contains("no data")) {
                                    AppUtils.showMessage(MainActivity_Map_Sale.this, getString(StringResources.no_any_data) + "\n" + map.get("msg"));
                                } else {
                                    AppUtils.showMessage(MainActivity_Map_Sale.this, getString(StringResources.no_any_my_data) + "\n" + map.get("msg"));
                                }
                                return;
                            }
                        }

                        // Reached when the text does not parse to a map, or when it has neither
                        // usable data nor "msg".
                        AppUtils.showMessage(MainActivity_Map_Sale.this, "unknown error!");
                    }
                    break;
                case 152043537:
                    dismissProgress(MainActivity_Map_Sale.this);

                    if (msg.obj != null) {
                        // obj is shown as the message text as received.
                        AppUtils.showMessage(MainActivity_Map_Sale.this, (String) msg.obj);
                    }
                    break;
                case 9437238:
                    // Hides the progress bar and shows nothing.
                    dismissProgress(MainActivity_Map_Sale.this);
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // Selecting the item that is already active returns false and does nothing.
            if (item.getItemId() == getSelectedItemId(MainActivity_Map_Sale.this)) {
                return false;
            }
            setSelectedItemId(MainActivity_Map_Sale.this, item.getItemId());

            int viewId = item.getItemId();
            // viewMode is static, so the chosen mode survives recreate() and a new instance of
            // this activity.
            if (viewId == IdRes.navigation_list) {
                viewMode = 0;
                updateView(MainActivity_Map_Sale.this);
                return true;
            } else if (viewId == IdRes.navigation_map) {
                viewMode = 1;
                updateView(MainActivity_Map_Sale.this);
                return true;
            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is drawn edge to edge with transparent system bars, so the insets listener
        // below pads the app bar by the status bar height.
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        setContentView(LayoutRes.app_bar_main_salehouse);

        AppBarLayout appBarLayout = findViewById(IdRes.app_layout);

        if (appBarLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, windowInsets) -> {
                // Only the top padding changes; the other sides keep their current padding.
                int statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                v.setPadding(v.getPaddingLeft(), statusBarHeight,
                        v.getPaddingRight(), v.getPaddingBottom());
                return windowInsets;
            });
        }

        progressBar = (ProgressBar) findViewById(IdRes.progressBar1);

        bottomNav = findViewById(IdRes.navigation);

        // The selected item is set before the listener is attached, so restoring the mode here
        // does not run navListener.
        if (bottomNav != null) {
            //方便辨認在哪個模式.
            if (viewMode == 0) {
                bottomNav.setSelectedItemId(IdRes.navigation_list);
            } else if (viewMode == 1) {
                bottomNav.setSelectedItemId(IdRes.navigation_map);
            }

            bottomNav.setOnNavigationItemSelectedListener(navListener);
        }

        selectButton = (Button) findViewById(IdRes.btn_select);
        // In list mode, selecting the map item goes through navListener; in map mode, it sets
        // viewMode and redraws directly.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showShortToast(MainActivity_Map_Sale.this, getString(StringResources.str_longpress_map));

                if (viewMode == 0) {
                    getBottomNav(MainActivity_Map_Sale.this).setSelectedItemId(IdRes.navigation_map);
                } else {
                    viewMode = 1;
                    updateView(MainActivity_Map_Sale.this);
                }
            }
        });

        localButton = (Button) findViewById(IdRes.btn_local);
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalQuery(MainActivity_Map_Sale.this);
            }
        });

        // DataStore is set up before switchView and any fetch read from it.
        DataStore.init(this);

        // googleMap is still null at this point, so switchView shows the fragments, but markers
        // wait for onMapReady.
        initMapFragment();
        switchView();

        // 未登入時, 先自動登入.
        if (!AuthSession.signedIn) {
            // The login result is posted to the same handler as the data replies.
            GoogleSignInHelper.autoLogin(this, handler);
        }

        AdManager.showBannerInLayout(this, (FrameLayout) findViewById(IdRes.ad_view_container), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.menu_renthouse_maplist, menu);
        return true;
    }

    /**
     * Only records the location; the map does not reload here.
     */
    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Keeps the map, lets LocationTracker set it up with the given flags, then loads or redraws
     * data through reloadMap.
     */
    @Override
    public void onMapReady(GoogleMap pMap) {
        if (pMap == null) {
            Log.e("RentHouse", "error! map==null.");
            AppUtils.showShortToast(this, "error! map==null.");
        } else {
            googleMap = pMap;

            LocationTracker.setupMap(MainActivity_Map_Sale.this,
                    pMap,
                    false,
                    true,
                    false,
                    true);

            reloadMap();
        }
    }

    /**
     * "Add" opens the editor with no position and finishes this activity; "exit" finishes it as
     * well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == IdRes.menu_add) {
            openEditor(this, "addnew", -1, true);
        } else if (itemId == IdRes.menu_exit) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Location updates stop while the activity is paused; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocationTracker.stopUpdates(MainActivity_Map_Sale.this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the permission tied to this request code is granted, the activity is recreated so map
     * and location setup run again with it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2457:
                if (permissions.length >= 1) {
                    //允許
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        recreate();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        AppUtils.showMessage(this, "GPS Permission was denied!");
                    }
                }

                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each resume refreshes the location, rebuilds the toolbar title and keeps the sign-in alive,
     * with replies going to the handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocationTracker.refreshLocation(MainActivity_Map_Sale.this, this, null, -1);
        updateTitle();
        GoogleSignInHelper.keepAlive(this, handler);
    }

    /**
     * Runs before onResume; a new instance has no currentLatLng, so fetchData falls back to the
     * last GPS fix, or shows a message if there is none.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (DataStore.getItems() == null) {
            fetchData(currentLatLng);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The title shows the login state and page size, e.g. a signed-in user number 12 with pageSize
     * 100 gives the sale_house text followed by " uid:12 num:100.".
     */
    private void updateTitle() {
        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        // The toolbar is set as the action bar on every call, then the menu is invalidated so it
        // is built again.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            String title = getString(StringResources.sale_house) + " ";
            //登入時附上使用者編號.
            if (AuthSession.signedIn) {
                title += "uid:" + AuthSession.getUserNo();
            }
            title += " num:" + pageSize + ".";
            actionBar.setTitle(title);
        }

        invalidateOptionsMenu(); //update menu
    }

    /**
     * Builds markers only in map mode, with a ready map and no existing markerMap; otherwise it
     * returns without change.
     */
    private void createMarkers() {

        if (viewMode == 1) {
            if (googleMap == null) {
                return;
            }

            if (markerMap != null) {
                Log.d("RentHouse", "bypass!\u3000hm_map_marker != null.");
                return;
            }

            // Clears leftover markers, such as one from a long-press, before drawing the list
            // items.
            clearMapAndMarkers();

            // Returns the marker-to-position map that openMarkerDetail uses; null leaves no click
            // listener and shows "no item.".
            markerMap = MarkerLoader.addMarkers(this,
                    googleMap,
                    DataStore.getItems(),
                    false);

            if (markerMap != null) {
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        handleMarkerInfoClick(MainActivity_Map_Sale.this, marker);
                    }
                });
            } else {
                AppUtils.showToast(this, false, "no item.");
            }
        }
    }

    /**
     * Hiding the bar also clears the busy flag that fetchData and the dialogs check.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    //以下static 給內部類別使用.
    static BottomNavigationView getBottomNav(MainActivity_Map_Sale mainActivity_map_sale) {
        // These static helpers read or change the instance passed in, and give the inner classes
        // access to its private state.
        return mainActivity_map_sale.bottomNav;
    }

    static int getSelectedItemId(MainActivity_Map_Sale mainActivity_map_sale) {
        return mainActivity_map_sale.selectedItemId;
    }

    static GoogleMap getGoogleMap(MainActivity_Map_Sale mainActivity_map_sale) {
        return mainActivity_map_sale.googleMap;
    }

    static LatLng getCurrentLatLng(MainActivity_Map_Sale mainActivity_map_sale) {
        return mainActivity_map_sale.currentLatLng;
    }

    static void setSelectedItemId(MainActivity_Map_Sale mainActivity_map_sale, int itemId) {
        mainActivity_map_sale.selectedItemId = itemId;
    }

    static void setCurrentLatLng(MainActivity_Map_Sale mainActivity_map_sale, LatLng newLatLng) {
        mainActivity_map_sale.currentLatLng = newLatLng;
    }

    /**
     * Called by ResultHandler for every result message except the reload code.
     */
    static void dismissProgress(MainActivity_Map_Sale mainActivity_map_sale) {
        mainActivity_map_sale.hideProgress();
    }

    static void clearMap(MainActivity_Map_Sale mainActivity_map_sale) {
        mainActivity_map_sale.clearMapAndMarkers();
    }

    /**
     * The boolean from fetchData tells only whether the request was started.
     */
    static boolean requestData(MainActivity_Map_Sale mainActivity_map_sale, LatLng latLng) {
        return mainActivity_map_sale.fetchData(latLng);
    }

    static void handleMarkerInfoClick(MainActivity_Map_Sale mainActivity_map_sale, Marker clickedMarker) {
        mainActivity_map_sale.openMarkerDetail(clickedMarker);
    }

    /**
     * Used by ResultHandler for its reload message in map mode.
     */
    static boolean reloadMapData(MainActivity_Map_Sale mainActivity_map_sale) {
        return mainActivity_map_sale.reloadMap();
    }

    static void showLocalQuery(MainActivity_Map_Sale mainActivity_map_sale) {
        mainActivity_map_sale.showLocalQueryDialog();
    }

    static void showPlaceQuery(MainActivity_Map_Sale mainActivity_map_sale, LatLng latLng, String text) {
        mainActivity_map_sale.showPlaceQueryDialog(latLng, text);
    }

    /**
     * Called by navListener and the select button after viewMode is set.
     */
    static void updateView(MainActivity_Map_Sale mainActivity_map_sale) {
        mainActivity_map_sale.switchView();
    }
}
