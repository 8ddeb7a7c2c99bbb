/*
 * Lets the user pick a point on a map for the current case by long-pressing it, reverse-geocodes
 * that point, and sends the coordinates and address to the server. onCreate checks the network,
 * the sign-in and the case number taken from the shared Addnew_or_Modify.savedCaseNo, then asks
 * for the map asynchronously. onMapReady stores the map and calls setupMapListeners, whose
 * long-press handler keeps location, address, addressInfo and the marker in step. In modify mode,
 * loadModifyData first fills those fields from the saved case in DataStore. The button calls
 * submitLocation, and MessageHandler handles the reply, offering the photo screen on success;
 * location updates run from onResume to onPause.
 */
package xyz.obviren.renthouse.salehouse.edit;

import app.resources.LocationTracker;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.MapUtils;
import app.resources.AuthSession;

import app.auth.GoogleSignInHelper;

import app.house.SaleHouseApi;

import app.web.JsonParsers;

import data.DataStore;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

/** 取GPS座標. */
public class MapSelect extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    /**
     * Both SaleHouseApi.setSaleHouseGps and GoogleSignInHelper.keepAlive report back through this
     * handler. It is created with the activity on the main thread, so handleMessage runs on the UI
     * thread.
     */
    private MessageHandler messageHandler=new MessageHandler();
    private Button nextButton=null;
    private String address;
    /**
     * The address map from MapUtils.getAddressMap for the selected point; submitLocation sends
     * nothing while it is null.
     */
    private HashMap addressInfo;

    /** action: addnew, modify */
    private String action="addnew";
    /** 編號. */
    private int caseNo=-1;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap=null;
    /**
     * The selected point; it stays null until a long-press, or until loadModifyData finds saved
     * non-zero coordinates.
     */
    private LatLng location;
    /**
     * While non-null, onLocationChanged no longer moves the camera and setupMapListeners does not
     * redraw the loaded point.
     */
    private Marker marker=null;
    /** 縮放等級. */
    private int zoomLevel=16;
    private ProgressDialog progressDialog;

    private void showClickMapHint() {
        AppUtils.showMessage(MapSelect.this, getString(StringResources.click_map_hint));
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    /** 顯示編號、標題. */
    private void updateTitle() {
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            String str="";
            if(null!=action&&action.equals("modify")){
                str+=getString(StringResources.data_modify);
            }
            // The title is an optional modify label, the case label with caseNo, the GPS label,
            // then ".uid:" and the user number; for case 12 and user 5 it ends in "12", the GPS
            // label and ".uid:5".
            str += getString(StringResources.case_no) + caseNo;
            str += getString(StringResources.str_set_gps);
            str += ".uid:"+ AuthSession.getUserNo();
            ab.setTitle(str);
        }
        // Makes the options menu be rebuilt after the title changes.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The menu back item and the home arrow both finish the activity through onBackPressed;
        // the super call still runs afterwards.
        if (itemId == IdRes.menu_back || itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.main_content_view_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Synchronized with showProgressDialog so that dismissing and clearing the field happen
     * together; it does nothing when no dialog is open.
     */
    private synchronized void hideProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog=null;
        }
    }

    /**
     * The checks run in order: network, sign-in, map ready, a selected location, a valid caseNo,
     * then address info. Each failed check returns before any request; a missing map or a bad
     * caseNo returns without a message.
     */
    private synchronized void submitLocation() {
        if(!AppUtils.isNetworkConnected(this)){
            AppUtils.showMessage(MapSelect.this, getString(StringResources.no_internet_connection));
            return;
        }
        if(!AuthSession.signedIn || FirebaseAuth.getInstance()==null || FirebaseAuth.getInstance().getCurrentUser()==null) {
            AppUtils.showOptionsDialog(MapSelect.this, false, true, getString(StringResources.str_no_login));
            return;
        }
        if(googleMap==null)return;
        if(location==null) {
            AppUtils.showMessage(MapSelect.this, getString(StringResources.no_select_a_gps_location));
            return;
        }
        if(caseNo<=-1)return;
        if(addressInfo==null) {
            AppUtils.showMessage(MapSelect.this, getString(StringResources.no_select_a_gps_location));
            return;
        }

        // Disabling the button stops a second tap from starting another request while the first is
        // pending; MessageHandler enables it again.
        nextButton.setEnabled(false);
        showProgressDialog();
        // The result arrives later as a message to messageHandler. A false return means no request
        // was started, so the dialog is closed and the button enabled here.
        if(!SaleHouseApi.setSaleHouseGps(this, messageHandler , AuthSession.getUserNo(), caseNo,
                location, address, addressInfo)) {
            hideProgressDialog();
            nextButton.setEnabled(true);
            AppUtils.showMessage(MapSelect.this, getString(StringResources.str_error));
        }
    }

    /**
     * Called after a successful save; a caseNo of zero or less shows nothing.
     */
    private void showAddImageDialog(){
        if(caseNo<=0){
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getString(StringResources.add_image_notify))
                .setPositiveButton(StringResources.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK handler checks the shared case number again; if it is negative,
                        // it logs and leaves the dialog open.
                        if(Addnew_or_Modify.savedCaseNo <0){
                            Log.e("RentHouse","error: i_rs_nos="+ Addnew_or_Modify.savedCaseNo);
                            return;
                        }
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(MapSelect.this, SelectPhoto_Activity_firebase.class);
                        // Only the action is passed on; the photo screen reads the case number
                        // from Addnew_or_Modify.savedCaseNo itself.
                        intent.putExtra("action", action);
                        startActivity(intent);
                        // Finishing here means that going back from the photo screen does not
                        // return to this map.
                        finish();
                    }
                })
                .show();
    }

    /** Load the saved GPS data of the case when modifying. */
    private void loadModifyData() {
        // Runs only in modify mode, with DataStore items loaded and a caseNo above -1.
        if(null==action||!action.equals("modify"))return;
        if(DataStore.getItems()==null)return;
        if(caseNo <=-1)return;
        HashMap mapSel=null;
        // Compares each item's "no" string with caseNo as text; if several items match, the last
        // one wins.
        for(int i = 0; i< DataStore.getItems().size(); i++){
            HashMap m=(HashMap) DataStore.getItems().get(i);
            if(m!=null&&m.get("no")!=null&&((String) m.get("no")).equals(caseNo +"")){
                mapSel=m;
            }
        }
        if(mapSel==null){
            AppUtils.showMessage(MapSelect.this, getString(StringResources.str_error) +"\n not find data.");
            return;
        }
        //判斷經緯度
        double lat=0;
        double lng=0;
        // A missing latitude or longitude stays 0, while a non-numeric string makes parseDouble
        // throw NumberFormatException.
        if(mapSel.get("latitude")!=null) {
            lat = Double.parseDouble((String) mapSel.get("latitude"));
        }
        if(mapSel.get("longitude")!=null) {
            lng = Double.parseDouble((String) mapSel.get("longitude"));
        }
        // When both are 0, location and addressInfo stay null, so the user must long-press before
        // submitting.
        if(lat==0&&lng==0)return; //尚未設定過地址

        //地址描述
        if(mapSel.get("address_gps")!=null) {
            address = (String) mapSel.get("address_gps");
        }
        location=new LatLng(lat, lng);
        // The address info is fetched again from the coordinates instead of being read from the
        // item. If that returns null, addressInfo stays null and submitLocation shows the
        // no-location message.
        HashMap map =MapUtils.getAddressMap(this,lat,lng);
        if(map!=null){
            addressInfo=map;
        }
        String str=getString(StringResources.menu_save)+"\n";
        if(null!=address&&!address.trim().isEmpty()){
            str+=getString(StringResources.address_gps)+address+"\n";
        }
        str+="latitude:"+ LocationTracker.coordinateFormat.format(lat)+"\n"
                +"longitude:"+LocationTracker.coordinateFormat.format(lng);
        // The button label holds the save label, the address when it is not blank, and both
        // coordinates formatted with LocationTracker.coordinateFormat.
        nextButton.setText(str+ "");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Without a map, no listeners are installed and no hint is shown.
        if(map==null){
            Log.e("RentHouse","error! map==null.");
            AppUtils.showShortToast(MapSelect.this, "error! map==null.");
            return;
        }
        googleMap=map;
        LocationTracker.setupMap(this,map, false, true,false,true);
        setupMapListeners();

        showClickMapHint();
    }

    /** Setup map click listener. */
    private void setupMapListeners(){
        if(googleMap==null){
            AppUtils.showMessage(MapSelect.this, "map==null.");
            return;
        }
        // In modify mode, the loaded point is drawn and focused. Setting marker here also stops
        // later location fixes from moving the camera.
        if(action.equals("modify")) {
            // Draws the loaded selection only while no marker is drawn yet.
            // Without a loaded location the camera falls back to the last known device position.
            if (location != null && marker == null) {
                googleMap.clear();
                MarkerOptions markerOptions = new MarkerOptions().position(location).title(address);
                marker = googleMap.addMarker(markerOptions);
                MapUtils.focusMarker(googleMap, marker, true);
            } else if (LocationTracker.lastLocation != null) {
                MapUtils.moveCamera(googleMap, LocationTracker.lastLocation.getLatitude(),
                        LocationTracker.lastLocation.getLongitude(),
                        zoomLevel, false);
            }
        }else{
            if(LocationTracker.lastLocation!=null){
                MapUtils.moveCamera(googleMap, LocationTracker.lastLocation.getLatitude(),
                        LocationTracker.lastLocation.getLongitude(),
                        zoomLevel, false);
            }
        }

        // A long-press is the only way the selection changes on the map.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                Log.d("RentHouse","Map Long-Clicked");
                if(latLng==null||googleMap==null)return;
                double lat= latLng.latitude;
                double lng= latLng.longitude;
                if(location!=null) {
                    // A long-press on exactly the current coordinates changes nothing.
                    if (lat == location.latitude && lng == location.longitude) {
                        return;
                    }
                }
                LatLng ll=new LatLng(lat,lng);
                /** 取得地址. */
                HashMap map =MapUtils.getAddressMap(MapSelect.this,lat,lng);
                // When there is no geocoding result, the previous selection, marker and label stay
                // as they were.
                if(map==null){
                    AppUtils.showMessage(MapSelect.this, getString(StringResources.no_select_a_gps_location));
                    return;
                }
                String addr="";
                if(map.get("address_gps")!=null){
                    addr=(String) map.get("address_gps");
                }

                String str=getString(StringResources.menu_save)+"\n";
                if(!addr.trim().isEmpty()){
                    AppUtils.showShortToast(MapSelect.this, addr);
                    str+=addr+"\n";
                }
                str+="Latitude: "+LocationTracker.coordinateFormat.format(lat)+"\n"
                        +"Longitude: "+LocationTracker.coordinateFormat.format(lng);
                nextButton.setText(str+ "");

                MarkerOptions markerOptions = new MarkerOptions().position(ll).title(addr);
                // Clearing first keeps at most one marker on the map.
                googleMap.clear();
                marker = googleMap.addMarker(markerOptions);

                // All three fields are updated together after the marker is drawn, so
                // submitLocation sends a point and an address that match.
                location=ll;
                address=addr;
                addressInfo=map;
                MapUtils.moveCamera(googleMap, lat,lng,zoomLevel, true);
            }
        }) ;
    }

    @Override
    public void onLocationChanged(Location loc) {
        if(loc==null)return;
        // The toast shows retryCount before the increment below, so the first fix shows the
        // starting count.
        AppUtils.showToast(this, false, getString(StringResources.onLocationChanged)+"("+ LocationTracker.retryCount+")");
        /** Move the camera for the newly match location. */
        double lat= loc.getLatitude();
        double lng= loc.getLongitude();
        // The camera follows new fixes only while no marker exists, so it does not pull the
        // view away from the selected location.
        if(marker==null){
            MapUtils.moveCamera(googleMap, lat, lng, zoomLevel, true);
        }
        // Stores the fix in the shared LocationTracker.lastLocation, which setupMapListeners uses
        // to place the camera.
        LocationTracker.lastLocation =loc;
        LocationTracker.retryCount++;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_map_select);
        /** 先確認是否連線網路. */
        if(!AppUtils.isNetworkConnected(this)){
            AppUtils.showOptionsDialog(MapSelect.this,false,true, getString(StringResources.no_internet_connection));
            return;
        }
        // This check is stricter than the one in submitLocation because it also needs a positive
        // user number.
        if(!AuthSession.signedIn || AuthSession.getUserNo() <=0 || FirebaseAuth.getInstance()==null || FirebaseAuth.getInstance().getCurrentUser()==null) {
            AppUtils.showOptionsDialog(MapSelect.this, false, true, getString(StringResources.str_no_login));
            return;
        }

        // The case number comes from the shared static field, not from the intent.
        caseNo = Addnew_or_Modify.savedCaseNo;
        // Returning here, like the checks above, leaves nextButton unset and the map never
        // requested.
        if(caseNo<=0) {
            AppUtils.showOptionsDialog(MapSelect.this,false,true,"rs_no<=0");
            return;
        }
        /** 接收參數. */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the "action" extra is missing, the action stays "addnew".
            action=extras.getString("action","addnew");
        }
        updateTitle();

        nextButton=((Button)findViewById(IdRes.btn_next));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLocation();
            }
        });

        // setupMapListeners draws the saved point only if loadModifyData has already set location
        // by the time onMapReady runs.
        requestMapFragment();
        loadModifyData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so a changed preference applies when the screen comes back.
        zoomLevel = AppUtils.getPrefInt(this, "map_zoom_level", 15);
        // onStop cleared the map, so the selection is drawn again.
        if(googleMap!=null && location!=null){
            marker = googleMap.addMarker(new MarkerOptions().position(location).title(address));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /** Start location update. */
        LocationTracker.refreshLocation(this,this,googleMap,-1);
        // The result comes to MessageHandler, where an arg1 of 1 or 2 counts as success.
        GoogleSignInHelper.keepAlive(this,messageHandler);
        updateTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the updates that onResume started.
        LocationTracker.stopUpdates(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(googleMap!=null){
            // Removes the marker; onStart draws it again from location.
            googleMap.clear();
        }
        // Closes any open wait dialog so it does not outlive the visible activity.
        hideProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2457: {
                // When request code 2457 is granted, the map setup and long-press handler are
                // installed again.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setupMapListeners();
                }
            }
        }
    }

    private void requestMapFragment(){
        // The fragment comes from the layout; getMapAsync later calls onMapReady on this activity.
        mapFragment=  (SupportMapFragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_map);
        if(null==mapFragment){
            AppUtils.showShortToast(this, "error, map fragment is miss.");
            Log.e("RentHouse","error, map fragment is miss.");
            return;
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are dropped.
            if(MapSelect.this==null||MapSelect.this.isFinishing()){
                Log.e("RentHouse","bypass because this activity was finished.");
                return;
            }
            switch (msg.what) {
                case 16778242:
                    if( msg.arg1 ==1|| msg.arg1 ==2){
                        Log.d("RentHouse",getString(StringResources.keepalive_success));
                    } else {
                        AppUtils.showShortToast(MapSelect.this,getString(StringResources.keepalive_false));
                        Log.d("RentHouse",getString(StringResources.keepalive_false));
                    }
                    break;
                case 153092101: {
                    // The dialog is closed and the button enabled whatever the outcome, so the
                    // user can submit again.
                    hideProgressDialog();
                    nextButton.setEnabled(true);
                    if (msg.obj != null) {
                        String jsons = (String) msg.obj;
                        if(jsons!=null&&!jsons.isEmpty()) {
                            HashMap map = JsonParsers.parseMap(jsons);
                            if(map!=null){
                                // Only a "result" that equals "true" counts as success. Otherwise
                                // a server "msg" is shown, and a null, empty or unparsable body,
                                // or one with neither key, falls through to "error!".
                                if(map.get("result") != null && ((String) map.get("result")).equals("true")){
                                    showAddImageDialog();
                                    return;
                                }else if(map.get("msg")!=null){
                                    AppUtils.showMessage(MapSelect.this,"error.\n"+ (String) map.get("msg"));
                                    return;
                                }
                            }
                        }
                    }
                    AppUtils.showMessage(MapSelect.this, "error!");
                }
                break;
            }
        }
    }

    private synchronized void showProgressDialog(){
        // Any earlier dialog is closed first, so at most one is shown.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays until a reply arrives or onStop closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(StringResources.please_wait));
        progressDialog.isIndeterminate();
        progressDialog.show();
    }
}
