/*
 * Shows one rental listing, read from the shared DataStore list at the index passed as the "pos"
 * extra, in read-only views. The "type" extra picks the mode: "my" adds an edit button and a
 * delete menu item, while "all" shows a landlord row. onCreate binds the checkboxes, and
 * loadRecord then parses the record's string fields into the fields, fills the views, starts the
 * map fragment and loads up to nine cached photos. The map is drawn later, once getMapAsync calls
 * onMapReady. Delete and the keep-alive started in onResume both send their results to
 * MessageHandler. Back navigation releases the photo bitmaps before finishing.
 */
package xyz.obviren.renthouse.rent.view;

import app.resources.LocationTracker;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.MapUtils;
import app.resources.AuthSession;

import app.house.RentHouseApi;

import photo.PhotoCache;

import app.auth.GoogleSignInHelper;
import app.web.JsonParsers;
import ads.AdManager;
import data.DataStore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import xyz.obviren.renthouse.PersonInformation.PersonInformationActivity;
import xyz.obviren.renthouse.chatroom.ChatRomMainActivity;
import xyz.obviren.renthouse.rent.edit.Addnew_or_Modify;

/**
 * content viewer.
 */
public class Content_Renthouse extends AppCompatActivity implements OnMapReadyCallback {
    
    /**
     * Index into records, taken from the "pos" extra; -1 means no record. Both loadRecord and
     * confirmDelete check it against records.size() before use.
     */
    private int position=-1;
    
    /**
     * The case number of the record this viewer shows. loadRecord sets it.
     */
    private int caseNumber = -1;
    /**
     * type is "my" or "all" when extras exist ("all" is the default for a missing key), but stays
     * "" when the intent has no extras, which makes every "my" or "all" test false.
     */
    private String type="", title;
    /**
     * SimpleDateFormat pattern for updateTimeText: four-digit year, month, day, then 24-hour hour
     * and minute.
     */
    private final String dateFormat = "yyyy-MM-dd HH:mm";
    
    private Button landlordButton;
    private Button chatroomButton1, chatroomButton2;
    /**
     * The record's "uid". It is compared with AuthSession.getUserNo() to show the "you" labels,
     * and 0 means not known yet.
     */
    private int ownerUid = 0;
    
    /**
     * The record's "open" field. A value of 1 selects the open radio button, and any other value
     * selects the closed one.
     */
    private int openState = 0;
    private long updateTime;
    private int rentType;
    private int houseType;
    /**
     * price comes from a whole-number string. size is the floor of a decimal string clamped at 0,
     * so "35.7" gives 35.
     */
    private long price = 0;
    private int size = 0;
    private int floor = 0, floorTotal = 0;
    private String description;
    private String addressGps;
    private String sizeUnit;
    private String priceUnit;
    private double latitude, longitude;
    /**
     * These start as empty strings so that the text built in loadRecord shows nothing, rather than
     * "null", for a missing field.
     */
    String countryName = "", countryCode = "", adminArea = "", locality = "", postalCode = "";
    
    private EditText rentTypeEdit, houseTypeEdit, sizeEdit, titleEdit, priceEdit, floorEdit, floorTotalEdit;
    private EditText addressEdit ,descriptionEdit,priceUnitEdit,sizeUnitEdit,countryEdit,adminAreaEdit,localityEdit,postEdit,updateTimeEdit;
    private ImageView deviceTypeImage;
    
    /*
     * 0 : android
     * 1 : ipad and iphone
     */
    private int deviceType = -1;
    
    /**
     * Stays empty when the record has no usable "updatetime", so the update-time field is then
     * blank.
     */
    private String updateTimeText = "";
    
    /**
     * The single progress dialog shared by showProgress and dismissProgress; it is null whenever
     * no dialog is held.
     */
    private ProgressDialog pd;
    /**
     * Raw list of HashMap records whose values are Strings. loadRecord replaces it from
     * DataStore.getItems() each time it runs.
     */
    private ArrayList records;
    
    /**
     * Nine bitmap slots that match ivs by index. releaseAndFinish recycles any slot that is not
     * null.
     */
    private Bitmap[] photos = new Bitmap[9];
    /**
     * Image views for photo numbers 0 to 8. The index is the photo number passed to
     * PhotoCache.getCachePath.
     */
    private android.widget.ImageView[] ivs = new android.widget.ImageView[9];
    
