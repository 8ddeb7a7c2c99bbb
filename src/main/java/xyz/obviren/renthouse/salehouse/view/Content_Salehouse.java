/*
 * Shows one sale-house listing, read-only, taken by index from the list that DataStore.getItems()
 * returns, and lets its owner delete it or open the editor. onCreate reads the "pos" and "type"
 * extras, then bindViews looks up the form widgets and wires the three yes/no radio groups. Next,
 * loadCaseData parses the record's string values into fields, writes them into the views, sets up
 * the map fragment and loads up to nine cached photos. The map marker is drawn only after
 * onMapReady hands over a GoogleMap, using the coordinates, title and address that loadCaseData
 * already stored. Deletion runs from confirmDelete through SaleHouseApi to the inner
 * MessageHandler, which also receives the sign-in keep-alive results started in onResume.
 */
package xyz.obviren.renthouse.salehouse.view;

import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.LocationTracker;
import app.resources.MapUtils;
import app.resources.MenuRes;
import app.resources.StringResources;

import app.auth.GoogleSignInHelper;

import app.house.SaleHouseApi;

import photo.PhotoCache;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.FirebaseAuth;

import ads.AdManager;

import app.web.JsonParsers;

import data.DataStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import xyz.obviren.renthouse.PersonInformation.PersonInformationActivity;
import xyz.obviren.renthouse.chatroom.ChatRomMainActivity;
import xyz.obviren.renthouse.salehouse.edit.Addnew_or_Modify;

