/*
 * Shows one rent request record as a read-only form, taken from the shared RentDataStore list at
 * the index given by the "pos" extra, while the "type" extra picks the owner's view ("my") or the
 * public view ("all"). onCreate binds the checkboxes and then calls populateDetails, which parses
 * the record's string fields into members, fills the form, and sets up the landlord, chatroom and
 * open/urgent controls. The map is started only for non-zero coordinates, and onMapReady then
 * draws the marker. Deleting goes through deleteRecord, which sends the request via RentRequests
 * with the shared RequestHandler; on success the reply clears cached photos and the shared list. A
 * progress dialog, handled only through synchronized helpers, is shared by the click paths, the
 * handler and onStop.
 */
package xyz.obviren.renthouse.userrequest.view;

import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.MapUtils;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.LocationTracker;

import app.auth.GoogleSignInHelper;

import app.house.RentRequests;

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
import android.widget.TextView;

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
import xyz.obviren.renthouse.userrequest.edit.Addnew_or_Modify;

import ads.AdManager;
import app.web.JsonParsers;
import data.RentDataStore;

/**
 * The activity implements OnMapReadyCallback so that initMapFragment can pass itself to
 * getMapAsync and receive the map in onMapReady.
 */
public class Content_Renthouse_request extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The case number of the record this screen shows; -1 while the record's "no" is missing or
     * empty.
     */
    private int caseNo = -1;
    private EditText requestTypeInput, rentTypeInput, priceInput, sizeInput;
    /**
     * These are indexes into RentDataStore.requestTypes and rentTypes, parsed from "request_type"
     * and "rent_type"; an index out of range is caught in populateDetails, and the matching text
     * field is then left empty.
     */
    private int requestTypeIndex, rentTypeIndex;
    private EditText sizeUnitInput, priceUnitInput;
    private EditText titleInput, descriptionInput, trafficDescriptionInput, countryInput;
    private Button chatroomButton1, chatroomButton2;
    private EditText addressRequestInput, intoDateBeforeInput, updateTimeInput;
    /**
     * This is the raw list from RentDataStore.getList(). Each element is cast to a HashMap whose
     * values are read as Strings, at index position, by populateDetails and deleteRecord.
     */
    private ArrayList records;
    private String sizeUnit, priceUnit, title, description, trafficDescription, addressGps, addressRequest;
    private Button landlordButton;
    private CheckBox elevatorBox, windowBox, bedBox, wardrobeBox, tableBox,
            washingMachineBox, refrigeratorBox, tvBox, airConditionerBox,
            waterHeaterBox, networkBox, cookBox, catBox, dogBox,
            locomotiveParkingBox, shareElecFeeBox, boyOnlyBox, girlOnlyBox;
    /**
     * Holds "my" or "all" from the "type" extra, which defaults to "all" when extras exist without
     * that key. It stays "" when the intent has no extras, and that hides both the modify button
     * and the landlord row.
     */
    private String listType = "";
    /**
     * This is the index into records. At -1, populateDetails shows the no-data dialog and
     * deleteRecord shows the error dialog.
     */
    private int position = -1;
    /**
     * ownerUid is parsed from "uid", and 0 means unknown: the landlord row and the "(you)" title
     * suffix then stay off. openFlag and urgentFlag count as on only when they equal 1.
     */
    private int ownerUid = 0, openFlag = 0, urgentFlag = 0;
    /**
     * updateTime is passed to new Date(long), so it is read as milliseconds since the epoch.
     */
    private long price = 0L, updateTime;
    private float size = 0;
    String countryName = "", countryCode = "";
    private double longitude, latitude;
    /**
     * This field is static, so it is shared by every instance of this screen. It starts at -1, and
     * drawMapMarker raises it to at least 14; nothing here lowers it again.
     */
    private static int mapZoom = -1;
    private SupportMapFragment mapFragment;
    private ProgressDialog progressDialog;
    private String intoDateBefore = "", updateTimeText = "";
    /**
     * The nine slots line up with photo slots 0 to 8 in clearImageCache. Only imageViews[0] is
     * assigned in this class, and onBackPressed clears both arrays and sets them to null.
     */
    private Bitmap[] bitmaps = new Bitmap[9];
    private ImageView[] imageViews = new ImageView[9];
    private GoogleMap googleMap = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can touch views. It receives both keep-alive replies and
     * delete replies.
     */
    private RequestHandler handler = new RequestHandler();

    /**
     * Each flag mirrors one checkbox and holds 1 when the record's matching "b_" field is "1",
     * otherwise 0.
     */
    private int furnitureFlag = 0,
            elevatorFlag = 0,
            windowFlag = 0,
            bedFlag = 0,
            wardrobeFlag = 0,
            tableFlag = 0,
            washingMachineFlag = 0,
            refrigeratorFlag = 0,
            tvFlag = 0,
            airConditionerFlag = 0,
            waterHeaterFlag = 0,
            networkFlag = 0,
            cookFlag = 0,
            catFlag = 0,
            dogFlag = 0,
            locomotiveParkingFlag = 0,
            shareElecFeeFlag = 0,
            boyOnlyFlag = 0,
            girlOnlyFlag = 0;

    /**
     * The amenity flags are honoured only when "b_furniture" is "1". For example,
     * {"b_furniture":"0","b_tv":"1"} leaves tvFlag at 0 and tvBox untouched. Boxes are only ever
     * checked here, never unchecked, so a box keeps whatever state the layout gave it when its
     * flag is 0.
     */
    private void applyFurnitureFlags(HashMap map) {
        if (null==map) return;
        // Casting to String throws ClassCastException for a non-String value; the try block in
        // populateDetails around the call catches it.
        if ( map.get("b_furniture")!=null && (((String)map.get("b_furniture")).equals("1")) ) {
            furnitureFlag =1;
        } else {
            furnitureFlag =0;
        }
        // reset state data
        elevatorFlag = windowFlag = bedFlag = wardrobeFlag = tableFlag = 0;
        washingMachineFlag = refrigeratorFlag = tvFlag = airConditionerFlag = waterHeaterFlag = 0;
        networkFlag =cookFlag = catFlag = dogFlag = locomotiveParkingFlag = shareElecFeeFlag =0;
        boyOnlyFlag =  girlOnlyFlag = 0;
        // apply state data
        if (furnitureFlag==1) {
            // These setChecked calls need bindViews to have run first; otherwise the box fields
            // are null and this line throws.
            if ( map.get("b_elevator")!=null && (((String)map.get("b_elevator")).equals("1")) ) { elevatorFlag =1; elevatorBox.setChecked(true);}
            if ( map.get("b_window")!=null && (((String)map.get("b_window")).equals("1")) ) { windowFlag =1; windowBox.setChecked(true);}
            if ( map.get("b_bed")!=null && (((String)map.get("b_bed")).equals("1")) ) { bedFlag =1; bedBox.setChecked(true);}
            if ( map.get("b_wardrobe")!=null && (((String)map.get("b_wardrobe")).equals("1")) ) { wardrobeFlag =1; wardrobeBox.setChecked(true);}
            if ( map.get("b_table")!=null && (((String)map.get("b_table")).equals("1")) ) { tableFlag =1; tableBox.setChecked(true);}
            if ( map.get("b_washing_machine")!=null && (((String)map.get("b_washing_machine")).equals("1")) ) { washingMachineFlag =1; washingMachineBox.setChecked(true);}
            if ( map.get("b_refrigerator")!=null && (((String)map.get("b_refrigerator")).equals("1")) ) { refrigeratorFlag =1; refrigeratorBox.setChecked(true);}
            if ( map.get("b_tv")!=null && (((String)map.get("b_tv")).equals("1")) ) { tvFlag =1; tvBox.setChecked(true);}
            if ( map.get("b_air_conditioner")!=null && (((String)map.get("b_air_conditioner")).equals("1")) ) { airConditionerFlag =1; airConditionerBox.setChecked(true);}
            if ( map.get("b_water_heater")!=null && (((String)map.get("b_water_heater")).equals("1")) ) { waterHeaterFlag =1; waterHeaterBox.setChecked(true);}
            if ( map.get("b_network")!=null && (((String)map.get("b_network")).equals("1")) ) { networkFlag = 1; networkBox.setChecked(true);}
            if ( map.get("b_cook")!=null && (((String)map.get("b_cook")).equals("1")) ) { cookFlag =1; cookBox.setChecked(true);}
            if ( map.get("b_cat")!=null && (((String)map.get("b_cat")).equals("1")) ) { catFlag =1; catBox.setChecked(true);}
            if ( map.get("b_dog")!=null && (((String)map.get("b_dog")).equals("1")) ) { dogFlag =1; dogBox.setChecked(true);}
            if ( map.get("b_locomotive_parking")!=null && (((String)map.get("b_locomotive_parking")).equals("1")) ) { locomotiveParkingFlag =1; locomotiveParkingBox.setChecked(true);}
            if ( map.get("b_share_elec_fee")!=null && (((String)map.get("b_share_elec_fee")).equals("1")) ) { shareElecFeeFlag =1; shareElecFeeBox.setChecked(true);}
            if ( map.get("b_boy_only")!=null && (((String)map.get("b_boy_only")).equals("1")) ) { boyOnlyFlag =1; boyOnlyBox.setChecked(true);}
            if ( map.get("b_girl_only")!=null && (((String)map.get("b_girl_only")).equals("1")) ) { girlOnlyFlag =1; girlOnlyBox.setChecked(true);}
        }
    }

    /**
     * With show true, the map view is sized and then the map is requested asynchronously, and the
     * result arrives in onMapReady. With show false, the fragment's view is hidden and no map is
     * requested. A missing fragment only produces a toast and a log entry.
     */
    private void initMapFragment(boolean show){
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_map);
        if (mapFragment==null){
            AppUtils.showShortToast(this, "error, map fragment is miss.");
            Log.e("RentHouse", "error, map fragment is miss.");
            return;
        }
        if (show){
            // The height is set before getMapAsync, so the map is laid out at its final size.
            fitMapHeight();
            mapFragment.getMapAsync(this);
        } else {
            mapFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Any earlier dialog is dismissed first, so only one is referenced at a time. The dialog is
     * cancelable, so the user can back out while a request is pending, and the reply still reaches
     * the handler later.
     */
    private synchronized void showProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(StringResources.please_wait));
        progressDialog.isIndeterminate();
        progressDialog.show();
    }

    /**
     * Update the action bar with the appropriate title and back-navigation arrow.
     */
    private void updateTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // A title is set only once caseNo is positive; at -1 the action bar keeps its default
            // title. For case 42 owned by the signed-in user, the title is the case_no string,
            // then "42", then "(" plus the you string plus ")".
            if (caseNo > 0) {
                String titleText = this.getString(StringResources.case_no) + caseNo;
                if (ownerUid > 0 && ownerUid == AuthSession.getUserNo())
                    titleText += "(" + getString(StringResources.you) + ")";
                ab.setTitle(titleText);
            }
        }
    }

    private void bindViews() {
        // The layout's title line is hidden, and the case number goes to the action bar instead.
        TextView tvTitle = (TextView) this.findViewById(IdRes.tv_title);
        tvTitle.setVisibility(View.GONE);
        elevatorBox = (CheckBox) this.findViewById(IdRes.ck_elevator);
        windowBox = (CheckBox) this.findViewById(IdRes.ck_window);
        bedBox = (CheckBox) this.findViewById(IdRes.ck_bed);
        wardrobeBox = (CheckBox) this.findViewById(IdRes.ck_wardrobe);
        tableBox = (CheckBox) this.findViewById(IdRes.ck_table);
        washingMachineBox = (CheckBox) this.findViewById(IdRes.ck_washing_machine);
        refrigeratorBox = (CheckBox) this.findViewById(IdRes.ck_refrigerator);
        tvBox = (CheckBox) this.findViewById(IdRes.ck_tv);
        airConditionerBox = (CheckBox) this.findViewById(IdRes.ck_air_conditioner);
        waterHeaterBox = (CheckBox) this.findViewById(IdRes.ck_water_heater);
        networkBox = (CheckBox) this.findViewById(IdRes.ck_network);
        cookBox = (CheckBox) this.findViewById(IdRes.ck_cook);
        catBox = (CheckBox) this.findViewById(IdRes.ck_cat);
        dogBox = (CheckBox) this.findViewById(IdRes.ck_dog);
        locomotiveParkingBox = (CheckBox) this.findViewById(IdRes.ck_locomotive_parking);
        shareElecFeeBox = (CheckBox) this.findViewById(IdRes.ck_share_elec_fee);
        boyOnlyBox = (CheckBox) this.findViewById(IdRes.ck_boy_only);
        girlOnlyBox = (CheckBox) this.findViewById(IdRes.ck_girl_only);
    }

    /**
     * The dialog is both dismissed and cancelled, and the field is set to null so that the
     * isShowing check in deleteRecord no longer sees it.
     */
    private synchronized void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Checks run in order: network first, then sign-in (both the session flag and a Firebase
     * user), then a positive user number and a position inside records. Each failure shows a
     * dialog and stops.
     */
    private synchronized void deleteRecord() {
        if (!AppUtils.isNetworkConnected(this)){
            AppUtils.showOptionsDialog(this,false,true, this.getString(StringResources.no_internet_connection));
            return;
        }
        if ( !AuthSession.signedIn || (FirebaseAuth.getInstance()==null) || (FirebaseAuth.getInstance().getCurrentUser()==null) ){
            AppUtils.showOptionsDialog(this,false,true, this.getString(StringResources.str_no_login));
            return;
        }
        if ( (AuthSession.getUserInfo() == null) || AuthSession.getUserNo()<=0 || position < 0 || position >= records.size()){
            AppUtils.showOptionsDialog(this,false,true, this.getString(StringResources.str_error));
            return;
        }

        // While a progress dialog is showing, a delete is taken to be in flight, so a second tap
        // does nothing.
        if ((progressDialog!=null && progressDialog.isShowing())){
            return;
        }

        final int recordNo;
        try {
            // The record number is re-read from the selected record rather than taken from caseNo;
            // a missing or non-numeric "no" ends the method silently.
            recordNo = Integer.parseInt((String) ((HashMap)records.get(position)).get("no"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(StringResources.del_confirm)+"\n"+this.getString(StringResources.case_no)+recordNo);
        builder.setPositiveButton(StringResources.str_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown before the request starts. A false return
                        // from deleteMyData means nothing is pending, so the dialog is dismissed
                        // at once; otherwise the reply arrives later on handler.
                        showProgress();
                        if (!RentRequests.deleteMyData(Content_Renthouse_request.this, handler, AuthSession.getUserNo(), recordNo)){
                            dismissProgress();
                        }
                    }
                });
        builder.setNegativeButton(StringResources.str_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * After a successful delete this walks photo slots 0 to 8, trying the "b" path and then the
     * "a" path. It always ends by dismissing the progress dialog.
     */
    private void clearImageCache() {
        String cachePath;
        for (int i = 0; i < 9; ++i) {
            // b version
            cachePath = PhotoCache.getCachePath("rent_userrequest", caseNo, i, true);
            // The "a" path of a slot is tried only when the "b" path is null or blank, or when
            // deleting it returned true. If the "b" delete returns false, that slot's "a" file is
            // not attempted.
            if (null == cachePath || cachePath.trim().isEmpty() || PhotoCache.deleteFile(this, cachePath, true)) {
                // a version
                cachePath = PhotoCache.getCachePath("rent_userrequest", caseNo, i, false);
                if (null != cachePath && !cachePath.trim().isEmpty()) {
                    PhotoCache.deleteFile(this, cachePath, true);
                }
            }
        }
        dismissProgress();
    }

    /**
     * Starts Addnew_or_Modify with the action string and, when pos is 0 or more, the "pos" extra.
     * If closeNow is true, this activity finishes right after the start, so going back skips it.
     */
    private synchronized void openEditor(Activity activity, String actionType, int pos, boolean closeNow) {
        if (null == activity || !AppUtils.isNetworkConnected(activity)) {
            AppUtils.showMessage(activity, activity.getString(StringResources.no_internet_connection));
            return;
        }

        if (!AuthSession.signedIn) {
            AppUtils.showMessage(activity, activity.getString(StringResources.str_no_login));
            return;
        }

        Intent i = new Intent();
        i.setClass(activity, Addnew_or_Modify.class);
        i.putExtra("action", actionType);
        if (pos >= 0) {
            i.putExtra("pos", pos);
        }
        activity.startActivity(i);
        dismissProgress();
        if (closeNow)
            activity.finish();
    }

    /**
     * Only photo slot 0 is loaded, using its "a" path (the false flag), and only after
     * populateDetails has assigned imageViews[0].
     */
    private void loadThumbnail() {
        String photoPath = PhotoCache.getCachePath("rent_userrequest", caseNo, 0, false);
        if ((photoPath != null) && photoPath.trim().isEmpty()==false && imageViews[0] != null) {
            PhotoCache.loadImageWithViewer(this, photoPath, imageViews[0], true);
        }
    }

    private void populateDetails() {
        Button modifyButton = (Button) findViewById(IdRes.btn_edit_mode);
        // records is refetched from RentDataStore on every call rather than kept from an earlier
        // screen.
        records = RentDataStore.getList();
        // Only the "my" list shows the view-mode hint and the modify button, which opens the
        // editor for this position and closes this screen.
        if (null == listType || !listType.equals("my")) {
            if (null != modifyButton)
                modifyButton.setVisibility(View.GONE);
        } else {
            TextView tvStep = (TextView) this.findViewById(IdRes.tv_step);
            tvStep.setVisibility(View.VISIBLE);
            tvStep.setText(this.getString(StringResources.view_mode_notify));
            tvStep.setTextAppearance(android.R.style.TextAppearance_Small);
            if (null != modifyButton) {
                modifyButton.setVisibility(View.VISIBLE);
                modifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditor(Content_Renthouse_request.this, "modify", position, true);
                    }
                });
            }
        }

        // The record must exist and carry "no"; otherwise the else branch at the end of this
        // method shows the no-data dialog.
        if ( position > -1 && records!=null && position < records.size() && records.get(position)!=null && ((HashMap)records.get(position)).get("no")!=null ) {
            HashMap map = (HashMap) records.get(position);
            if (null == map) {
                AppUtils.showOptionsDialog(this, false, true, "error! no find.");
                return;
            }
            // An empty "no" leaves caseNo at -1, which hides the chatroom buttons further down.
            if (null!=map.get("no") && !((String)map.get("no")).isEmpty()) {
                try {
                    caseNo = Integer.parseInt((String) map.get("no"));
                } catch (Exception e) {
                    caseNo = -1;
                    e.printStackTrace();
                    AppUtils.showShortToast(this, this.getString(StringResources.str_no_data));
                    return;
                }
            }

            // One try block covers every parse, so the first bad value skips all later fields, the
            // furniture flags and ownerUid. The form is still filled with whatever was set before
            // the failure; for example, a non-numeric "price" leaves price at 0 and every field
            // after it unset.
            try {
                if (null != map.get("open"))
                    openFlag = Integer.parseInt((String) map.get("open"));

                if (null != map.get("urgent"))
                    urgentFlag = Integer.parseInt((String) map.get("urgent"));

                if (null != map.get("size"))
                    size = Float.parseFloat((String) map.get("size"));

                if (null != map.get("price"))
                    price = Long.parseLong((String) map.get("price"));

                if (null != map.get("size_unit"))
                    sizeUnit = (String) map.get("size_unit");

                if (null != map.get("price_unit"))
                    priceUnit = (String) map.get("price_unit");

                if (null != map.get("request_type"))
                    requestTypeIndex = Integer.parseInt((String) map.get("request_type"));

                if (null != map.get("rent_type"))
                    rentTypeIndex = Integer.parseInt((String) map.get("rent_type"));

                // The title is trimmed after URL-decoding, while the description is trimmed before
                // decoding.
                if (null != map.get("title"))
                    title = AppUtils.decodeUrl((String) map.get("title")).trim();

                if (null != map.get("description"))
                    description = AppUtils.decodeUrl(((String) map.get("description")).trim());

                if (null != map.get("traffic_description"))
                    trafficDescription = (String) map.get("traffic_description");

                if (null != map.get("countryCode"))
                    countryCode = (String) map.get("countryCode");

                if (null != map.get("countryName"))
                    countryName = (String) map.get("countryName");

                if (null != map.get("latitude"))
                    latitude = Double.parseDouble((String) map.get("latitude"));

                if (null != map.get("longitude"))
                    longitude = Double.parseDouble((String) map.get("longitude"));

                if (null != map.get("address_request"))
                    addressRequest = (String) map.get("address_request");

                if (null != map.get("address_gps"))
                    addressGps = (String) map.get("address_gps");

                // The value is formatted as "yyyy-MM-dd HH:mm:ss" in the default locale and time
                // zone. A blank value keeps the previous text, which starts as "".
                if (null != map.get("updatetime") && !((String) map.get("updatetime")).trim().isEmpty()) {
                    updateTime = Long.parseLong((String) map.get("updatetime"));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date = new Date(updateTime);
                    updateTimeText = sdf.format(date);
                }

                if (null != map.get("into_date_before") && !((String) map.get("into_date_before")).trim().isEmpty()) {
                    intoDateBefore = (String) map.get("into_date_before");
                }

                applyFurnitureFlags(map);

                // This return exits populateDetails itself, not just the try block, so a record
                // without "uid" gets none of the view setup below.
                if (position <= -1 || records == null || records.get(position) == null || ((HashMap) records.get(position)).get("uid") == null)
                    return;
                ownerUid = Integer.parseInt((String) ((HashMap) records.get(position)).get("uid"));
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showShortToast(this, e.getLocalizedMessage());
            }

            LinearLayout ll_landlord = (LinearLayout) this.findViewById(IdRes.ll_landlord);
            landlordButton = (Button) this.findViewById(IdRes.btn_landlord);
            TextView tv_landlord_description = (TextView) this.findViewById(IdRes.tv_landlord_description);
            // The landlord row appears only in the public list with a known owner. For the user's
            // own record, the button shows "you" and is disabled, and the hint below it is hidden.
            if (listType.equals("all") && ownerUid>0) {
                ll_landlord.setVisibility(View.VISIBLE);
                if (ownerUid == AuthSession.getUserNo()) {
                    landlordButton.setText(getString(StringResources.you)+"");
                    landlordButton.setClickable(false);
                    landlordButton.setEnabled(false);
                    tv_landlord_description.setVisibility(View.GONE);
                } else {
                    landlordButton.setClickable(true);
                    landlordButton.setEnabled(true);
                    tv_landlord_description.setVisibility(View.VISIBLE);
                }
                landlordButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // At click time the network is checked first, then sign-in; only then does
                        // PersonInformationActivity open with the owner's number in
                        // "i_select_uid".
                        if (!AppUtils.isNetworkConnected(Content_Renthouse_request.this)) {
                            AppUtils.showMessage(Content_Renthouse_request.this, getString(StringResources.no_internet_connection));
                        } else if ( AuthSession.signedIn && AuthSession.getUserInfo()!=null ) {
                            Intent i = new Intent();
                            i.setClass(Content_Renthouse_request.this, PersonInformationActivity.class);
                            i.putExtra("i_select_uid", ownerUid);
                            Content_Renthouse_request.this.startActivity(i);
                        } else {
                            AppUtils.showMessage(Content_Renthouse_request.this, getString(StringResources.str_no_login));
                        }
                    }
                });
            } else {
                ll_landlord.setVisibility(View.GONE);
                tv_landlord_description.setVisibility(View.GONE);
            }//end of list all

            chatroomButton1 = (Button) this.findViewById(IdRes.btn_chatroom1);
            chatroomButton2 = (Button) this.findViewById(IdRes.btn_chatroom2);
            // Both buttons get the same label with the case number in parentheses, and both open
            // the "rent_userrequest" room for this case and owner. When caseNo is not positive,
            // both are hidden.
            if (null != chatroomButton1 && null != chatroomButton2) {
                String t = getString(StringResources.str_goto_chatroom);
                t = t + "(" + caseNo + ")";
                chatroomButton1.setText(t);
                chatroomButton2.setText(t);
                if (caseNo > 0) {
                    chatroomButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatRomMainActivity.startChatRoom(Content_Renthouse_request.this, "rent_userrequest", caseNo, ownerUid);
                        }
                    });
                    chatroomButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatRomMainActivity.startChatRoom(Content_Renthouse_request.this, "rent_userrequest", caseNo, ownerUid);
                        }
                    });
                } else {
                    chatroomButton1.setVisibility(View.GONE);
                    chatroomButton2.setVisibility(View.GONE);
                }
            }

            LinearLayout ll_rg_open_close = (LinearLayout) this.findViewById(IdRes.ll_rg_open_close);
            RadioButton rb_open = (RadioButton) this.findViewById(IdRes.rb_open);
            RadioButton rb_close = (RadioButton) this.findViewById(IdRes.rb_close);
            // The public list hides the open/close group. In either list, the radio that matches
            // openFlag is toggled and the other one is disabled, so the state cannot be changed
            // here.
            if (listType.equals("all")) {
                ll_rg_open_close.setVisibility(View.GONE);
                rb_open.setChecked(false);
                rb_close.setChecked(false);
            } else {
                rb_open.setChecked(true);
                rb_close.setChecked(true);
            }
            if (openFlag == 1) {
                rb_open.toggle();
                rb_close.setEnabled(false);
            } else {
                rb_close.toggle();
                rb_open.setEnabled(false);
            }

            RadioButton rb_urgentOn = (RadioButton) this.findViewById(IdRes.rb_urgent_on);
            RadioButton rb_urgentOff = (RadioButton) this.findViewById(IdRes.rb_urgent_off);
            // Only the radio that matches urgentFlag stays visible.
            if (urgentFlag == 1) {
                rb_urgentOn.setChecked(true);
                rb_urgentOn.setVisibility(View.VISIBLE);
                rb_urgentOff.setVisibility(View.GONE);
            } else {
                rb_urgentOff.setChecked(true);
                rb_urgentOn.setVisibility(View.GONE);
                rb_urgentOff.setVisibility(View.VISIBLE);
            }

            requestTypeInput = (EditText) this.findViewById(IdRes.edt_request_type);
            rentTypeInput = (EditText) this.findViewById(IdRes.edt_rent_type);
            String requestType = "", rentType = "";
            try {
                // loadTypes runs before the arrays are indexed. An out-of-range index is caught,
                // and the matching field then shows an empty string.
                RentDataStore.loadTypes(this);
                requestType = RentDataStore.requestTypes[requestTypeIndex];
                rentType = RentDataStore.rentTypes[rentTypeIndex];
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showShortToast(this, e.getMessage());
            }
            requestTypeInput.setText("" + requestType);
            rentTypeInput.setText("" + rentType);

            priceInput = (EditText) this.findViewById(IdRes.edt_price);
            // The price goes through AppUtils.formatCurrency rather than being shown as a raw
            // number.
            priceInput.setText("" + AppUtils.formatCurrency(price));
            sizeInput = (EditText) this.findViewById(IdRes.edt_size);
            sizeInput.setText("" + size);
            sizeUnitInput = (EditText) this.findViewById(IdRes.edt_size_unit);
            priceUnitInput = (EditText) this.findViewById(IdRes.edt_price_unit);
            sizeUnitInput.setText("" + sizeUnit);
            priceUnitInput.setText("" + priceUnit);
            titleInput = (EditText) this.findViewById(IdRes.edt_title);
            titleInput.setText("" + title);

            descriptionInput = (EditText) this.findViewById(IdRes.edt_description);
            descriptionInput.setText("" + description);

            trafficDescriptionInput = (EditText) this.findViewById(IdRes.edt_traffic_description);
            trafficDescriptionInput.setText("" + trafficDescription);

            countryInput = (EditText) this.findViewById(IdRes.edt_country);
            // The country is shown as the name with the code in parentheses; both default to "",
            // which gives "()".
            countryInput.setText(countryName + "(" + countryCode + ")");

            updateTimeInput = (EditText) this.findViewById(IdRes.edt_updatetime);
            updateTimeInput.setText("" + updateTimeText);

            addressRequestInput = (EditText) this.findViewById(IdRes.edt_address_request);
            // A typed request address is preferred. Otherwise the GPS address is shown in
            // parentheses; if both are blank, the field keeps its layout text.
            if (null != addressRequest && !addressRequest.trim().isEmpty()) {
                addressRequestInput.setText("" + addressRequest);
            } else if (null != addressGps && !addressGps.trim().isEmpty()) {
                addressRequestInput.setText("(" + addressGps + ")");
            }

            intoDateBeforeInput = (EditText) this.findViewById(IdRes.edt_into_date_before);
            intoDateBeforeInput.setText("" + intoDateBefore);

            // Coordinates of exactly (0, 0) count as "no location", so the map is hidden instead
            // of requested.
            if (latitude == 0 && longitude == 0) {
                initMapFragment(false);
            } else {
                initMapFragment(true);
            }

            imageViews[0] = (ImageView) this.findViewById(IdRes.iv1);
            loadThumbnail();
        } else { // if(position > -1)
            AppUtils.showOptionsDialog(this, false, true, this.getString(StringResources.str_no_data));
        }
    }

    /**
     * Runs only after onMapReady has stored the map. It applies LocationTracker's map settings
     * first and then draws the marker.
     */
    private void configureMap() {
        if (null == googleMap) return;
        LocationTracker.setupMap(this,googleMap,false,true,false,false);
        drawMapMarker();
    }

    private void drawMapMarker() {
        if (null == googleMap) return;
        // Without coordinates, the camera moves to a preset city and no marker is drawn.
        if (latitude == 0.0 && longitude == 0.0) {
            MapUtils.moveToCity(googleMap, "taiwan", true);
            return;
        }
        // The zoom is raised to at least 14, so the first marker shows close up; a value already
        // above 14 is kept.
        if (mapZoom < 14) mapZoom = 14;
        googleMap.clear();
        String markerTitle = title;
        // When a last known location exists, the distance is appended to the marker title, giving
        // title + "(" + distance label + km value + km label + ")".
        if (null != LocationTracker.lastLocation) {
            markerTitle += "(" + this.getString(StringResources.str_distance) + MapUtils.distanceKm(LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude(), latitude, longitude) + this.getString(StringResources.str_km) + ")";
        }

        String snippet = "";
        // The snippet prefers the typed address and falls back to the GPS address; with neither,
        // it stays "".
        if (null != addressRequest && !addressRequest.trim().isEmpty()) {
            snippet = addressRequest;
        } else if (null != addressGps) {
            snippet = addressGps;
        }

        MapUtils.showMarker(googleMap, latitude, longitude, markerTitle, snippet, true);
        MapUtils.moveCamera(googleMap, latitude, longitude, mapZoom, false);
    }

    /**
     * The map height is set to the shorter screen side. For example, 1080 by 2340 in portrait
     * gives 1080, and 2340 by 1080 in landscape also gives 1080.
     */
    private void fitMapHeight() {
        if (null == mapFragment) return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
        if (height >= width)
            params.height = width;
        else
            params.height = height;

        mapFragment.getView().setLayoutParams(params);
    }

    /**
     * Each ImageView is detached before its bitmap is recycled, so no view keeps drawing a
     * recycled bitmap. Both arrays are then set to null, and the activity finishes; an exception
     * is only printed, and finish still runs.
     */
    @Override
    public void onBackPressed() {
        try {
            if (null != bitmaps) {
                for (int i = 0; i < bitmaps.length; ++i) {
                    if (null != imageViews && null != imageViews[i]) {
                        imageViews[i].setImageBitmap(null);
                    }
                    if (null != bitmaps[i]) {
                        if (!bitmaps[i].isRecycled()) {
                            bitmaps[i].recycle();
                            bitmaps[i] = null;
                        }
                    }
                }
                imageViews = null;
                bitmaps = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Extras are read before bindViews, and bindViews runs before populateDetails, because
     * populateDetails needs position and listType and applyFurnitureFlags writes to the bound
     * checkboxes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_rent_userrequest_content);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            position = extras.getInt("pos", -1);
            listType = extras.getString("type", "all");
        }
        bindViews();
        populateDetails();
        AdManager.showBannerFromActivity(this, false, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.main_content_view_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A null map only produces a log entry and a toast; otherwise the map is stored for
     * configureMap and drawMapMarker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            Log.e("RentHouse", "error! map==null.");
            AppUtils.showShortToast(this, "error! map==null.");
            return;
        }
        this.googleMap = googleMap;
        configureMap();
    }

    /**
     * Delete goes to deleteRecord, and both the menu back item and the home arrow go to
     * onBackPressed. Every item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.menu_del) {
            deleteRecord();
        } else if (id == IdRes.menu_back || id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the delete option only for the signed-in user's own list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteItem = menu.findItem(IdRes.menu_del);
        if (AuthSession.signedIn && listType.equals("my")) deleteItem.setVisible(true);
        else deleteItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A keep-alive is sent on each resume, and its reply comes back to handler. The title is
     * refreshed here, after onCreate has set caseNo and ownerUid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GoogleSignInHelper.keepAlive(this, handler);
        updateTitle();
    }

    /**
     * The dialog is dismissed on stop so it does not outlive the visible window.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    /**
     * Messages are dispatched on msg.what to two handled codes, and any other code is ignored.
     */
    private class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has started finishing are logged and
            // dropped.
            if (null == Content_Renthouse_request.this || Content_Renthouse_request.this.isFinishing()) {
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }
            switch (msg.what) {
                case 16778242: {
                    // arg1 values of 1 or 2 count as a successful keep-alive; anything else shows
                    // a toast.
                    if (msg.arg1 == 1 || msg.arg1 == 2) {
                        Log.d("RentHouse", Content_Renthouse_request.this.getString(StringResources.keepalive_success));
                    } else {
                        AppUtils.showShortToast(Content_Renthouse_request.this, Content_Renthouse_request.this.getString(StringResources.keepalive_false));
                        Log.d("RentHouse", Content_Renthouse_request.this.getString(StringResources.keepalive_false));
                    }
                    break;
                }
                case 153092102: {
                    // The dialog is dismissed before the reply is checked. Only a JSON object
                    // whose "result" is the string "true" counts as a successful delete. Any other
                    // non-null reply, including an empty string, shows a generic message, and a
                    // null obj ends without one.
                    dismissProgress();
                    if (null != msg.obj) {
                        String replyText = (String) msg.obj;
                        if (!replyText.isEmpty()) {
                            HashMap re = JsonParsers.parseMap(replyText);
                            if ((re!=null) && (re.get("result")!=null) && ((String) re.get("result")).equals("true")) {
                                clearImageCache();
                                // After the cached photos are deleted, RentDataStore.clear is
                                // called on the store whose list this screen and deleteRecord
                                // index.
                                RentDataStore.clear();
                                AppUtils.showOptionsDialog(Content_Renthouse_request.this, false, true, Content_Renthouse_request.this.getString(StringResources.del_success));
                                return;
                            }
                        }
                        AppUtils.showMessage(Content_Renthouse_request.this, "something wrong.");
                    }
                    break;
                }
            }
        }
    }
}