    /**
     * Created with the activity, so it is bound to the looper of the thread that builds the
     * activity; delete and keep-alive results are delivered through it.
     */
    private MessageHandler handler = new MessageHandler();
    
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap = null;
    /**
     * Static, so the zoom level is shared by every instance of this screen and kept between
     * openings; drawMapMarker raises it to at least 14 before moving the camera.
     */
    private static int mapZoom = -1;
    
    
    /**
     * Sets the map view's height to the smaller screen dimension, so the map is square at full
     * width in portrait. For example, 1080x2340 gives a height of 1080, and 2340x1080 also gives
     * 1080.
     */
    private void fitMapHeight() {
        if(mapFragment == null)return;
        
        DisplayMetrics dm = new DisplayMetrics();
        ViewGroup.LayoutParams lp = mapFragment.getView().getLayoutParams();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        
        
        if(heightPixels >= widthPixels){
            lp.height = widthPixels;
        }else{
            lp.height = heightPixels;
        }
        
        mapFragment.getView().setLayoutParams(lp);
        
    }
    
    /**
     * Each flag is 0 or 1 and mirrors a "b_" field of the record; applyFurnitureFlags sets them
     * all again for every record.
     */
    private int hasFurniture = 0;
    private int hasElevator = 0, hasWindow = 0;
    private int hasBed = 0, hasWardrobe = 0,hasSofa = 0;
    private int hasTable = 0;
    private int hasChair = 0;
    private int hasWashingMachine = 0, hasRefrigerator = 0;
    private int hasTv = 0;
    
    private int hasAirConditioner = 0, hasWaterHeater = 0;
    private int hasNetwork = 0, hasCableTv = 0;
    private int hasNaturalGas = 0;
    private int hasCook = 0;
    private int hasCat = 0, hasDog = 0;
    private int hasLocomotiveParking = 0, hasCarParking = 0;
    
    private CheckBox elevatorCheck, windowCheck, bedCheck, wardrobeCheck,sofaCheck;
    private CheckBox tableCheck;
    private CheckBox chairCheck;
    private CheckBox washingMachineCheck, refrigeratorCheck, tvCheck;
    private CheckBox airConditionerCheck, waterHeaterCheck;
    private CheckBox networkCheck, cableTvCheck;
    private CheckBox naturalGasCheck;
    private CheckBox cookCheck;
    private CheckBox catCheck, dogCheck;
    private CheckBox locomotiveParkingCheck, carParkingCheck;
    