public class Content_Salehouse extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Poster's user number from the record's "uid". It is compared with AuthSession.getUserNo() to
     * mark the viewer's own listing, and it is passed to the chat room and the person screen.
     */
    private int uid;
    /**
     * Value of the record's "open". A value of 1 selects the open radio button, and any other
     * value, including the default 0, selects the closed one.
     */
    private int openFlag;
    /**
     * Mode from the "type" extra. "my" shows the edit button and allows the delete menu item,
     * while "all" shows the landlord row and hides the open/close radio row. It stays "" when the
     * intent carries no extras at all.
     */
    private String type="";
    /**
     * Index of the shown record in records. It stays -1 when no "pos" extra is given, which makes
     * loadCaseData stop with the no-data dialog.
     */
    private int pos=-1;
    /**
     * The case number this screen loaded. It is overwritten only when the record's "no" is
     * non-empty, and clearImageCache, the chat buttons and the action bar all read it.
     */
    private int caseNo=-1;

    private int saleType;
    private int houseType;
    private  String sizeUnit;
    private  String priceUnit;
    private int years;
    private int bedroom;
    private int livingRoom;
    private int wc;
    private int kitchen;
    private String managementFee;

    private int carParkingType;
    private String carParkingDescription;
    private int decorationType;
    private String decorationDescription;
    private String dateHandover;
    private int estateAgentType;
    private String estateAgentDescription;
    private String estateAgentFee;

    private String title;
    private String description;
    private String countryCode="";
    private String country="";
    private String adminArea="";
    private String locality="";
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Private and static, so every instance of this screen in the process shares it. drawMapMarker
     * raises any value below 14, including the initial -1, to 14 before moving the camera.
     */
    private static int zoomLevel=-1;
    /**
     * Milliseconds since the epoch from "updatetime". updateTimeText keeps its "" default when
     * that value is missing or blank.
     */
    private long updateTime;
    private String updateTimeText="";
    private String postalCode="";
    private int floor=0;
    private int floorTotal=0;
    private long price1=0;
    private long price2=0;
    private int size=0;
    /**
     * 0 shows the Android icon and 1 the Apple icon. -1, used when the value is missing or cannot
     * be parsed, hides the icon, as does any other number.
     */
    private int deviceType=-1;
    /**
     * One slot per photo, nine in all. onBackPressed recycles every slot that is set and not yet
     * recycled, then drops the array.
     */
    private Bitmap[] bitmaps = new Bitmap[9];
    /**
     * Slots 0 to 8 are bound to iv1 to iv9 near the end of loadCaseData. loadImages and
     * clearImageCache skip a slot whose view is null, so nothing is loaded or deleted for a slot
     * that has not been bound.
     */
    private ImageView[] imageViews = new ImageView[9];

    /**
     * At most one dialog exists, because showProgressDialog dismisses any earlier one first. A
     * dialog that is showing also marks a delete request as in flight for confirmDelete.
     */
    private ProgressDialog progressDialog;
    private EditText titleEdit;
    private EditText sizeEdit;
    private EditText floorEdit;
    private EditText floorTotalEdit;
    private EditText sizeUnitEdit;
    private EditText price1Edit;
    private EditText price2Edit;
    private EditText priceUnitEdit;
    private EditText saleTypeEdit;
    private EditText houseTypeEdit;

    private EditText yearsEdit;
    private EditText bedroomEdit;
    private EditText livingRoomEdit;
    private EditText wcEdit;
    private EditText kitchenEdit;
    private EditText managementFeeEdit;

    /**
     * The landlord and chat buttons are looked up in loadCaseData rather than bindViews, because
     * their wiring depends on the parsed uid and caseNo.
     */
    private Button landlordButton;
    private Button chatroomButton1;
    private Button chatroomButton2;
    private ImageView deviceTypeImage;
    private SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady runs, and initMap and drawMapMarker return early while it is
     * null.
     */
    private GoogleMap googleMap=null;
    private EditText descriptionEdit;
    private EditText updateTimeEdit;
    private EditText countryEdit;
    private EditText adminAreaEdit;
    private EditText localityEdit;
    private EditText addressEdit;
    private EditText postEdit;

    private EditText carParkingDescriptionEdit;
    private RadioGroup carParkingRadioGroup;
    private RadioButton carParkingNoRadio;
    private RadioButton carParkingYesRadio;
    private LinearLayout carParkingLayout;
    private EditText decorationDescriptionEdit;
    private RadioGroup decorationRadioGroup;
    private LinearLayout decorationLayout;
    private RadioButton decorationNoRadio;
    private RadioButton decorationYesRadio;
    private EditText dateHandoverEdit;
    private EditText estateAgentDescriptionEdit;
    private RadioGroup estateAgentRadioGroup;
    private LinearLayout estateAgentLayout;
    private RadioButton estateAgentNoRadio;
    private RadioButton estateAgentYesRadio;
    private EditText estateAgentFeeEdit;

    /**
     * Each box is checked by applyFeatures when its matching b_ key holds "1". Nothing in this
     * class unchecks them.
     */
    private CheckBox featuredObjectCheck; //自選物件
    private CheckBox nearCityCenterCheck;//近市中心
    private CheckBox nearSchoolCheck;//近學校
    private CheckBox nearParkCheck;//近公園
    private CheckBox nearPoliceCheck;//近警察局
    private CheckBox mrtCheck;//近捷運
    private CheckBox quietCheck;//安靜
    private CheckBox elevatorCheck;//電梯
    private CheckBox balconyCheck;//陽台
    private CheckBox airConditioningCheck;//空調
    private CheckBox furnitureCheck;//家具
    private CheckBox landscapeCheck;//景觀
    private CheckBox lowRatioPublicAreaCheck;//權狀坪數低

    /**
     * Each flag is 0 or 1. applyFeatures resets all thirteen to 0 before it reads the record.
     */
    private int featuredObject=0;//自選物件
    private int nearCityCenter=0;//近市中心
    private int nearSchool=0;//近學校
    private int nearPark=0;//近公園
    private int nearPolice=0;//近警察局
    private int mrt=0;//近捷運
    private int quiet=0;//安靜
    private int elevator=0;//電梯
    private int balcony=0;//陽台
    private int airConditioning=0;//空調
    private int furniture=0;//家具
    private int landscape=0;//景觀
    private int lowRatioPublicArea=0;//權狀坪數低

    /**
     * Raw list of HashMaps whose values are cast to String wherever they are read. loadCaseData
     * fills it from DataStore.getItems(), and confirmDelete reads the record at pos from it again
     * to get the case number.
     */
    private ArrayList records=null;
    /**
     * Pattern for updateTimeText, applied with the device's default locale.
     */
    private final String dateFormat ="yyyy-MM-dd HH:mm";

    /**
     * Releases the photo memory before the screen closes; the up arrow and the back menu item also
     * route here. Any exception is only printed, so finish() runs in every case.
     */
    @Override
    public void onBackPressed() {
        try{
            if(this.bitmaps!=null){
                for(int i=0; i< this.bitmaps.length; i++){
                    if(imageViews!=null) {
                        if (imageViews[i] != null) {
                            // The view is cleared before its bitmap is recycled, because a view
                            // that still draws a recycled bitmap fails at draw time.
                            imageViews[i].setImageBitmap(null);
                        }
                    }

                    if(bitmaps[i]!=null && !bitmaps[i].isRecycled()){
                        bitmaps[i].recycle();
                        bitmaps[i]=null;
                    }
                }
                if(imageViews!=null){imageViews=null;}
                // With bitmaps now null, a second call skips the release loop through the null
                // check above and goes straight to finish().
                bitmaps=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

    /**
     * The order matters here. The extras must be read before loadCaseData, which uses pos and
     * type. bindViews must run before loadCaseData, which writes into the counts, fee, radio and
     * checkbox views that bindViews looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_salehouse_content);

        Bundle extra=this.getIntent().getExtras();
        if(extra!=null){
            this.pos=extra.getInt("pos",-1);
            // The "all" default applies only when an extras bundle exists but has no "type" key.
            this.type=extra.getString("type","all");
        }

        this.bindViews();
        this.loadCaseData();

        AdManager.showBannerFromActivity(this, false, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.main_content_view_edit, menu);

        // The delete item's visibility is decided later, in onPrepareOptionsMenu.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs only after setupMapFragment(true) has called getMapAsync, which happens only for a
     * record with non-zero coordinates.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        if(map==null){
            Log.e("RentHouse","error! map==null.");
            AppUtils.showShortToast(this,"error! map==null.");
            return;
        }

        this.googleMap = map;

        this.initMap();
    }

    private void initMap(){
        if(this.googleMap==null){
            return;
        }

        // Map UI options are applied before the marker is drawn.
        LocationTracker.setupMap(this, this.googleMap,false,true,false,false);

        this.drawMapMarker();
    }

    /**
     * A latitude and longitude of exactly 0,0 mean the record has no location, so the camera is
     * moved to the city "taiwan" and no marker is placed.
     */
    private void drawMapMarker(){
        if(this.googleMap==null){
            return;
        }

        if(this.latitude==0 && this.longitude==0){
            MapUtils.moveToCity(this.googleMap,"taiwan",true);
            return;
        }

        if(zoomLevel<14){
            zoomLevel = 14;
        }

        // Clears earlier markers, so a repeated draw leaves a single marker.
        this.googleMap.clear();

        String name = this.title;
        // When a last known device location exists, the distance to the listing is added to the
        // marker name in brackets, between the distance and km strings; without one, the name is
        // the title alone.
        if (LocationTracker.lastLocation!=null) {
            name += "(" + getString(StringResources.str_distance) + MapUtils.distanceKm(LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude(), this.latitude, this.longitude)+ getString(StringResources.str_km) + ")";
        }

        String address=this.address;
        // A missing "address_gps" leaves address null, so "" is passed to the marker snippet
        // instead.
        if(address==null){
            address="";
        }
        MapUtils.showMarker(this.googleMap, this.latitude,this.longitude,name,address,true);

        MapUtils.moveCamera(this.googleMap, this.latitude,this.longitude, zoomLevel,false);
    }

    /**
     * The delete item and the back/up items are handled here. super is still called for every
     * item, so the default handling also runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==IdRes.menu_del){
            this.confirmDelete();
        }else if(item.getItemId()==IdRes.menu_back
                || item.getItemId()==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before the menu is shown. The delete item is visible only when the user is signed in
     * and the screen was opened in "my" mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem del_item = menu.findItem(IdRes.menu_del);

        if(AuthSession.signedIn && this.type.equals("my")) {
            del_item.setVisible(true);
        }else{
            del_item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sends a keep-alive every time the screen returns to the foreground, and the result arrives
     * in handler. The title is rebuilt here because it depends on caseNo and the current user
     * number, and loadCaseData has already set caseNo by the first onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        GoogleSignInHelper.keepAlive(this, this.handler);

        this.updateActionBar();
    }

    /**
     * Dismissing here keeps a progress dialog from staying attached after the window is no longer
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        this.dismissProgressDialog(); //防呆
    }

    /**
     * Makes the map square, with its height set to the screen's shorter side. For example, 1080 by
     * 2340 pixels in portrait gives a height of 1080, and the same screen in landscape gives 1080
     * too.
     */
    private void resizeMapFragment() {
        if(this.mapFragment==null){
            return;
        }

        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height=displayMetrics.heightPixels;
        int width=displayMetrics.widthPixels;

        // The fragment's view must already exist, because its layout params are changed in place
        // and set back below.
        ViewGroup.LayoutParams lp = this.mapFragment.getView().getLayoutParams();

        if(height>=width) {
            lp.height = width;//setup square size
        }else{
            lp.height = height;//setup square size
        }

        this.mapFragment.getView().setLayoutParams(lp);
    }

    /**
     * Passing true resizes the map and requests it asynchronously. Passing false hides the
     * fragment's view, so onMapReady never runs for that record.
     */
    private void setupMapFragment(boolean is_visibility) {
        this.mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(IdRes.fragment_map);

        // A missing fragment only shows a toast and a log line, and the map is skipped.
        if(this.mapFragment==null){
            String msg = "error, map fragment is miss.";
            AppUtils.showShortToast(this,msg);
            Log.e("RentHouse", msg);
            return;
        }

        if(is_visibility){
            this.resizeMapFragment();
            this.mapFragment.getMapAsync(this);
        }else{
            this.mapFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized with dismissProgressDialog on this activity. It is cancelable, so the back key
     * can dismiss it while a delete request is still running.
     */
    private synchronized void showProgressDialog(){
        this.dismissProgressDialog();

        this.progressDialog=new ProgressDialog(this);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(getString(StringResources.please_wait));
        this.progressDialog.isIndeterminate();
        this.progressDialog.show();
    }

    /**
     * Safe to call repeatedly, because the field is nulled after the first dismissal and later
     * calls find nothing to do.
     */
    private synchronized void dismissProgressDialog(){
        if(this.progressDialog!=null){
            this.progressDialog.dismiss();
            this.progressDialog.cancel();
            this.progressDialog=null;
        }
    }

    /**
     * The checks run in a fixed order: network, sign-in (the AuthSession flag and a current
     * FirebaseAuth user), user info, a positive user number and then pos in range. Each failing
     * check shows its own dialog and sends no request.
     */
    private synchronized void confirmDelete(){
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showOptionsDialog(this,false,true,getString(StringResources.no_internet_connection));
            return;
        }

        if (!AuthSession.signedIn || FirebaseAuth.getInstance() == null || FirebaseAuth.getInstance().getCurrentUser()==null) {
            AppUtils.showOptionsDialog(this,false,true,getString(StringResources.str_no_login));
            return;
        }

        if (AuthSession.getUserInfo() ==null) {
            AppUtils.showOptionsDialog(this,false,true,getString(StringResources.str_error));
            return;
        }

        if(AuthSession.getUserNo()<=0){
            AppUtils.showOptionsDialog(this,false,true,getString(StringResources.str_error));
            return;
        }

        if(this.pos<0 || this.pos>=records.size()){
            AppUtils.showOptionsDialog(this,false,true,getString(StringResources.str_error));
            return;
        }

        // A progress dialog that is showing means a delete is already in flight, so a repeated tap
        // does nothing.
        if(this.progressDialog!=null && this.progressDialog.isShowing()){
            return;
        }

        final int delete_no;
        try{
            // The record stores the case number as a string, for example "1234" becomes 1234. A
            // missing or non-numeric "no" is only printed, and no confirmation is shown.
            delete_no=Integer.parseInt((String)((HashMap)records.get(this.pos)).get("no"));
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        // The confirmation text names the case number, so the user sees which listing will be
        // removed.
        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        builder.setMessage(getString(StringResources.del_confirm)+"\n"+
                getString(StringResources.case_no)+delete_no
        );

        builder.setPositiveButton(StringResources.str_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressDialog();

                // The server reply comes back through handler. When the call returns false the
                // request was not started, so the dialog shown just above is dismissed here.
                if (!SaleHouseApi.deleteSaleHouse(Content_Salehouse.this,
                        handler,
                        AuthSession.getUserNo(),
                        delete_no)) {
                    dismissProgressDialog();
                    return;
                }
            }
        });
        builder.setNegativeButton(StringResources.str_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Runs only after the server has confirmed a delete. For each of the nine slots it removes the
     * cached file for both values of getCachePath's boolean, true first, for this case number. It
     * then dismisses the progress dialog that the delete left open.
     */
    private void clearImageCache(){
        String file_path;
        for(int i=0; i<9; i++){
            // The boolean picks one of two cache paths per slot. loadImages reads only the false
            // path.
            file_path = PhotoCache.getCachePath("salehouse", caseNo,i,true);
            if(file_path!=null && !file_path.trim().isEmpty()) {
                if(imageViews[i]!=null) {
                    // the second file is kept when the first one could not be deleted
                    if(!PhotoCache.deleteFile(this, file_path, true)) {
                        continue;
                    }
                }
            }

            file_path = PhotoCache.getCachePath("salehouse", caseNo,i,false);
            if(file_path!=null && !file_path.trim().isEmpty()) {
                if(imageViews[i]!=null) {
                    PhotoCache.deleteFile(this, file_path, true);
                }
            }
        }

        this.dismissProgressDialog();
    }

    /**
     * Network and sign-in are required before the editor opens. The editor gets the action string
     * and, only when pos is 0 or more, the "pos" extra, so a negative pos reaches it as no extra
     * at all.
     */
    private synchronized void startEditor(Activity activity, String action, int pos, boolean is_finish){
        if(activity==null || !AppUtils.isNetworkConnected(activity)) {
            AppUtils.showMessage(activity, activity.getString(StringResources.no_internet_connection));
            return;
        }

        if(!AuthSession.signedIn){
            AppUtils.showMessage(activity, activity.getString(StringResources.str_no_login));
            return;
        }

        Intent mainIntent = new Intent();
        mainIntent.setClass(activity,Addnew_or_Modify.class);
        mainIntent.putExtra("action",action);
        if(pos>=0) {
            mainIntent.putExtra("pos", pos);
        }

        activity.startActivity(mainIntent);
        this.dismissProgressDialog();
        // From the edit button, is_finish is true, so this screen closes once the editor starts.
        if(is_finish) {
            activity.finish();
        }
    }

    /**
     * Loads the false-variant cached path of each slot into that slot's view. A null or blank
     * path, or an unbound view, leaves the slot as the layout draws it.
     */
    private void loadImages(){
        String file_path=null;
        for(int i=0; i<9; i++){
            file_path = PhotoCache.getCachePath("salehouse", caseNo,i,false);
            if(file_path!=null && !file_path.trim().isEmpty()) {
                if(imageViews[i]!=null) {
                    PhotoCache.loadImageWithViewer(this, file_path, imageViews[i],true);
                }
            }
        }
    }

    /**
     * Fills the screen from the record at pos. A failed guard or a parse error returns early,
     * leaving every view written later in this method, the map and the photos at their layout
     * defaults.
     */
    private void loadCaseData() {
        HashMap case_data;
        Button editButton=(Button)findViewById(IdRes.btn_edit_mode);

        // The list holds what the opening screen loaded: the user's own records in "my" mode,
        // which also shows the edit button, the full list otherwise, which hides it.
        this.records = DataStore.getItems();
        // The record source is the same in both modes, and only the controls around it differ.
        if(this.type!=null && this.type.equals("my")){

            TextView mode_notify=(TextView)findViewById(IdRes.tv_step);
            mode_notify.setVisibility(View.VISIBLE);
            mode_notify.setText(getString(StringResources.view_mode_notify));
            mode_notify.setTextAppearance(android.R.style.TextAppearance_Small);

            if(editButton!=null) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View view) {
                        // pos is read from the field when the button is clicked, and true closes
                        // this screen as the editor opens.
                        startEditor(Content_Salehouse.this,"modify",pos,true);
                    }
                });
            }
        }else{
            if(editButton!=null) {
                editButton.setVisibility(View.GONE);
            }
        }

        // The record must exist at a valid index and have a "no" key before anything is parsed.
        // Otherwise the no-data dialog is shown and nothing below runs.
        if(this.pos<=-1 || records==null || this.pos>=records.size() || records.get(this.pos)==null || ((HashMap)records.get(this.pos)).get("no")==null){
            AppUtils.showOptionsDialog(this,false,true,getString(StringResources.str_no_data));
            return;
        }else{
            case_data=(HashMap)records.get(this.pos);
            if(case_data==null){
                AppUtils.showOptionsDialog(this, false, true, "error! no find.");
                return;
            }
        }

        // Every parse in this block shares one catch. For example, a "price1" of "12.5" makes
        // Long.parseLong throw, the exception text is shown, and the method returns before the
        // views after this block are filled.
        try{
            // An empty "no" leaves caseNo at -1, and the check just below then stops loading with
            // the no-data message.
            if(case_data.get("no")!=null && !((String)case_data.get("no")).isEmpty()){
                caseNo=Integer.parseInt((String)case_data.get("no"));
            }

            if(caseNo<=-1){
                AppUtils.showMessage(Content_Salehouse.this, this.getString(StringResources.str_no_data));
                return;
            }

            // A record without "uid" stops loading here with the error text followed by " uid".
            if(this.pos<=-1 || records==null || records.get(this.pos)==null || ((HashMap)records.get(this.pos)).get("uid")==null){
                AppUtils.showMessage(Content_Salehouse.this, this.getString(StringResources.str_error)+" uid");
                return;
            }

            if(case_data.get("uid")!=null){
                this.uid=Integer.parseInt((String)case_data.get("uid"));
            }

            if(case_data.get("open")!=null){
                this.openFlag=Integer.parseInt((String)case_data.get("open"));
            }

            if(case_data.get("size")!=null){
                // Size is parsed as a float and floored, so "32.75" becomes 32 and "-0.5" becomes
                // -1.
                this.size=(int)Math.floor(Float.parseFloat((String)case_data.get("size")));
            }

            if(case_data.get("price1")!=null){
                this.price1=Long.parseLong((String)case_data.get("price1"));
            }

            if(case_data.get("price2")!=null){
                // A negative second price is clamped to 0, for example "-1" becomes 0. The first
                // price is kept as parsed.
                this.price2=Long.parseLong((String)case_data.get("price2"));
                if(this.price2<0){
                    this.price2=0;
                }
            }

            if(case_data.get("floor")!=null){
                this.floor=Integer.parseInt((String)case_data.get("floor"));
            }

            if(case_data.get("floor_total")!=null){
                this.floorTotal=Integer.parseInt((String)case_data.get("floor_total"));
            }

            if(case_data.get("sale_type")!=null){
                this.saleType=Integer.parseInt((String)case_data.get("sale_type"));
            }

            if(case_data.get("house_type")!=null){
                this.houseType=Integer.parseInt((String)case_data.get("house_type"));
            }

            if(case_data.get("size_unit")!=null){
                this.sizeUnit=(String)case_data.get("size_unit");
            }

            if(case_data.get("price_unit")!=null){
                this.priceUnit=(String)case_data.get("price_unit");
            }

            if(case_data.get("title")!=null){
                // The title is trimmed after decodeUrl and the description before it, so any
                // spaces that decodeUrl yields at the ends of the description remain.
                this.title=AppUtils.decodeUrl((String)case_data.get("title")).trim();
            }

            if(case_data.get("description")!=null){
                this.description=AppUtils.decodeUrl(((String)case_data.get("description")).trim());
            }

            if(case_data.get("years")!=null){
                this.years=Integer.parseInt((String)case_data.get("years"));
                // These five counts are written to their views as soon as they are parsed, which
                // is one reason bindViews must run first.
                this.yearsEdit.setText(""+this.years);
            }

            if(case_data.get("bedroom")!=null){
                this.bedroom=Integer.parseInt((String)case_data.get("bedroom"));
                this.bedroomEdit.setText(""+this.bedroom);
            }

            if(case_data.get("living_room")!=null){
                this.livingRoom=Integer.parseInt((String)case_data.get("living_room"));
                this.livingRoomEdit.setText(""+this.livingRoom);
            }

            if(case_data.get("wc")!=null){
                this.wc=Integer.parseInt((String)case_data.get("wc"));
                this.wcEdit.setText(""+this.wc);
            }

            if(case_data.get("kitchen")!=null){
                this.kitchen=Integer.parseInt((String)case_data.get("kitchen"));
                this.kitchenEdit.setText(""+this.kitchen);
            }

            if(case_data.get("management_fee")!=null){
                this.managementFee=((String)case_data.get("management_fee")).trim();
                // A blank management fee is not written, so the view keeps its layout text.
                if(!this.managementFee.trim().isEmpty()) {
                    this.managementFeeEdit.setText("" + this.managementFee);
                }
            }

            // A missing "i_car_parking" counts as 0. Only 1 takes the yes branch; any other number
            // takes the no branch.
            if(case_data.get("i_car_parking")!=null){
                this.carParkingType=Integer.parseInt((String)case_data.get("i_car_parking"));
            }else{
                this.carParkingType=0;
            }
            if(this.carParkingType==1) {
                // setChecked also fires the group listener from bindViews, which sets the same
                // layout visibility that the explicit calls below set.
                this.carParkingYesRadio.setChecked(true);

                if(case_data.get("car_parking")!=null){
                    this.carParkingDescription=(String)case_data.get("car_parking");
                }
                // A missing description becomes "", so the trim below has a string to work on.
                if(this.carParkingDescription==null){
                    this.carParkingDescription="";
                }

                // Hiding the unselected radio leaves the group showing a single fixed answer.
                this.carParkingNoRadio.setVisibility(View.GONE);
                this.carParkingYesRadio.setVisibility(View.VISIBLE);
                this.carParkingLayout.setVisibility(View.VISIBLE);
                this.carParkingDescriptionEdit.setText(""+this.carParkingDescription.trim());
            }else{
                this.carParkingNoRadio.setChecked(true);

                this.carParkingNoRadio.setVisibility(View.VISIBLE);
                this.carParkingYesRadio.setVisibility(View.GONE);
                this.carParkingLayout.setVisibility(View.GONE);
                this.carParkingDescriptionEdit.setText("");
            }

            // Same pattern as car parking. Only 1 shows the yes radio and the description, and a
            // missing key counts as 0.
            if(case_data.get("i_decoration")!=null){
                this.decorationType=Integer.parseInt((String)case_data.get("i_decoration"));
            }else{
                this.decorationType=0;
            }
            if(this.decorationType==1) {
                this.decorationYesRadio.setChecked(true);

                if(case_data.get("decoration")!=null){
                    this.decorationDescription=(String)case_data.get("decoration");
                }
                if(this.decorationDescription==null){
                    this.decorationDescription="";
                }

                this.decorationNoRadio.setVisibility(View.GONE);
                this.decorationYesRadio.setVisibility(View.VISIBLE);
                this.decorationLayout.setVisibility(View.VISIBLE);
                this.decorationDescriptionEdit.setText(""+this.decorationDescription.trim());
            }else{
                this.decorationNoRadio.setChecked(true);

                this.decorationNoRadio.setVisibility(View.VISIBLE);
                this.decorationYesRadio.setVisibility(View.GONE);
                this.decorationLayout.setVisibility(View.GONE);
                this.decorationDescriptionEdit.setText("");
            }

            if(case_data.get("date_handover")!=null){
                this.dateHandover=((String)case_data.get("date_handover")).trim();
                // A blank handover date is not written, so the view keeps its layout text.
                if(!this.dateHandover.trim().isEmpty()) {
                    this.dateHandoverEdit.setText("" + this.dateHandover);
                }
            }

            // Same pattern again, except that the fee is read only in the yes branch and written
            // only when it is not blank.
            if(case_data.get("i_estate_agent")!=null){
                this.estateAgentType=Integer.parseInt((String)case_data.get("i_estate_agent"));
            }else{
                this.estateAgentType=0;
            }
            if(this.estateAgentType==1) {
                this.estateAgentYesRadio.setChecked(true);

                this.estateAgentNoRadio.setVisibility(View.GONE);
                this.estateAgentYesRadio.setVisibility(View.VISIBLE);

                if(case_data.get("estate_agent_description")!=null){
                    this.estateAgentDescription=(String)case_data.get("estate_agent_description");
                }

                if(this.estateAgentDescription==null){
                    this.estateAgentDescription="";
                }

                this.estateAgentLayout.setVisibility(View.VISIBLE);
                this.estateAgentDescriptionEdit.setText(""+this.estateAgentDescription.trim());

                if(case_data.get("estate_agent_fee")!=null){
                    this.estateAgentFee=((String)case_data.get("estate_agent_fee")).trim();
                    if(!this.estateAgentFee.trim().isEmpty()) {
                        this.estateAgentFeeEdit.setText("" + this.estateAgentFee);
                    }
                }

            }else{
                this.estateAgentNoRadio.setChecked(true);

                this.estateAgentNoRadio.setVisibility(View.VISIBLE);
                this.estateAgentYesRadio.setVisibility(View.GONE);
                this.estateAgentLayout.setVisibility(View.GONE);
                this.estateAgentDescriptionEdit.setText("");
            }

            // Country, area, locality and postal code keep their "" defaults when their keys are
            // missing.
            if(case_data.get("countryCode")!=null){
                this.countryCode=(String)case_data.get("countryCode");
            }

            if(case_data.get("countryName")!=null){
                this.country=(String)case_data.get("countryName");
            }

            if(case_data.get("adminArea")!=null) {
                this.adminArea = (String) case_data.get("adminArea");
            }

            if(case_data.get("locality")!=null){
                this.locality=(String)case_data.get("locality");
            }

            if(case_data.get("postalCode")!=null){
                this.postalCode=(String)case_data.get("postalCode");
            }

            // Both coordinates default to 0. The pair 0,0 later hides the map, and drawMapMarker
            // treats it as no location.
            if(case_data.get("latitude")!=null){
                this.latitude=Double.parseDouble((String)case_data.get("latitude"));
            }

            if(case_data.get("longitude")!=null){
                this.longitude=Double.parseDouble((String)case_data.get("longitude"));
            }

            if(case_data.get("address_gps")!=null){
                this.address=((String)case_data.get("address_gps")).trim();
            }

            // updatetime is read as milliseconds since the epoch and formatted in the device's
            // default time zone and locale. An empty or missing value leaves updateTimeText empty.
            if(case_data.get("updatetime")!=null && !((String)case_data.get("updatetime")).trim().isEmpty()){
                this.updateTime=Long.parseLong((String)case_data.get("updatetime"));
                SimpleDateFormat sdFormat = new SimpleDateFormat(this.dateFormat, Locale.getDefault());
                this.updateTimeText=sdFormat.format(new Date(this.updateTime));
            }

            // 自選物件、近市中心、近學校、近公園、近警察局、 近捷運、安靜、電梯、陽台、空調、家具、景觀、權狀坪數低
            // b_featured_object;b_near_city_center;b_near_school;b_near_park;b_near_police;b_mrt;b_quiet;
            // b_elevator;b_balcony;b_air_conditioning;b_furniture;b_landscape;b_low_ratio_public_area
            this.applyFeatures(case_data);
        }catch (Exception e){
            // The catch also covers applyFeatures, so a bad value anywhere above aborts the rest
            // of loading after showing the exception's message.
            e.printStackTrace();
            AppUtils.showMessage(Content_Salehouse.this, e.getLocalizedMessage());
            return;
        }

        try{
            // The device type has its own try, so a bad value only hides the icon and loading goes
            // on.
            if(case_data.get("devicetype")!=null && !((String)case_data.get("devicetype")).trim().isEmpty()){
                deviceType=Integer.parseInt((String)case_data.get("devicetype"));
            }
        }catch (Exception e){
            e.printStackTrace();
            deviceType=-1;
        }

        this.deviceTypeImage=(ImageView)findViewById(IdRes.iv_devicetype);
        if(this.deviceType==0){
            this.deviceTypeImage.setImageResource(DrawableIds.ic_android);
            this.deviceTypeImage.setVisibility(View.VISIBLE);
        }else if(this.deviceType==1){
            this.deviceTypeImage.setImageResource(DrawableIds.ic_apple);
            this.deviceTypeImage.setVisibility(View.VISIBLE);
        }else{
            this.deviceTypeImage.setVisibility(View.GONE);
        }

        chatroomButton1=(Button)findViewById(IdRes.btn_chatroom1);
        chatroomButton2=(Button)findViewById(IdRes.btn_chatroom2);
        if(chatroomButton1!=null && chatroomButton2!=null){
            String text;
            // The button label always carries the case number, for example "(1234)" after the
            // chat-room string.
            text=getString(StringResources.str_goto_chatroom)+"("+caseNo+")";

            this.chatroomButton1.setText(text);
            this.chatroomButton2.setText(text);

            // caseNo can be 0 at this point, because only values of -1 or below stopped loading
            // earlier. In that case both chat buttons are hidden and no listener is attached.
            if(caseNo>0) {
                this.chatroomButton1.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View view) {
                        ChatRomMainActivity.startChatRoom(Content_Salehouse.this,"salehouse", caseNo, uid);
                    }
                });

                this.chatroomButton2.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View view) {
                        ChatRomMainActivity.startChatRoom(Content_Salehouse.this,"salehouse", caseNo, uid);
                    }
                });
            }else{
                this.chatroomButton1.setVisibility(View.GONE);
                this.chatroomButton2.setVisibility(View.GONE);
            }
        }

        LinearLayout landlordLayout = (LinearLayout)findViewById(IdRes.ll_landlord);
        this.landlordButton=(Button)findViewById(IdRes.btn_landlord);
        TextView landlord_clue_tv=(TextView)findViewById(IdRes.tv_landlord_description);
        // The landlord row appears only in "all" mode for a positive uid. On the viewer's own
        // listing the button shows the "you" label, is disabled and hides its hint, but the
        // listener below is attached either way.
        if(this.type.equals("all") && this.uid>0){
            landlordLayout.setVisibility(View.VISIBLE);
            if(this.uid==AuthSession.getUserNo()){
                this.landlordButton.setText(getString(StringResources.you));
                this.landlordButton.setClickable(false);
                this.landlordButton.setEnabled(false);
                landlord_clue_tv.setVisibility(View.GONE);
            }else {
                this.landlordButton.setClickable(true);
                this.landlordButton.setEnabled(true);
                landlord_clue_tv.setVisibility(View.VISIBLE);
            }

            this.landlordButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    if (!AppUtils.isNetworkConnected(Content_Salehouse.this)) {
                        AppUtils.showMessage(Content_Salehouse.this, getString(StringResources.no_internet_connection));
                        return;
                    }

                    // Opening the poster's profile requires both the sign-in flag and loaded user
                    // info. The profile screen receives uid as "i_select_uid".
                    if (!AuthSession.signedIn || AuthSession.getUserInfo() ==null) {
                        AppUtils.showMessage(Content_Salehouse.this, getString(StringResources.str_no_login));
                        return;
                    }

                    Intent mainIntent = new Intent();
                    mainIntent.setClass(Content_Salehouse.this, PersonInformationActivity.class);

                    mainIntent.putExtra("i_select_uid", uid);
                    startActivity(mainIntent);
                }
            });
        }else{
            landlordLayout.setVisibility(View.GONE);
            landlord_clue_tv.setVisibility(View.GONE);
        }

        LinearLayout ll_rg = (LinearLayout)findViewById(IdRes.ll_rg_open_close);
        RadioButton rb_open = (RadioButton)findViewById(IdRes.rb_open);
        RadioButton rb_close = (RadioButton)findViewById(IdRes.rb_close);

        // In "all" mode the open/close row is hidden.
        if(this.type.equals("all")){
            ll_rg.setVisibility(View.GONE);
            rb_open.setChecked(false);
            rb_close.setChecked(false);
        }else{
            rb_open.setChecked(true);
            rb_close.setChecked(true);
        }
        // The button that does not match openFlag is disabled.
        if(this.openFlag==1){
            rb_open.toggle();
            rb_close.setEnabled(false);
        }else{
            rb_close.toggle();
            rb_open.setEnabled(false);
        }

        this.saleTypeEdit=(EditText)findViewById(IdRes.edt_sale_type);
        this.houseTypeEdit=(EditText)findViewById(IdRes.edt_house_type);

        String sale_type_str="";
        String house_type_str="";
        try{
            // The lookup arrays are initialized before they are indexed. An index outside an
            // array, for example saleType 7 in a shorter array, is caught, the error is shown and
            // the text stays "".
            DataStore.initialize(this);
            sale_type_str = DataStore.saleTypes[this.saleType];
            house_type_str = DataStore.houseTypes[this.houseType];
        }catch(Exception e){
            e.printStackTrace();
            AppUtils.showMessage(this, "error: " + e.getLocalizedMessage());
        }

        this.saleTypeEdit.setText(""+sale_type_str);
        this.houseTypeEdit.setText(""+house_type_str);

        this.price1Edit=(EditText)findViewById(IdRes.edt_price1);
        this.price1Edit.setText(""+ AppUtils.formatCurrency(this.price1));

        this.price2Edit=(EditText)findViewById(IdRes.edt_price2);
        this.price2Edit.setText(""+ AppUtils.formatCurrency(this.price2));

        this.titleEdit=(EditText)findViewById(IdRes.edt_title);
        this.titleEdit.setText(""+this.title);

        this.sizeEdit=(EditText)findViewById(IdRes.edt_size);
        this.sizeEdit.setText(""+this.size);

        this.floorEdit=(EditText)findViewById(IdRes.edt_floor);
        // Floors get an "F" suffix, so 3 and 12 show as "3F" and "12F".
        this.floorEdit.setText(""+ this.floor+"F");

        this.floorTotalEdit=(EditText)findViewById(IdRes.edt_floor_total);
        this.floorTotalEdit.setText(""+ this.floorTotal+"F");

        this.sizeUnitEdit=(EditText)findViewById(IdRes.edt_size_unit);
        this.sizeUnitEdit.setText(""+ this.sizeUnit);

        this.priceUnitEdit=(EditText) findViewById(IdRes.edt_price_unit);
        this.priceUnitEdit.setText(""+ this.priceUnit);


        this.descriptionEdit=(EditText)findViewById(IdRes.edt_description);
        this.descriptionEdit.setText(""+ this.description);

        this.countryEdit=(EditText)findViewById(IdRes.edt_country);
        // Shown as name followed by code in brackets, so two empty defaults give "()".
        this.countryEdit.setText(""+this.country+"("+this.countryCode+")");

        if(!this.adminArea.isEmpty()){
            this.adminArea=this.adminArea;
        }else{
            this.adminArea="";
        }
        this.adminAreaEdit=(EditText)findViewById(IdRes.edt_adminArea);
        this.adminAreaEdit.setText(""+this.adminArea);

        this.localityEdit=(EditText)findViewById(IdRes.edt_locality);
        this.localityEdit.setText(""+this.locality);

        this.addressEdit=(EditText)findViewById(IdRes.edt_address);
        this.addressEdit.setText(""+this.address);

        this.postEdit=(EditText)findViewById(IdRes.edt_post);
        this.postEdit.setText(""+this.postalCode);

        this.updateTimeEdit=(EditText)findViewById(IdRes.edt_updatetime);
        this.updateTimeEdit.setText(""+this.updateTimeText);

        // The map is shown only for non-zero coordinates. With 0,0 the fragment is hidden and no
        // map is requested.
        if(latitude==0 && longitude==0) {
            setupMapFragment(false);
        }else{
            setupMapFragment(true);
        }

        // The photo views are bound only here, just before loadImages, which needs them. Until
        // this point every slot is null.
        this.imageViews[0]=(ImageView)findViewById(IdRes.iv1);
        this.imageViews[1]=(ImageView)findViewById(IdRes.iv2);
        this.imageViews[2]=(ImageView)findViewById(IdRes.iv3);
        this.imageViews[3]=(ImageView)findViewById(IdRes.iv4);
        this.imageViews[4]=(ImageView)findViewById(IdRes.iv5);
        this.imageViews[5]=(ImageView)findViewById(IdRes.iv6);
        this.imageViews[6]=(ImageView)findViewById(IdRes.iv7);
        this.imageViews[7]=(ImageView)findViewById(IdRes.iv8);
        this.imageViews[8]=(ImageView)findViewById(IdRes.iv9);

        this.loadImages();
    }

    /**
     * Builds a title such as the case-number string plus "1234(you).", followed by the sale-house
     * string. "(you)" is added only when the poster's uid matches the signed-in user. With caseNo
     * 0 or less, the title starts with ".".
     */
    private void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar==null){
            return;
        }

        // Enables the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected
        // as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);

        String subtitle="";
        String myCase="";
        if(caseNo>0){
            myCase=getString(StringResources.case_no)+caseNo;

            if(this.uid>0 && this.uid==AuthSession.getUserNo()){
                myCase+="("+getString(StringResources.you)+")";
            }

            subtitle+=myCase;
        }

        subtitle+="."+this.getString(StringResources.sale_house);
        actionBar.setTitle(subtitle);
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * delivers replies on that thread. It is passed to both the keep-alive and the delete calls.
     */
    private Content_Salehouse.MessageHandler handler = new Content_Salehouse.MessageHandler();

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = Content_Salehouse.this;
            // Replies that arrive after the screen has started finishing are dropped.
            if (activity==null || activity.isFinishing()) {
                Log.e("RentHouse","bypass because this activity was finished.");
                return;
            }

            switch (msg.what){
                case 16778242: // keep-alive result
                    // arg1 values 1 and 2 are logged as success. Any other value shows the failure
                    // toast.
                    if(msg.arg1==1
                            ||msg.arg1==2){
                        Log.d("RentHouse",getString(StringResources.keepalive_success));
                    }else{
                        AppUtils.showShortToast(Content_Salehouse.this,getString(StringResources.keepalive_false));
                        Log.d("RentHouse",getString(StringResources.keepalive_false));
                    }
                    break;
                case 153092102: // delete result
                    // The progress dialog is dismissed for every delete reply, even one with no
                    // payload.
                    dismissProgressDialog();
                    if(msg.obj!=null){
                        String reply=(String)msg.obj;
                        if(reply!=null && !reply.isEmpty()){
                            HashMap retData= JsonParsers.parseMap(reply);
                            // Success requires the reply's JSON to hold exactly the string "true"
                            // under "result". A success removes the cached photos, clears
                            // DataStore, shows the success dialog and returns before the generic
                            // message.
                            if(retData!=null && retData.get("result")!=null && ((String)retData.get("result")).equals("true")){
                                clearImageCache();

                                DataStore.clear();
                                AppUtils.showOptionsDialog(Content_Salehouse.this,false, true, getString(StringResources.del_success));
                                return;
                            }
                        }
                        // An empty reply, unparseable JSON or any other result reaches this
                        // message. A null payload shows nothing at all.
                        AppUtils.showMessage(Content_Salehouse.this,"something wrong.");
                    }
                    break;
            }
        }
    }

    /**
     * Runs once, before loadCaseData. The three description layouts start hidden, so a record
     * without those options keeps them hidden, and each yes/no group toggles its own layout when
     * its selection changes.
     */
    private void bindViews() {
        final TextView title = (TextView) findViewById(IdRes.tv_title);
        title.setVisibility(View.GONE);
        this.titleEdit= (EditText) findViewById(IdRes.edt_title);
        this.descriptionEdit=(EditText)findViewById(IdRes.edt_description);

        this.price1Edit=(EditText)findViewById(IdRes.edt_price1);
        this.price2Edit=(EditText)findViewById(IdRes.edt_price2);

        this.sizeEdit=(EditText)findViewById(IdRes.edt_size);

        this.floorEdit=(EditText)findViewById(IdRes.edt_floor);
        this.floorTotalEdit=(EditText)findViewById(IdRes.edt_floor_total);

        this.sizeUnitEdit=(EditText)findViewById(IdRes.edt_size_unit);
        this.priceUnitEdit=(EditText)findViewById(IdRes.edt_price_unit);

        this.yearsEdit=(EditText)findViewById(IdRes.edt_years);
        this.bedroomEdit=(EditText)findViewById(IdRes.edt_bedroom);
        this.livingRoomEdit=(EditText)findViewById(IdRes.edt_living_room);
        this.wcEdit=(EditText)findViewById(IdRes.edt_wc);
        this.kitchenEdit=(EditText)findViewById(IdRes.edt_kitchen);
        this.managementFeeEdit=(EditText)findViewById(IdRes.edt_management_fee);

        //車位描述
        this.carParkingDescriptionEdit=(EditText)findViewById(IdRes.edt_car_parking_description);
        this.carParkingNoRadio=(RadioButton)findViewById(IdRes.rb_i_car_parking_no);
        this.carParkingYesRadio=(RadioButton)findViewById(IdRes.rb_i_car_parking_yes);
        this.carParkingLayout=(LinearLayout)findViewById(IdRes.ll_car_parking_description);
        this.carParkingLayout.setVisibility(View.GONE);
        this.carParkingRadioGroup = (RadioGroup)findViewById(IdRes.rg_i_car_parking);
        // This listener also fires for the setChecked calls that loadCaseData makes while filling
        // the form.
        this.carParkingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == IdRes.rb_i_car_parking_yes) {
                    carParkingLayout.setVisibility(View.VISIBLE);
                }else{
                    carParkingLayout.setVisibility(View.GONE);
                }
            }
        });

        //裝潢描述
        this.decorationDescriptionEdit=(EditText)findViewById(IdRes.edt_decoration_description);
        this.decorationNoRadio=(RadioButton)findViewById(IdRes.rb_i_decoration_no);
        this.decorationYesRadio=(RadioButton)findViewById(IdRes.rb_i_decoration_yes);
        this.decorationLayout=(LinearLayout)findViewById(IdRes.ll_decoration_description);
        this.decorationLayout.setVisibility(View.GONE);
        this.decorationRadioGroup=(RadioGroup)findViewById(IdRes.rg_i_decoration);
        this.decorationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == IdRes.rb_i_decoration_yes) {
                    decorationLayout.setVisibility(View.VISIBLE);
                }else{
                    decorationLayout.setVisibility(View.GONE);
                }
            }
        });

        //交屋日
        this.dateHandoverEdit=(EditText)findViewById(IdRes.edt_date_handover);

        //仲介費貼
        this.estateAgentDescriptionEdit=(EditText)findViewById(IdRes.edt_estate_agent_description);
        this.estateAgentNoRadio=(RadioButton)findViewById(IdRes.rb_i_estate_agent_no);
        this.estateAgentYesRadio=(RadioButton)findViewById(IdRes.rb_i_estate_agent_yes);
        this.estateAgentLayout=(LinearLayout)findViewById(IdRes.ll_estate_agent_description);
        this.estateAgentLayout.setVisibility(View.GONE);
        this.estateAgentRadioGroup=(RadioGroup)findViewById(IdRes.rg_i_estate_agent);
        this.estateAgentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == IdRes.rb_i_estate_agent_yes) {
                    estateAgentLayout.setVisibility(View.VISIBLE);
                }else{
                    estateAgentLayout.setVisibility(View.GONE);
                }
            }
        });
        this.estateAgentFeeEdit=(EditText)findViewById(IdRes.edt_estate_agent_fee);

        this.countryEdit=(EditText)findViewById(IdRes.edt_country);
        this.adminAreaEdit=(EditText)findViewById(IdRes.edt_adminArea);
        this.localityEdit=(EditText)findViewById(IdRes.edt_locality);
        this.postEdit=(EditText)findViewById(IdRes.edt_post);

        this.featuredObjectCheck = (CheckBox)findViewById(IdRes.ck_featured_object);
        this.nearCityCenterCheck = (CheckBox)findViewById(IdRes.ck_near_city_center);
        this.nearSchoolCheck = (CheckBox)findViewById(IdRes.ck_near_school);
        this.nearParkCheck = (CheckBox)findViewById(IdRes.ck_near_park);
        this.nearPoliceCheck = (CheckBox)findViewById(IdRes.ck_near_police);
        this.mrtCheck = (CheckBox)findViewById(IdRes.ck_mrt);
        this.quietCheck = (CheckBox)findViewById(IdRes.ck_quiet);
        this.elevatorCheck = (CheckBox)findViewById(IdRes.ck_elevator);
        this.balconyCheck = (CheckBox)findViewById(IdRes.ck_balcony);
        this.airConditioningCheck = (CheckBox)findViewById(IdRes.ck_air_conditioning);
        this.furnitureCheck = (CheckBox)findViewById(IdRes.ck_furniture);
        this.landscapeCheck = (CheckBox)findViewById(IdRes.ck_landscape);
        this.lowRatioPublicAreaCheck = (CheckBox)findViewById(IdRes.ck_low_ratio_public_area);
    }

    /**
     * All thirteen flags are reset to 0, and each is set back to 1 only when its key holds exactly
     * "1". For example, "1" checks the box, while "0", "true" or a missing key leaves the flag at
     * 0 and the box as it was.
     */
    private void applyFeatures(HashMap case_data){
        // A null record returns before the reset, leaving the flags as they were.
        if(case_data==null){
            return;
        }

        this.featuredObject=0;//自選物件
        this.nearCityCenter=0;//近市中心
        this.nearSchool=0;//近學校
        this.nearPark=0;//近公園
        this.nearPolice=0;//近警察局
        this.mrt=0;//近捷運
        this.quiet=0;//安靜
        this.elevator=0;//電梯
        this.balcony=0;//陽台
        this.airConditioning=0;//空調
        this.furniture=0;//家具
        this.landscape=0;//景觀
        this.lowRatioPublicArea=0;//權狀坪數低

        // 自選物件、近市中心、近學校、近公園、近警察局、 近捷運、安靜、電梯、陽台、空調、家具、景觀、權狀坪數低
        // b_featured_object;b_near_city_center;b_near_school;b_near_park;b_near_police;b_mrt;b_quiet;
        // b_elevator;b_balcony;b_air_conditioning;b_furniture;b_landscape;b_low_ratio_public_area

        if(case_data.get("b_featured_object")!=null && ((String)case_data.get("b_featured_object")).equals("1")){
            this.featuredObject=1;//自選物件
            this.featuredObjectCheck.setChecked(true);
        }

        if(case_data.get("b_near_city_center")!=null && ((String)case_data.get("b_near_city_center")).equals("1")){
            this.nearCityCenter=1;//近市中心
            this.nearCityCenterCheck.setChecked(true);
        }

        if(case_data.get("b_near_school")!=null && ((String)case_data.get("b_near_school")).equals("1")){
            this.nearSchool=1;//近學校
            this.nearSchoolCheck.setChecked(true);
        }

        if(case_data.get("b_near_park")!=null && ((String)case_data.get("b_near_park")).equals("1")){
            this.nearPark=1;//近公園
            this.nearParkCheck.setChecked(true);
        }

        if(case_data.get("b_near_police")!=null && ((String)case_data.get("b_near_police")).equals("1")){
            this.nearPolice=1;//近警察局
            this.nearPoliceCheck.setChecked(true);
        }

        if(case_data.get("b_mrt")!=null && ((String)case_data.get("b_mrt")).equals("1")){
            this.mrt=1;//近捷運
            this.mrtCheck.setChecked(true);
        }

        if(case_data.get("b_quiet")!=null && ((String)case_data.get("b_quiet")).equals("1")){
            this.quiet=1;//安靜
            this.quietCheck.setChecked(true);
        }

        if(case_data.get("b_elevator")!=null && ((String)case_data.get("b_elevator")).equals("1")){
            this.elevator=1;//電梯
            this.elevatorCheck.setChecked(true);
        }

        if(case_data.get("b_balcony")!=null && ((String)case_data.get("b_balcony")).equals("1")){
            this.balcony=1;//陽台
            this.balconyCheck.setChecked(true);
        }

        if(case_data.get("b_air_conditioning")!=null && ((String)case_data.get("b_air_conditioning")).equals("1")){
            this.airConditioning=1;//空調
            this.airConditioningCheck.setChecked(true);
        }

        if(case_data.get("b_furniture")!=null && ((String)case_data.get("b_furniture")).equals("1")){
            this.furniture=1;//家具
            this.furnitureCheck.setChecked(true);
        }

        if(case_data.get("b_landscape")!=null && ((String)case_data.get("b_landscape")).equals("1")){
            this.landscape=1;//景觀
            this.landscapeCheck.setChecked(true);
        }

        if(case_data.get("b_low_ratio_public_area")!=null && ((String)case_data.get("b_low_ratio_public_area")).equals("1")){
            this.lowRatioPublicArea=1;//權狀坪數低
            this.lowRatioPublicAreaCheck.setChecked(true);
        }
    }
}