    /**
     * With visible true, sizes the map and requests it asynchronously, which leads to onMapReady;
     * with false, hides the map view. If the fragment is missing from the layout, a toast and a
     * log entry are the only result.
     */
    private void initMapFragment(boolean visible) {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_map);
        if(mapFragment == null) {
            AppUtils.showShortToast(this, "error, map fragment is miss.");
            Log.e("RentHouse", "error, map fragment is miss." );
            return;
        }
        if(visible) {
            fitMapHeight();
            mapFragment.getMapAsync(this);
        } else {
            mapFragment.getView().setVisibility(View.GONE);
        }
    }
    
    @SuppressWarnings("HardCodedStringLiteral")
    private void applyFurnitureFlags(HashMap map) {
        if(map != null) {
            if(map.get("b_furniture") != null && ((String) map.get("b_furniture")).equals("1")) {
                hasFurniture = 1;
            } else {
                hasFurniture = 0;
            }
            // Every flag is zeroed before reading, so a value from an earlier record cannot
            // survive when the new record lacks that field.
            hasElevator = 0;
            hasWindow = 0;
            hasBed = 0;
            hasWardrobe = 0;
            hasSofa = 0;
            hasTable = 0;
            hasChair = 0;
            hasWashingMachine = 0;
            hasRefrigerator = 0;
            hasTv = 0;
            hasAirConditioner = 0;
            hasWaterHeater = 0;
            hasNetwork = 0;
            hasCableTv = 0;
            hasNaturalGas = 0;
            hasCook = 0;
            hasCat = 0;
            hasDog = 0;
            hasLocomotiveParking = 0;
            hasCarParking = 0;
            // The other features are read only when "b_furniture" is "1". For example,
            // "b_furniture" "0" with "b_bed" "1" leaves hasBed at 0 and the bed box untouched.
            if(hasFurniture == 1) {
                if(map.get("b_elevator") != null && ((String) map.get("b_elevator")).equals("1")) {//elevator
                    hasElevator = 1;
                    elevatorCheck.setChecked(true);
                }
                if(map.get("b_window") != null && ((String) map.get("b_window")).equals("1")) {
                    hasWindow = 1;
                    windowCheck.setChecked(true);
                }
                if(map.get("b_bed") != null && ((String) map.get("b_bed")).equals("1")) {
                    hasBed = 1;
                    bedCheck.setChecked(true);
                }
                if(map.get("b_wardrobe") != null && ((String) map.get("b_wardrobe")).equals("1")) {
                    hasWardrobe = 1;
                    wardrobeCheck.setChecked(true);
                }
                if(map.get("b_sofa") != null && ((String) map.get("b_sofa")).equals("1")) {
                    hasSofa = 1;
                    sofaCheck.setChecked(true);
                }
                if(map.get("b_table") != null && ((String) map.get("b_table")).equals("1")) {
                    hasTable = 1;
                    tableCheck.setChecked(true);
                }
                if(map.get("b_chair") != null && ((String) map.get("b_chair")).equals("1")) {
                    hasChair = 1;
                    chairCheck.setChecked(true);
                }
                if(map.get("b_washing_machine") != null && ((String) map.get("b_washing_machine")).equals("1")) {
                    hasWashingMachine = 1;
                    washingMachineCheck.setChecked(true);
                }
                if(map.get("b_refrigerator") != null && ((String) map.get("b_refrigerator")).equals("1")) {
                    hasRefrigerator = 1;
                    refrigeratorCheck.setChecked(true);
                }
                if(map.get("b_tv") != null && ((String) map.get("b_tv")).equals("1")) {
                    hasTv = 1;
                    tvCheck.setChecked(true);
                }
                if(map.get("b_air_conditioner") != null && ((String) map.get("b_air_conditioner")).equals("1")) {
                    hasAirConditioner = 1;
                    airConditionerCheck.setChecked(true);
                }
                if(map.get("b_water_heater") != null && ((String) map.get("b_water_heater")).equals("1")) {
                    hasWaterHeater = 1;
                    waterHeaterCheck.setChecked(true);
                }
                if(map.get("b_network") != null && ((String) map.get("b_network")).equals("1")) {
                    hasNetwork = 1;
                    networkCheck.setChecked(true);
                }
                if(map.get("b_cable_tv") != null && ((String) map.get("b_cable_tv")).equals("1")) {
                    hasCableTv = 1;
                    cableTvCheck.setChecked(true);
                }
                if(map.get("b_natural_gas") != null && ((String) map.get("b_natural_gas")).equals("1")) {
                    hasNaturalGas = 1;
                    naturalGasCheck.setChecked(true);
                }
                if(map.get("b_cook") != null && ((String) map.get("b_cook")).equals("1")) {
                    hasCook = 1;
                    cookCheck.setChecked(true);
                }
                if(map.get("b_cat") != null && ((String) map.get("b_cat")).equals("1")) {
                    hasCat = 1;
                    catCheck.setChecked(true);
                }
                if(map.get("b_dog") != null && ((String) map.get("b_dog")).equals("1")) {
                    hasDog = 1;
                    dogCheck.setChecked(true);
                }
                if(map.get("b_locomotive_parking") != null && ((String) map.get("b_locomotive_parking")).equals("1")) {
                    hasLocomotiveParking = 1;
                    locomotiveParkingCheck.setChecked(true);
                }
                if(map.get("b_car_parking") != null && ((String) map.get("b_car_parking")).equals("1")) {
                    hasCarParking = 1;
                    carParkingCheck.setChecked(true);
                }
            }
        }
    }
    
    /**
     * Closes any existing dialog first, so at most one dialog is held. The delete result, onStop,
     * launchEditor and deleteCachedPhotos all close it again.
     */
    private synchronized void showProgress() {
        dismissProgress();
        pd = new ProgressDialog(Content_Renthouse.this);
        pd.setCancelable(true);
        pd.setMessage(getString(StringResources.please_wait));
        pd.isIndeterminate();
        pd.show();
    }
    
    /**
     * show the case number as action bar title.
     */
    private void updateActionBarTitle() {
        // Runs from onResume, after onCreate's loadRecord has set caseNumber and ownerUid. With
        // caseNumber 42 the title is the case_no text followed by 42, plus "(you)" text when the
        // signed-in user owns the record. No title is set while caseNumber is not positive.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if(caseNumber > 0) {
                String caseTitle = getString(StringResources.case_no) + caseNumber;
                if(ownerUid > 0 && ownerUid == AuthSession.getUserNo()) {
                    caseTitle = caseTitle + "(" + getString(StringResources.you) + ")";
                }
                actionBar.setTitle(caseTitle);
            }
        }
    }
    
    /**
     * bind all views.
     */
    private void bindViews() {
        // Must run before loadRecord, because applyFurnitureFlags writes to these checkboxes.
        TextView tv_title = findViewById(IdRes.tv_title);
        tv_title.setVisibility(View.GONE);
        elevatorCheck = findViewById(IdRes.ck_elevator);
        windowCheck = findViewById(IdRes.ck_window);
        bedCheck = findViewById(IdRes.ck_bed);
        wardrobeCheck = findViewById(IdRes.ck_wardrobe);
        sofaCheck = findViewById(IdRes.ck_sofa);
        tableCheck = findViewById(IdRes.ck_table);
        chairCheck = findViewById(IdRes.ck_chair);
        washingMachineCheck = findViewById(IdRes.ck_washing_machine);
        refrigeratorCheck = findViewById(IdRes.ck_refrigerator);
        tvCheck = findViewById(IdRes.ck_tv);
        airConditionerCheck = findViewById(IdRes.ck_air_conditioner);
        waterHeaterCheck = findViewById(IdRes.ck_water_heater);
        networkCheck = findViewById(IdRes.ck_network);
        cableTvCheck = findViewById(IdRes.ck_cable_tv);
        naturalGasCheck = findViewById(IdRes.ck_natural_gas);
        cookCheck = findViewById(IdRes.ck_cook);
        catCheck = findViewById(IdRes.ck_cat);
        dogCheck = findViewById(IdRes.ck_dog);
        locomotiveParkingCheck = findViewById(IdRes.ck_locomotive_parking);
        carParkingCheck = findViewById(IdRes.ck_car_parking);
    }
    
    /**
     * Both dismisses and cancels, then clears pd, so the pd checks in showProgress and
     * confirmDelete see that no dialog is held.
     */
    private synchronized void dismissProgress() {
        if(pd != null) {
            pd.dismiss();
            pd.cancel();
            pd = null;
        }
    }
    
    /**
     * confirm to delete.
     */
    private synchronized void confirmDelete() {
        // Checks run in order: network, sign-in (the AuthSession flag and a Firebase current
        // user), user info, then a valid position. The first check that fails shows its dialog and
        // stops.
        if(!AppUtils.isNetworkConnected(this)) {
            AppUtils.showOptionsDialog(Content_Renthouse.this, false, true, getString(StringResources.no_internet_connection));
            return;
        }
        if(!AuthSession.signedIn || 
            FirebaseAuth.getInstance() == null || FirebaseAuth.getInstance().getCurrentUser() == null) {
            AppUtils.showOptionsDialog(Content_Renthouse.this, false, true, getString(StringResources.str_no_login));
            return;
        }
        
        
        if(AuthSession.getUserInfo() == null || AuthSession.getUserNo() <= 0 || position < 0 || position >= records.size()) {
            AppUtils.showOptionsDialog(Content_Renthouse.this, false, true, getString(StringResources.str_error));
            return;
        }
        // A showing progress dialog means a request is already in flight, so a second tap does
        // nothing.
        if(pd != null && pd.isShowing()) return;
        
        // The case number comes from the selected record, not from caseNumber. A value
        // that cannot be parsed cancels the delete without showing anything.
        final int caseNo;
        try {
            caseNo = Integer.parseInt((String) ((HashMap) records.get(position)).get("no"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is the delete confirmation text, then on a new line the case_no text and the
        // number, for example ending in 42.
        builder.setMessage(getString(StringResources.del_confirm) + '\n' + getString(StringResources.case_no) + caseNo)
        .setPositiveButton(StringResources.str_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgress();
                // When deleteRentHouse returns false, no result will come back, so the dialog is
                // closed at once; otherwise the result arrives as message 153092102 on handler.
                if(!RentHouseApi.deleteRentHouse(Content_Renthouse.this, handler, AuthSession.getUserNo(), caseNo)) {
                    dismissProgress();
                }
            }
            
        }).setNegativeButton(StringResources.str_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        
    }
    
    /**
     * Called only after the server reports a successful delete. It walks photo numbers 0 to 8 for
     * caseNumber, deletes the cached files, and ends by closing the progress dialog.
     */
    private void deleteCachedPhotos() {
        for(int no = 0; no < 9; no++) {
            String f = PhotoCache.getCachePath("rent", caseNumber, no, false);
            // the cache is deleted again when the first attempt was skipped or succeeded
            if(f == null || f.trim().isEmpty() || ivs[no] == null || PhotoCache.deleteFile(this, f, true)) {
                String f2 = PhotoCache.getCachePath("rent", caseNumber, no, false);
                if(f2 != null && !f2.trim().isEmpty() && ivs[no] != null) {
                    PhotoCache.deleteFile(this, f2, true);
                }
            }
        }
        dismissProgress();
    }
    
    
    /**
     * launch add new or modify edit-view
     */
    private synchronized void launchEditor(Activity caller, String action, int pos, boolean finishIt) {
        if(caller == null || !AppUtils.isNetworkConnected(caller)) {
            AppUtils.showMessage(caller,caller.getString(StringResources.no_internet_connection));
            return;
        }
        if(!AuthSession.signedIn){
            AppUtils.showMessage(caller,caller.getString(StringResources.str_no_login));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(caller, Addnew_or_Modify.class);
        intent.putExtra("action", action);//as a flag
        if(pos >= 0) intent.putExtra("pos", pos);
        caller.startActivity(intent);
        dismissProgress();
        if(finishIt) caller.finish();
    }
    
    /**
     * load all photos.
     */
    private void loadPhotos() {
        // Needs ivs assigned first, which loadRecord does just before calling this. Photo numbers
        // with a blank or null cache path are skipped.
        for(int no = 0; no < 9; no++) {
            
            String f = PhotoCache.getCachePath("rent", caseNumber, no, false);
            if(f == null || f.trim().isEmpty()) continue;
            if(ivs[no] != null) PhotoCache.loadImageWithViewer(this,f, ivs[no], true);
        }
    }
    
    @SuppressWarnings("HardCodedStringLiteral")
    private void loadRecord() {
        View edit_mode = findViewById(IdRes.btn_edit_mode);
        // The list holds what the opening screen loaded: the user's own records for "my", which
        // also shows the edit button, all records otherwise, which hides it.
        records = DataStore.getItems();
        // The "my" mode shows the sub-title notice and an edit button that opens the editor for
        // the same position.
        if(type != null && type.equals("my")) {
    
            TextView tv_sub_title = findViewById(IdRes.tv_step);
            tv_sub_title.setVisibility(View.VISIBLE);
            tv_sub_title.setText("" + getString(StringResources.view_mode_notify));
            tv_sub_title.setTextAppearance(android.R.style.TextAppearance_Small);
    
            if(edit_mode != null) {
                edit_mode.setVisibility(View.VISIBLE);
                edit_mode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchEditor(Content_Renthouse.this, "modify", position, true);
                    }
                });
            }
        } else {
            if(edit_mode != null) edit_mode.setVisibility(View.GONE);
        }
        // The record is shown only when position is in range and the record has a "no" key;
        // otherwise the no-data dialog at the end is shown.
        if(position > -1 && records != null && position < records.size() && records.get(position) != null && ((HashMap) records.get(position)).get("no") != null) {
            HashMap map = (HashMap) records.get(position);
    
            if(map == null) {
                AppUtils.showOptionsDialog(Content_Renthouse.this, false, true, "error! no find.");
                return;
            }
            // An empty "no" leaves caseNumber at -1. A "no" that cannot be parsed shows a toast
            // and returns before any view is filled.
            if(map.get("no") != null && !((String) map.get("no")).isEmpty()) {
                try {
                    caseNumber = Integer.parseInt((String) map.get("no"));
                } catch (Exception e) {
                    caseNumber = -1;
                    e.printStackTrace();
                    AppUtils.showShortToast(this, getString(StringResources.str_no_data));
                    return;
                }
            }
            
            // A parse failure in this block skips the rest of its fields, shows the exception
            // message and carries on with whatever was already set. A record with no "uid",
            // however, returns and leaves every view below unfilled.
            try {
                if(map.get("open") != null) openState = Integer.parseInt((String) map.get("open"));
                if(map.get("size") != null) size = (int) Math.floor(Float.parseFloat((String) map.get("size")));
                if(size < 0) size = 0;
                if(map.get("price") != null) price = Long.parseLong((String) map.get("price"));
                if(map.get("floor") != null) floor = Integer.parseInt((String) map.get("floor"));
                if(map.get("floor_total") != null) floorTotal = Integer.parseInt((String) map.get("floor_total"));
                if(map.get("rent_type") != null) rentType = Integer.parseInt((String) map.get("rent_type"));
                if(map.get("house_type") != null) houseType = Integer.parseInt((String) map.get("house_type"));
                if(map.get("size_unit") != null) sizeUnit = (String) map.get("size_unit");
                if(map.get("price_unit") != null) priceUnit = (String) map.get("price_unit");
                // title is decoded and then trimmed, while description is trimmed and then
                // decoded.
                if(map.get("title") != null) title = AppUtils.decodeUrl((String) map.get("title")).trim();
                if(map.get("description") != null) description = AppUtils.decodeUrl(((String) map.get("description")).trim());
                
                if(map.get("countryCode") != null) countryCode = (String) map.get("countryCode");
                if(map.get("countryName") != null) countryName = (String) map.get("countryName");
                if(map.get("adminArea") != null) adminArea = (String) map.get("adminArea");
                if(map.get("locality") != null) locality = (String) map.get("locality");
                if(map.get("postalCode") != null) postalCode = (String) map.get("postalCode");
                if(map.get("latitude") != null) latitude = Double.parseDouble((String) map.get("latitude"));
                if(map.get("longitude") != null) longitude = Double.parseDouble((String) map.get("longitude"));
                if(map.get("address_gps") != null) addressGps = (String) map.get("address_gps");
                // The value is treated as epoch milliseconds and shown in the device's time zone
                // using dateFormat. If it is blank, updateTimeText stays empty.
                if(map.get("updatetime") != null && !((String) map.get("updatetime")).trim().isEmpty()) {
                    updateTime = Long.parseLong((String) map.get("updatetime"));
                    updateTimeText = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(updateTime));
                }
    
                applyFurnitureFlags(map);
                if(position > -1 && records != null && records.get(position) != null && ((HashMap) records.get(position)).get("uid") != null) {
                    ownerUid = Integer.parseInt((String) ((HashMap) records.get(position)).get("uid"));
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showShortToast(this, e.getLocalizedMessage());
            }
            try {
                // Parsed in its own try block, so a bad "devicetype" only hides the device icon
                // and does not stop the rest.
                if(map.get("devicetype") != null && !((String) map.get("devicetype")).trim().isEmpty()) deviceType = Integer.parseInt((String) map.get("devicetype"));
            } catch (Exception e) {
                e.printStackTrace();
                deviceType = -1;
            }
            
            deviceTypeImage = findViewById(IdRes.iv_devicetype);
            if(deviceType == 0) {
                deviceTypeImage.setImageResource(DrawableIds.ic_android);
                deviceTypeImage.setVisibility(View.VISIBLE);
            } else if(deviceType == 1) {
                deviceTypeImage.setImageResource(DrawableIds.ic_apple);
                deviceTypeImage.setVisibility(View.VISIBLE);
            } else {
                deviceTypeImage.setVisibility(View.GONE);
            }
            
            LinearLayout ll_landlord = findViewById(IdRes.ll_landlord);
            landlordButton = findViewById(IdRes.btn_landlord);
            TextView landlordDescriptionText = findViewById(IdRes.tv_landlord_description);
            // The landlord row appears only in "all" mode with a known owner. For the user's own
            // record the button reads "you", is disabled, and its description is hidden.
            if(type.equals("all") && ownerUid > 0) {
                ll_landlord.setVisibility(View.VISIBLE);
                if(ownerUid == AuthSession.getUserNo()) {
                    landlordButton.setText("" + getString(StringResources.you));
                    landlordButton.setClickable(false);
                    landlordButton.setEnabled(false);
                    landlordDescriptionText.setVisibility(View.GONE);
                } else {
                    landlordButton.setClickable(true);
                    landlordButton.setEnabled(true);
                    landlordDescriptionText.setVisibility(View.VISIBLE);
                }
                landlordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the landlord's profile needs a network and a signed-in user with
                        // user info; the owner's uid is passed as "i_select_uid".
                        if(!AppUtils.isNetworkConnected(Content_Renthouse.this)) {
                            AppUtils.showMessage(Content_Renthouse.this,Content_Renthouse.this.getString(StringResources.no_internet_connection));
                            return;
                        }
                        if(!AuthSession.signedIn || AuthSession.getUserInfo() == null) {
                            AppUtils.showMessage(Content_Renthouse.this,Content_Renthouse.this.getString(StringResources.str_no_login));
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(Content_Renthouse.this, PersonInformationActivity.class);
                        intent.putExtra("i_select_uid", ownerUid);
                        startActivity(intent);
                    }
                });
            } else {
                ll_landlord.setVisibility(View.GONE);
                landlordDescriptionText.setVisibility(View.GONE);
            }
            chatroomButton1 = findViewById(IdRes.btn_chatroom1);
            chatroomButton2 = findViewById(IdRes.btn_chatroom2);
            if(chatroomButton1 != null && chatroomButton2 != null) {
                // Both chat buttons read the chatroom text followed by the case number in
                // brackets, for example "(42)". When caseNumber is not positive, both buttons are
                // hidden and get no listener.
                String desBtn = getString(StringResources.str_goto_chatroom) + "(" + caseNumber + ")";
                chatroomButton1.setText(desBtn);
                chatroomButton2.setText(desBtn);
                if(caseNumber > 0) {
                    chatroomButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatRomMainActivity.startChatRoom(Content_Renthouse.this, "rent", caseNumber, ownerUid);
                        }
                    });
                    chatroomButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatRomMainActivity.startChatRoom(Content_Renthouse.this, "rent", caseNumber, ownerUid);
                        }
                    });
                } else {
                    chatroomButton1.setVisibility(View.GONE);
                    chatroomButton2.setVisibility(View.GONE);
                }
            }
            // The open/close row is hidden in "all" mode. The openState check then selects the
            // matching radio button and disables the other one, so the state cannot be changed
            // from this screen.
            LinearLayout ll_rg_open_close = findViewById(IdRes.ll_rg_open_close);
            RadioButton rb_open = findViewById(IdRes.rb_open);
            RadioButton rb_close = findViewById(IdRes.rb_close);
            if(type.equals("all")) {
                ll_rg_open_close.setVisibility(View.GONE);
                rb_open.setChecked(false);
                rb_close.setChecked(false);
            } else {
                rb_open.setChecked(true);
                rb_close.setChecked(true);
            }
            if(openState == 1) {
                rb_open.toggle();
                rb_close.setEnabled(false);
            } else {
                rb_close.toggle();
                rb_open.setEnabled(false);
            }
            
            rentTypeEdit = findViewById(IdRes.edt_rent_type);
            houseTypeEdit = findViewById(IdRes.edt_house_type);
            String rentTypeName = "", houseTypeName = "";
            try {
                // Called before indexing the name arrays. An index outside an array is caught
                // here, shown as a toast, and leaves that name empty.
                DataStore.initialize(this);
                
                rentTypeName = DataStore.rentTypes[rentType];
                houseTypeName = DataStore.houseTypes[houseType];
                
                
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showShortToast(this, e.getMessage());
            }
            
            
            rentTypeEdit.setText("" + rentTypeName);
            houseTypeEdit.setText("" + houseTypeName);
            
            priceEdit = findViewById(IdRes.edt_price);
            priceEdit.setText("" + AppUtils.formatCurrency(price));
            
            titleEdit = findViewById(IdRes.edt_title);
            titleEdit.setText("" + title);
            
            sizeEdit = findViewById(IdRes.edt_size);
            sizeEdit.setText("" + size);
            floorEdit = findViewById(IdRes.edt_floor);
            // Floors are shown with an "F" suffix, so floor 3 reads "3F".
            floorEdit.setText(floor + "F");
            floorTotalEdit = findViewById(IdRes.edt_floor_total);
            floorTotalEdit.setText(floorTotal + "F");
            
            sizeUnitEdit = findViewById(IdRes.edt_size_unit);
            sizeUnitEdit.setText(("" + sizeUnit));
            priceUnitEdit = findViewById(IdRes.edt_price_unit);
            priceUnitEdit.setText(("" + priceUnit));
            
            
            descriptionEdit = findViewById(IdRes.edt_description);
            descriptionEdit.setText("" + description);
            
            countryEdit = findViewById(IdRes.edt_country);
            // Shown as the name followed by the code in brackets, for example a country name and
            // then its code.
            countryEdit.setText(countryName + "(" + countryCode + ")");
            adminAreaEdit = findViewById(IdRes.edt_adminArea);
            adminAreaEdit.setText(("" + adminArea));
            localityEdit = findViewById(IdRes.edt_locality);
            localityEdit.setText(("" + locality));
            addressEdit = findViewById(IdRes.edt_address);
            addressEdit.setText(("" + addressGps));
            postEdit = findViewById(IdRes.edt_post);//post code
            postEdit.setText(("" + postalCode));
            
            updateTimeEdit = findViewById(IdRes.edt_updatetime);
            updateTimeEdit.setText("" + updateTimeText);
            
            //1:google map
            if(latitude == 0 && longitude == 0) {
                initMapFragment(false);
            } else {
                initMapFragment(true);
            }
            
            //2:加載图片
            ivs[0] = findViewById(IdRes.iv1);
            ivs[1] = findViewById(IdRes.iv2);
            ivs[2] = findViewById(IdRes.iv3);
            ivs[3] = findViewById(IdRes.iv4);
            ivs[4] = findViewById(IdRes.iv5);
            ivs[5] = findViewById(IdRes.iv6);
            ivs[6] = findViewById(IdRes.iv7);
            ivs[7] = findViewById(IdRes.iv8);
            ivs[8] = findViewById(IdRes.iv9);
            
            // All nine views are assigned above, so loadPhotos can look up every photo number.
            loadPhotos();
        } else {
            AppUtils.showOptionsDialog(Content_Renthouse.this, false, true, getString(StringResources.str_no_data));
        }
        
    }
    
    /**
     * show markers to map.
     */
    private void refreshMap() {
        // Does nothing until onMapReady has stored the map. It configures the map through
        // LocationTracker and then draws the listing's marker.
        if(googleMap == null) return;

        LocationTracker.setupMap(this, googleMap,false, true, false, false);
        drawMapMarker();
    }
    
    @SuppressWarnings("HardCodedStringLiteral")
    private void drawMapMarker() {
        // With coordinates of 0,0 the camera moves to a named city and no marker is drawn.
        // Otherwise the map is cleared and one marker is placed at the listing. The title gets a
        // bracketed distance in km when a last known location exists.
        if(googleMap == null) return;
        
        if(latitude == 0 && longitude == 0) {
            MapUtils.moveToCity(googleMap, "taiwan", true);
            return;
        }
        
        if(mapZoom < 14) mapZoom = 14;
        googleMap.clear();//clear for refresh it.
        String titleLabel = title;
        if(LocationTracker.lastLocation != null) {
            titleLabel += "(" + getString(StringResources.str_distance) + MapUtils.distanceKm(LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude(), latitude, longitude) + getString(StringResources.str_km) + ")";
        }
        
        MapUtils.showMarker(googleMap, latitude, longitude, titleLabel, addressGps == null ? "" : addressGps, true);
        MapUtils.moveCamera(googleMap, latitude, longitude, mapZoom, false);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_renthouse_content);
        Bundle b = getIntent().getExtras();
        if(b!=null) {
            position = b.getInt("pos",-1);
            type = b.getString("type","all");
        }
        // Back presses and the menu's back and home items all go through this callback, so the
        // bitmaps are released before the screen finishes.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { releaseAndFinish();}};
        getOnBackPressedDispatcher().addCallback(this, callback);
        bindViews();
        loadRecord();
        AdManager.showBannerFromActivity(this, false, true);
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.main_content_view_edit,
            menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(googleMap == null) {
            Log.e("RentHouse","error! map==null." );
            AppUtils.showShortToast(this,"error! map==null.");
            return;
        }
        this.googleMap = googleMap;
        refreshMap();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item opens the confirm dialog. The back and home items call onBackPressed,
        // which the registered callback turns into releaseAndFinish.
        int id = item.getItemId();
        if(id == IdRes.menu_del) {
            confirmDelete();
        }
        if(id == IdRes.menu_back || id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete is visible only to a signed-in user in "my" mode; with type "" from an intent
        // without extras it stays hidden.
        MenuItem menuItem = menu.findItem(IdRes.menu_del);
        
        if(!AuthSession.signedIn || !type.equals("my")) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        GoogleSignInHelper.keepAlive(this, handler);
        updateActionBarTitle();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }
    
    /**
     * Clears each image view before recycling its bitmap, then drops both arrays. An exception is
     * only printed, and finish still runs.
     */
    public void releaseAndFinish(){
        try {
            if(photos != null) {
                for(int no = 0; no < photos.length; no++) {
                    if(ivs != null && ivs[no] != null) {
                        ivs[no].setImageBitmap(null);
                    }
                    if(photos[no] != null && !photos[no].isRecycled()) {
                        photos[no].recycle();//release photo bitmap
                        photos[no] = null;
                    }
                }
                ivs=null;
                photos=null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finish();
    }
    
    /**
     * Messages that arrive after the activity starts finishing are logged and dropped.
     */
    private class MessageHandler extends Handler {
        @SuppressWarnings({"HardCodedStringLiteral","RedundantSuppression"})
        @Override
        public void handleMessage(Message msg) {
            if(Content_Renthouse.this == null || Content_Renthouse.this.isFinishing()) {// as window was destroyed.
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }
            String jsonString;
            switch(msg.what) {
                // A successful delete needs the JSON "result" to be the string "true". It then
                // deletes the cached photos, empties the DataStore list and shows the success
                // dialog. Any other text shows an error message, and a null obj only closes the
                // progress dialog.
                case 153092102:// delete result
                    dismissProgress();
                    if(msg.obj != null) {
                        jsonString = (String) msg.obj;
                        if(jsonString != null && !jsonString.isEmpty()) {
                            HashMap map = JsonParsers.parseMap(jsonString);
                            if(map != null && map.get("result") != null && ((String) map.get("result")).equals("true")) {//result ok
                                deleteCachedPhotos();
                                DataStore.clear();
                                AppUtils.showOptionsDialog(Content_Renthouse.this, false, true, getString(StringResources.del_success));
                                return;
                            }
                        }
                        AppUtils.showMessage(Content_Renthouse.this,"something wrong.");
                    }
                    break;
                case 16778242:// keep-alive result
                    // An arg1 of 1 or 2 counts as success and is only logged; any other value also
                    // shows a toast.
                    if(msg.arg1 == 1 || msg.arg1 == 2) {
                        Log.d("RentHouse", getString(StringResources.keepalive_success));
                    } else {
                        AppUtils.showShortToast(Content_Renthouse.this, getString(StringResources.keepalive_false));
                        Log.d("RentHouse", getString(StringResources.keepalive_false));
                    }
                    
                    break;
            }
        }
        
    }
}
