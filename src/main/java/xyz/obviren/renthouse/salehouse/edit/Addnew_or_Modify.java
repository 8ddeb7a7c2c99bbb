/*
 * Presents a form for creating or editing one sale-house listing, checks the input, sends it
 * through SaleHouseApi and then, depending on the button pressed, opens a photo step, opens a map
 * step or closes. onCreate reads the "action" and "pos" extras and sets the static currentCaseNo
 * from the DataStore list. It then binds the views and, in modify mode, fills them from that list
 * entry. A button calls submitForm, which validates the input into fields, records the pending
 * step, disables the buttons and starts the save. The reply reaches MessageHandler, which passes
 * it to handleSaveResult. That method either stores the server's number in the static fields and
 * opens the next activity, passing only the action, or clears DataStore and finishes.
 */
package xyz.obviren.renthouse.salehouse.edit;

import app.resources.AppUtils;
import app.resources.AuthSession;
import xyz.obviren.renthouse.R;

import app.auth.GoogleSignInHelper;

import app.house.SaleHouseApi;

import app.web.JsonParsers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import data.DataStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parsed values live in instance fields rather than locals. submitForm writes all of them before
 * calling saveSaleHouse, and loadExistingData writes the same fields while filling the form, so a
 * loaded value is held only until the next submit overwrites it.
 */
public class Addnew_or_Modify extends AppCompatActivity {

    /**
     * Set to "addnew" or "modify" from the "action" extra; every branch tests only for "modify",
     * so any other value behaves as adding new.
     */
    private String action = "addnew";
    /**
     * Index into the DataStore list from the "pos" extra; -1 when none is given, which marks a new
     * listing.
     */
    private int position = -1;
    /**
     * This is -1 for a new listing until its first save; otherwise it holds the "no" of the list
     * entry being edited, or the number the new listing was saved under.
     * Being static, it survives across instances, and onCreate resets it only when no position is
     * given.
     */
    static int currentCaseNo = -1;
    /**
     * Number taken from the server's save reply, set by handleSaveResult only when a photo or map
     * step follows. goToImageStep needs it to be 0 or more and goToGpsStep needs it above 0; in
     * modify mode goToGpsStep overwrites it with currentCaseNo just before opening MapSelect.
     */
    static int savedCaseNo = -1;

    /**
     * Records which follow-on step the pending save was started for, so handleSaveResult can
     * choose between the photo step, the map step and finishing; both false means save and return.
     */
    private boolean pendingImageStep = false;
    private boolean pendingGpsStep = false;

    /**
     * 1 when the open radio is checked at submit time, else 0; sent as the listing's open state.
     */
    private int sellingOpen = 0;
    /**
     * Layout holding the open and close radios, hidden for a new listing because currentCaseNo is
     * then -1.
     */
    private LinearLayout switchOnOffLayout;
    private RadioButton closeRadio, openRadio;


    private Spinner saleTypeSpinner;
    private Spinner houseTypeSpinner;
    private EditText titleInput;
    private EditText descriptionInput;

    private EditText price1Input;
    private EditText price2Input;
    private EditText sizeInput;
    private EditText floorInput;
    private EditText floorTotalInput;
    private EditText sizeUnitInput;
    private EditText priceUnitInput;
    private EditText yearsInput;
    private EditText bedroomInput;
    private EditText livingRoomInput;
    private EditText wcInput;
    private EditText kitchenInput;
    private EditText managementFeeInput;

    /**
     * 0 for no parking, 1 for parking with a free-text description; decoration and estate agent
     * use the same 0/1 pattern.
     */
    private int carParkingType;
    private String carParkingDescription;
    private EditText carParkingDescriptionInput;
    private RadioButton carParkingNoRadio, carParkingYesRadio;
    private RadioGroup carParkingGroup;
    private LinearLayout carParkingDescriptionLayout;

    private int decorationType;
    private String decorationDescription;
    private EditText decorationDescriptionInput;
    private RadioButton decorationNoRadio, decorationYesRadio;
    private RadioGroup decorationGroup;
    private LinearLayout decorationDescriptionLayout;

    private EditText handoverDateInput;

    private int estateAgentType;
    private String estateAgentDescription;
    private EditText estateAgentDescriptionInput;
    private RadioButton estateAgentNoRadio, estateAgentYesRadio;
    private RadioGroup estateAgentGroup;
    private LinearLayout estateAgentDescriptionLayout;

    /**
     * Required only when the estate agent yes radio is checked; otherwise an empty string is sent.
     */
    private EditText estateAgentFeeInput;

    private EditText countryInput;
    private EditText countryCodeInput;
    private EditText adminAreaInput;
    private EditText localityInput;
    private EditText postalCodeInput;

    /**
     * Hidden by bindViews and only shown, checked and disabled by applyFeatures for a listing
     * loaded as featured, so the user can't toggle it.
     */
    private CheckBox featuredCheck;
    private CheckBox nearCityCenterCheck;
    private CheckBox nearSchoolCheck;
    private CheckBox nearParkCheck;
    private CheckBox nearPoliceCheck;
    private CheckBox mrtCheck;
    private CheckBox quietCheck;
    private CheckBox elevatorCheck;
    private CheckBox balconyCheck;
    private CheckBox airConditioningCheck;
    private CheckBox furnitureCheck;
    private CheckBox landscapeCheck;
    private CheckBox lowRatioPublicAreaCheck;

    /**
     * Spinner positions, sent as they are, so their meaning follows the order of items in each
     * spinner.
     */
    private int saleType;
    private int houseType;
    private int nearPoliceFlag = 0;
    private int floorTotal=0;
    private int floor;
    private int years;
    private int bedroom;
    private int livingRoom;
    private int wc;
    private int kitchen;

    /**
     * Parsed as long; price1 must be positive to save, price2 is optional.
     */
    private long price1 = 0;
    private long price2 = 0;

    /**
     * Parsed as float, so decimal sizes such as "85.5" are accepted.
     */
    private float size;

    private String sizeUnit;
    private String priceUnit;
    private String managementFee;
    private String handoverDate = "";
    private String countryName ="";
    private String countryCode = "";
    /**
     * Address strings start empty rather than null, which lets loadExistingData call isEmpty on
     * adminArea even when the list entry has no such key.
     */
    private String adminArea = "";
    private String locality = "";
    private String postalCode = "";
    private String title;
    private String description;
    private String estateAgentFee;

    /**
     * Each flag is 0 or 1 and mirrors one checkbox; submitForm rewrites all of them from the boxes
     * before every save.
     */
    private int featuredFlag=0, nearCityCenterFlag=0, nearSchoolFlag=0,
            nearParkFlag=0, mrtFlag=0, quietFlag=0, elevatorFlag=0,
            balconyFlag=0, airConditioningFlag=0, furnitureFlag=0,
            landscapeFlag=0, lowRatioPublicAreaFlag=0;

    private Button saveAndNextGpsButton;
    private Button saveAndNextUploadButton;
    private Button saveAndReturnButton;
    /**
     * At most one dialog exists at a time, because showProgress dismisses any previous one first.
     */
    private ProgressDialog progressDialog;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages are handled on that thread, the UI thread.
     */
    private MessageHandler handler = new MessageHandler();
    /**
     * List of listing maps, read once when the activity is constructed; modify mode finds the
     * edited entry at position in it.
     */
    private ArrayList listItems = DataStore.getItems();

    /**
     * Builds the action-bar title from the mode and, when the listing has a positive number,
     * prefixes it; with currentCaseNo 42 in modify mode the title is the case-number label, " 42.
     * ", the sale-house label, a colon and the edit label. Called on every resume.
     */
    private void updateTitle(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar==null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = getString(R.string.sale_house)+":";
        if(action.equals("modify"))
            title+= getString(R.string.str_edit);
        else
            title+= getString(R.string.str_addnew);
        if(currentCaseNo>0)
            title=getString(R.string.case_no)+" "+currentCaseNo+". "+title;
        actionBar.setTitle(title);
    }

    /**
     * Looks up every form view, wires the radio groups and buttons, and sets visibility by mode.
     * It reads currentCaseNo and action, so onCreate must set both first; loadExistingData then
     * fills these same views.
     */
    private void bindViews() {
        switchOnOffLayout = (LinearLayout) findViewById(R.id.ll_switch_onoff);
        // -1 means a new listing, which has no open/close switch to show.
        if(currentCaseNo<=-1){
            switchOnOffLayout.setVisibility(View.GONE);
        }else{
            switchOnOffLayout.setVisibility(View.VISIBLE);
        }

        closeRadio = (RadioButton) findViewById(R.id.rb_close);
        openRadio = (RadioButton) findViewById(R.id.rb_open);

        // A new listing is always created open: close can't be picked and open is pre-checked.
        if(!action.equals("modify")){
            closeRadio.setEnabled(false);
            openRadio.setEnabled(true);
            openRadio.setChecked(true);
        }

        saleTypeSpinner = (Spinner) findViewById(R.id.spin_sale_type);
        houseTypeSpinner= (Spinner) findViewById(R.id.spin_house_type);

        titleInput = (EditText) findViewById(R.id.edt_title);
        descriptionInput = (EditText) findViewById(R.id.edt_description);

        price1Input = (EditText) findViewById(R.id.edt_price1);
        price2Input = (EditText) findViewById(R.id.edt_price2);

        sizeInput = (EditText) findViewById(R.id.edt_size);
        floorInput = (EditText) findViewById(R.id.edt_floor);
        floorTotalInput = (EditText) findViewById(R.id.edt_floor_total);
        sizeUnitInput = (EditText) findViewById(R.id.edt_size_unit);
        priceUnitInput = (EditText) findViewById(R.id.edt_price_unit);
        yearsInput = (EditText) findViewById(R.id.edt_years);
        bedroomInput = (EditText) findViewById(R.id.edt_bedroom);
        livingRoomInput = (EditText) findViewById(R.id.edt_living_room);
        wcInput = (EditText) findViewById(R.id.edt_wc);
        kitchenInput = (EditText) findViewById(R.id.edt_kitchen);
        managementFeeInput = (EditText) findViewById(R.id.edt_management_fee);

        carParkingDescriptionInput = (EditText) findViewById(R.id.edt_car_parking_description);
        carParkingNoRadio = (RadioButton) findViewById(R.id.rb_i_car_parking_no);
        carParkingYesRadio = (RadioButton) findViewById(R.id.rb_i_car_parking_yes);
        carParkingDescriptionLayout = (LinearLayout) findViewById(R.id.ll_car_parking_description);
        // Each description layout starts hidden and is toggled by its radio group's listener;
        // checking a radio from code also fires that listener.
        carParkingDescriptionLayout.setVisibility(View.GONE);
        carParkingGroup=(RadioGroup)findViewById(R.id.rg_i_car_parking);
        carParkingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Only the yes radio shows the parking description; the no radio hides it.
                if(checkId==R.id.rb_i_car_parking_yes)
                    carParkingDescriptionLayout.setVisibility(View.VISIBLE);
                else
                    carParkingDescriptionLayout.setVisibility(View.GONE);
            }
        });

        decorationDescriptionInput = (EditText) findViewById(R.id.edt_decoration_description);
        decorationNoRadio = (RadioButton) findViewById(R.id.rb_i_decoration_no);
        decorationYesRadio = (RadioButton) findViewById(R.id.rb_i_decoration_yes);
        decorationDescriptionLayout = (LinearLayout) findViewById(R.id.ll_decoration_description);
        decorationDescriptionLayout.setVisibility(View.GONE);
        decorationGroup=(RadioGroup)findViewById(R.id.rg_i_decoration);
        decorationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if(checkId==R.id.rb_i_decoration_yes)
                    decorationDescriptionLayout.setVisibility(View.VISIBLE);
                else
                    decorationDescriptionLayout.setVisibility(View.GONE);
            }
        });

        handoverDateInput = (EditText) findViewById(R.id.edt_date_handover);

        estateAgentDescriptionInput = (EditText) findViewById(R.id.edt_estate_agent_description);
        estateAgentNoRadio = (RadioButton) findViewById(R.id.rb_i_estate_agent_no);
        estateAgentYesRadio = (RadioButton) findViewById(R.id.rb_i_estate_agent_yes);
        estateAgentDescriptionLayout = (LinearLayout) findViewById(R.id.ll_estate_agent_description);
        estateAgentDescriptionLayout.setVisibility(View.GONE);
        estateAgentGroup=(RadioGroup)findViewById(R.id.rg_i_estate_agent);
        estateAgentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if(checkId==R.id.rb_i_estate_agent_yes){
                    estateAgentDescriptionLayout.setVisibility(View.VISIBLE);
                }
                else{
                    estateAgentDescriptionLayout.setVisibility(View.GONE);
                }
            }
        });

        estateAgentFeeInput = (EditText) findViewById(R.id.edt_estate_agent_fee);

        countryInput = (EditText) findViewById(R.id.edt_country);
        countryCodeInput = (EditText) findViewById(R.id.edt_country_code);
        adminAreaInput = (EditText) findViewById(R.id.edt_adminArea);
        localityInput = (EditText) findViewById(R.id.edt_locality);
        postalCodeInput = (EditText) findViewById(R.id.edt_post);

        featuredCheck = (CheckBox)findViewById(R.id.ck_featured_object);
        featuredCheck.setVisibility(View.GONE);

        nearCityCenterCheck = (CheckBox) findViewById(R.id.ck_near_city_center);
        nearSchoolCheck = (CheckBox) findViewById(R.id.ck_near_school);
        nearParkCheck = (CheckBox) findViewById(R.id.ck_near_park);
        nearPoliceCheck = (CheckBox) findViewById(R.id.ck_near_police);
        mrtCheck = (CheckBox) findViewById(R.id.ck_mrt);
        quietCheck = (CheckBox) findViewById(R.id.ck_quiet);
        elevatorCheck = (CheckBox) findViewById(R.id.ck_elevator);
        balconyCheck = (CheckBox) findViewById(R.id.ck_balcony);
        airConditioningCheck = (CheckBox) findViewById(R.id.ck_air_conditioning);
        furnitureCheck = (CheckBox) findViewById(R.id.ck_furniture);
        landscapeCheck = (CheckBox) findViewById(R.id.ck_landscape);
        lowRatioPublicAreaCheck = (CheckBox) findViewById(R.id.ck_low_ratio_public_area);

        saveAndNextGpsButton = (Button) findViewById(R.id.btn_save_and_next_gps);
        saveAndNextUploadButton = (Button) findViewById(R.id.btn_save_and_next_upload_pic);
        // Disabled by default; only modify mode shows and enables it.
        saveAndNextUploadButton.setEnabled(false);

        // Modify mode offers photo upload and save-and-return; add-new mode shows only the
        // save-then-map button, so a new listing always goes to the map step after saving.
        if(action.equals("modify")){
            saveAndNextUploadButton.setVisibility(View.VISIBLE);
            saveAndNextUploadButton.setEnabled(true);
            saveAndNextUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flags (true, false): save, then go to the photo step.
                    submitForm(true, false);
                }
            });
        }else{
            saveAndNextUploadButton.setVisibility(View.GONE);
        }

        saveAndNextGpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags (false, true): save, then go to the map step.
                submitForm(false, true);
            }
        });

        saveAndReturnButton = (Button) findViewById(R.id.btn_save_and_return);

        if(action.equals("modify")){
            saveAndReturnButton.setVisibility(View.VISIBLE);
            saveAndReturnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flags (false, false): save, then clear DataStore and close.
                    submitForm(false, false);
                }
            });
        }else{
            saveAndReturnButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the activity's lock with dismissProgress, so one call can't replace the dialog field
     * while the other is clearing it; non-cancelable so the user waits for the save reply.
     */
    private synchronized void showProgress(){
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists, so onStop, the catch in submitForm and the save reply
     * can all call it in any order.
     */
    private synchronized void dismissProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog=null;
        }
    }

    /**
     * Reads and checks the form fields in a fixed order, stopping at the first problem with a
     * message, then sends the whole listing in one saveSaleHouse call. The two flags choose the
     * step after a successful save and are kept in pendingImageStep and pendingGpsStep for
     * handleSaveResult.
     */
    private void submitForm(boolean onlyImageStep, boolean onlyGpsStep) {
        //step 0: test network
        if(!AppUtils.isNetworkConnected(this)){
            AppUtils.showMessage(this, getString(R.string.no_internet_connection));
            return;
        }
        // Both the app's own sign-in flag and a current Firebase user are required.
        if(!AuthSession.signedIn || FirebaseAuth.getInstance()==null
                || FirebaseAuth.getInstance().getCurrentUser()==null){
            AppUtils.showOptionsDialog(this, false, true, getString(R.string.str_no_login));
            return;
        }

        if(openRadio!=null && openRadio.isChecked()){
            sellingOpen = 1;
        }
        else{
            sellingOpen = 0;
        }

        title = titleInput.getText().toString();
        // A title of only spaces counts as missing.
        if(title==null || title.trim().isEmpty()){
            titleInput.requestFocus();
            AppUtils.showMessage(this, "no " + getString(R.string.title));
            return;
        }

        description = descriptionInput.getText().toString();
        if(description==null || description.trim().isEmpty()){
            descriptionInput.requestFocus();
            AppUtils.showMessage(this, "no " + getString(R.string.description1));
            return;
        }

        // getSelectedItemPosition is -1 when a spinner has nothing selected, which these checks
        // reject.
        saleType = saleTypeSpinner.getSelectedItemPosition();
        houseType = houseTypeSpinner.getSelectedItemPosition();
        if(saleType<0){
            AppUtils.showMessage(this, "no " + getString(R.string.sale_type));
            return;
        }
        if(houseType<0){
            AppUtils.showMessage(this, "no " + getString(R.string.house_type));
            return;
        }

        // Any parse failure in this block, such as "12a" in the floor box giving a
        // NumberFormatException, lands in the catch below and shows "unknown error" with the
        // exception message.
        try
        {
            if(sizeInput.getText().toString().isEmpty()) {
                sizeInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.size));
                return;
            }
            size= Float.parseFloat(sizeInput.getText().toString());

            if(sizeUnitInput.getText().toString().isEmpty()) {
                sizeUnitInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.size_unit));
                return;
            }
            sizeUnit = sizeUnitInput.getText().toString();

            if(floorInput.getText().toString().isEmpty()){
                AppUtils.showMessage(this, "no " + getString(R.string.str_floor));
                return;
            }
            floor = Integer.parseInt(floorInput.getText().toString());

            if(floorTotalInput.getText().toString().isEmpty()) {
                floorTotalInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.total_floor));
                return;
            }
            floorTotal = Integer.parseInt(floorTotalInput.getText().toString());
            // Floor and total must both be at least 1 and floor can't exceed total; floor 5 with
            // total 3 fails and the message shows 5 and 3.
            if(floor<=0 || floorTotal<=0 || floor>floorTotal){
                floorTotalInput.requestFocus();
                AppUtils.showMessage(this, getString(R.string.floor)+" "+floor+">"+getString(R.string.total_floor)+floorTotal);
                return;
            }

            if(price1Input.getText().toString().isEmpty()) {
                price1Input.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.price1));
                return;
            }
            // A value beyond long range also throws and is caught below.
            price1 = Long.parseLong(price1Input.getText().toString());
            if(price1<=0){
                price1Input.requestFocus();
                AppUtils.showMessage(this, "error at "+getString(R.string.price1));
                return;
            }

            // Leaving the second price empty stores 0, even where a load set it. Negative input is
            // stored as 0.
            price2 = 0;
            if(!price2Input.getText().toString().isEmpty()) {
                price2 = Long.parseLong(price2Input.getText().toString()+"");
                if(price2<0) price2=0;
            }

            if(priceUnitInput.getText().toString().isEmpty()) {
                priceUnitInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.price_unit));
                return;
            }
            priceUnit = priceUnitInput.getText().toString();

            if(yearsInput.getText().toString().isEmpty()) {
                yearsInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.years));
                return;
            }
            // Years, room counts and kitchens are checked only for emptiness and integer format,
            // so 0 is accepted.
            years = Integer.parseInt(yearsInput.getText().toString()+"");

            if(bedroomInput.getText().toString().isEmpty()) {
                bedroomInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.bedroom));
                return;
            }
            bedroom = Integer.parseInt(bedroomInput.getText().toString()+"");

            if(livingRoomInput.getText().toString().isEmpty()) {
                livingRoomInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.living_room));
                return;
            }
            livingRoom = Integer.parseInt(livingRoomInput.getText().toString()+"");

            if(wcInput.getText().toString().isEmpty()) {
                wcInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.wc));
                return;
            }
            wc = Integer.parseInt(wcInput.getText().toString()+"");

            if(kitchenInput.getText().toString().isEmpty()) {
                kitchenInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.kitchen));
                return;
            }
            kitchen = Integer.parseInt(kitchenInput.getText().toString()+"");

            if(managementFeeInput.getText().toString().isEmpty()) {
                managementFeeInput.requestFocus();
                AppUtils.showMessage(this, "no " + getString(R.string.management_fee));
                return;
            }

            // The management fee is sent as trimmed text, not as a number.
            managementFee = managementFeeInput.getText().toString().trim();

            // Nothing is saved unless one parking radio is checked; with neither, the method
            // returns without a message. Decoration and estate agent follow the same rule.
            if(carParkingNoRadio.isChecked()){
                carParkingType = 0;
                carParkingDescription = "";
            }
            else if(carParkingYesRadio.isChecked()){
                carParkingType = 1;
                // Yes with an empty description is accepted and sends an empty string.
                if(carParkingDescriptionInput.getText()==null)
                    carParkingDescription="";
                else
                    carParkingDescription = carParkingDescriptionInput.getText().toString().trim();
            }
            else
                return;

            if(decorationNoRadio.isChecked()){
                decorationType = 0;
                decorationDescription = "";
            }
            else if(decorationYesRadio.isChecked()){
                decorationType = 1;
                if(decorationDescriptionInput.getText()==null)
                    decorationDescription="";
                else
                    decorationDescription = decorationDescriptionInput.getText().toString().trim();
            }
            else
                return;

            // The handover date is optional free text; empty input sends an empty string.
            if(handoverDateInput.getText()!=null && !handoverDateInput.getText().toString().isEmpty())
                handoverDate = handoverDateInput.getText().toString().trim();
            else
                handoverDate = "";

            // Choosing no clears both agent fields; choosing yes requires a fee but not a
            // description.
            if(estateAgentNoRadio.isChecked()){
                estateAgentType = 0;
                estateAgentDescription = "";
                estateAgentFee = "";
            }
            else if(estateAgentYesRadio.isChecked()){
                estateAgentType = 1;
                if(estateAgentDescriptionInput.getText()==null)
                    estateAgentDescription="";
                else
                    estateAgentDescription = estateAgentDescriptionInput.getText().toString().trim();

                if(estateAgentFeeInput.getText().toString().isEmpty()) {
                    estateAgentFeeInput.requestFocus();
                    AppUtils.showMessage(this, "no " + getString(R.string.estate_agent_fee));
                    return;
                }
                estateAgentFee = estateAgentFeeInput.getText().toString().trim();
            }
            else{
                return;
            }

            //features
            if(featuredCheck.isChecked())
                featuredFlag=1;
            else
                featuredFlag=0;
            // Feature flags are recomputed from every box on each submit, so unchecking a box that
            // was loaded as set sends 0.
            if(nearCityCenterCheck.isChecked())
                nearCityCenterFlag=1;
            else
                nearCityCenterFlag=0;
            if(nearSchoolCheck.isChecked())
                nearSchoolFlag=1;
            else
                nearSchoolFlag=0;
            if(nearParkCheck.isChecked())
                nearParkFlag=1;
            else
                nearParkFlag=0;
            if(nearPoliceCheck.isChecked())
                nearPoliceFlag=1;
            else
                nearPoliceFlag=0;
            if(mrtCheck.isChecked())
                mrtFlag=1;
            else
                mrtFlag=0;
            if(quietCheck.isChecked())
                quietFlag=1;
            else
                quietFlag=0;
            if(elevatorCheck.isChecked())
                elevatorFlag=1;
            else
                elevatorFlag=0;
            if(balconyCheck.isChecked())
                balconyFlag=1;
            else
                balconyFlag=0;
            if(airConditioningCheck.isChecked())
                airConditioningFlag=1;
            else
                airConditioningFlag=0;
            if(furnitureCheck.isChecked())
                furnitureFlag=1;
            else
                furnitureFlag=0;
            if(landscapeCheck.isChecked())
                landscapeFlag=1;
            else
                landscapeFlag=0;
            if(lowRatioPublicAreaCheck.isChecked())
                lowRatioPublicAreaFlag=1;
            else
                lowRatioPublicAreaFlag=0;
            // Address fields are optional and sent trimmed, possibly empty.
            countryName = countryInput.getText().toString().trim();
            countryCode = countryCodeInput.getText().toString().trim();
            adminArea = adminAreaInput.getText().toString().trim();
            locality = localityInput.getText().toString().trim();
            postalCode = postalCodeInput.getText().toString().trim();
        }
        catch(Exception e){
            dismissProgress();
            e.printStackTrace();
            AppUtils.showMessage(this, "unknown error:" + e.getLocalizedMessage());
            return;
        }

        //submit form
        saveAndNextUploadButton.setEnabled(false);
        // The buttons stay disabled until the save reply or an immediate error re-enables them,
        // which blocks a second submit while one is in flight.
        saveAndNextGpsButton.setEnabled(false);
        saveAndReturnButton.setEnabled(false);
        // Recorded before the call so the reply, which arrives later through the handler, knows
        // which step was asked for.
        pendingImageStep = onlyImageStep;
        pendingGpsStep = onlyGpsStep;
        showProgress();

        // currentCaseNo is passed as -1 for a new listing. A non-null return means the request did
        // not start, so the progress dialog is removed and the buttons are enabled at once.
        // Otherwise the outcome arrives as a handler message.
        String err = SaleHouseApi.saveSaleHouse(
                this, handler,
                AuthSession.getUserNo(),
                currentCaseNo,
                saleType,
                houseType,
                sellingOpen,
                size,
                sizeUnit,
                price1,
                price2,
                priceUnit,
                floor,
                floorTotal,
                title,
                description,
                years,
                bedroom,
                livingRoom,
                wc,
                kitchen,
                managementFee,
                carParkingType,
                carParkingDescription,
                decorationType,
                decorationDescription,
                handoverDate,
                estateAgentType,
                estateAgentDescription,
                estateAgentFee,
                countryName,
                countryCode,
                adminArea,
                locality,
                postalCode,
                featuredFlag,
                nearCityCenterFlag,
                nearSchoolFlag,
                nearParkFlag,
                nearPoliceFlag,
                mrtFlag,
                quietFlag,
                elevatorFlag,
                balconyFlag,
                airConditioningFlag,
                furnitureFlag,
                landscapeFlag,
                lowRatioPublicAreaFlag
        );
        if(err!=null){
            AppUtils.showMessage(this, getString(R.string.str_error)+": " +err);
            dismissProgress();
            saveAndNextUploadButton.setEnabled(true);
            saveAndNextGpsButton.setEnabled(true);
            saveAndReturnButton.setEnabled(true);
        }
    }

    /**********************************************************************************************/
    /*   -----   Step 1 - Select Pictures   -----  */
    /**********************************************************************************************/
    private void goToImageStep(){
        // Reached only after a successful save made with the photo flag. It needs a signed-in user
        // and a positive currentCaseNo, then asks for confirmation; on OK it opens
        // SelectPhoto_Activity_firebase with only the action extra and finishes, leaving the
        // listing number in the static fields.
        if(!AuthSession.signedIn || FirebaseAuth.getInstance()==null
                || FirebaseAuth.getInstance().getCurrentUser()==null){
            AppUtils.showMessage(this, getString(R.string.str_no_login));
            return;
        }
        // handleSaveResult has already copied a new listing's number into currentCaseNo, so this
        // stops quietly only when no number is known.
        if(currentCaseNo<=0) return;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getString(R.string.add_image_notify))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        // A negative savedCaseNo is logged, and the dialog closes without leaving
                        // the form.
                        if(savedCaseNo < 0){
                            Log.e("RentHouse", "error: i_rs_nos="+savedCaseNo);
                            return;
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(Addnew_or_Modify.this, SelectPhoto_Activity_firebase.class);
                            intent.putExtra("action", action);
                            startActivity(intent);
                            finish();
                        }
                    }
                })
                .show();
    }

    /**********************************************************************************************/
    /*   -----   Step 2 - Select GPS   -----  */
    /**********************************************************************************************/
    private void goToGpsStep(){
        // Reached only after a successful save made with the map flag. It checks sign-in, network,
        // a positive user number and a positive savedCaseNo, each failing check showing a dialog,
        // then confirms with the saved number before opening MapSelect.
        if(!AuthSession.signedIn || FirebaseAuth.getInstance()==null
                || FirebaseAuth.getInstance().getCurrentUser()==null){
            AppUtils.showMessage(this, getString(R.string.str_no_login));
            return;
        }
        if(!AppUtils.isNetworkConnected(this)){
            AppUtils.showOptionsDialog(this, false, true, getString(R.string.no_internet_connection));
            return;
        }
        if(AuthSession.getUserNo() <=0){
            AppUtils.showOptionsDialog(this, false, true, "get_uid<=-1");
            return;
        }
        if(savedCaseNo <=0){
            AppUtils.showOptionsDialog(this, false, true, "i_rs_no<=-1");
            return;
        }

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        // The message starts with "OK. ", the case-number label and savedCaseNo, e.g. 57, followed
        // on a new line by the next-step text.
        dialog.setMessage("OK. "+getString(R.string.case_no)+savedCaseNo+"\n"+getString(R.string.str_next_add_gps));
        dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                // In modify mode the edited listing's own number replaces the reply's number
                // before the map step opens.
                if(action!=null && action.equals("modify")){
                    savedCaseNo = currentCaseNo;
                }

                Intent intent = new Intent();
                intent.setClass(Addnew_or_Modify.this, MapSelect.class);
                // Only the action travels in the intent; the listing number stays in the static
                // fields.
                intent.putExtra("action", action);
                startActivity(intent);
                finish();
            }
        });
        android.app.AlertDialog alert = dialog.create();
        alert.show();
    }

    /**********************************************************************************************/
    /*   -----   Load Exist Data in Modify   -----  */
    /**********************************************************************************************/
    private void loadExistingData(){
        // Fills the form from the DataStore entry at position, but only when that entry's "no"
        // string equals currentCaseNo; otherwise it shows the "not find" dialog. Values are parsed
        // from strings: size is shown when 0 or more, prices and floors only when positive, and
        // years and room counts always.
        if(listItems!=null
                && position>-1 && position< listItems.size()){
            String err = "error! not find.";
            HashMap hash = (HashMap) listItems.get(position);
            if(hash!=null
                    && hash.get("no")!=null
                    && ((String)hash.get("no")).equals(currentCaseNo+"")){
                // Any "open" value other than "1", or none at all, checks close.
                if(hash.get("open")!=null
                        && ((String)hash.get("open")).equals("1"))
                    openRadio.setChecked(true);
                else
                    closeRadio.setChecked(true);

                if(hash.get("size")!=null){
                    size =Float.parseFloat((String) hash.get("size"));
                    if(size>=0) sizeInput.setText(size+"");
                }

                if(hash.get("price1")!=null) {
                    price1 = Long.parseLong((String)hash.get("price1"));
                    if(price1>0) price1Input.setText(price1+"");
                }
                if(hash.get("price2")!=null) {
                    price2 = Long.parseLong((String)hash.get("price2"));
                    if(price2>0) price2Input.setText(price2+"");
                }

                if(hash.get("size_unit")!=null){
                    sizeUnit = (String)hash.get("size_unit");
                    if(!sizeUnit.isEmpty())
                        sizeUnitInput.setText(sizeUnit+"");
                }
                if(hash.get("price_unit")!=null){
                    priceUnit = (String)hash.get("price_unit");
                    if(!priceUnit.isEmpty())
                        priceUnitInput.setText(priceUnit+"");
                }

                if(hash.get("floor")!=null){
                    floor = Integer.parseInt((String)hash.get("floor"));
                    if(floor>0) floorInput.setText(floor+"");
                }
                if(hash.get("floor_total")!=null){
                    floorTotal = Integer.parseInt((String)hash.get("floor_total"));
                    if(floorTotal>0) floorTotalInput.setText(floorTotal+"");
                }

                if(hash.get("title")!=null){
                    title =(String)hash.get("title");
                    // Title and description are URL-decoded before display; the title is trimmed
                    // after decoding, the description before.
                    title= AppUtils.decodeUrl(title).trim();
                    if(!title.trim().isEmpty())
                        titleInput.setText(title+"");
                }

                if(hash.get("description")!=null){
                    description =(String)hash.get("description");
                    description= AppUtils.decodeUrl(description.trim());
                    if(!description.trim().isEmpty())
                        descriptionInput.setText(description+"");
                }

                if(hash.get("sale_type")!=null){
                    saleType = Integer.parseInt((String)hash.get("sale_type"));
                    // Stored type values are spinner positions, matching what submitForm sends.
                    AppUtils.setSpinnerSelection(saleTypeSpinner, saleType);
                }

                if(hash.get("house_type")!=null){
                    houseType = Integer.parseInt((String)hash.get("house_type"));
                    AppUtils.setSpinnerSelection(houseTypeSpinner, houseType);
                }

                if(hash.get("years")!=null){
                    years = Integer.parseInt((String)hash.get("years"));
                    yearsInput.setText(years + "");
                }

                if(hash.get("bedroom")!=null){
                    bedroom = Integer.parseInt((String)hash.get("bedroom"));
                    bedroomInput.setText(bedroom+"");
                }
                if(hash.get("living_room")!=null){
                    livingRoom = Integer.parseInt((String)hash.get("living_room"));
                    livingRoomInput.setText(livingRoom+"");
                }
                if(hash.get("wc")!=null){
                    wc = Integer.parseInt((String)hash.get("wc"));
                    wcInput.setText(wc+"");
                }
                if(hash.get("kitchen")!=null){
                    kitchen = Integer.parseInt((String)hash.get("kitchen"));
                    kitchenInput.setText(kitchen+"");
                }
                if(hash.get("management_fee")!=null){
                    managementFee=(String) hash.get("management_fee");
                    managementFee=managementFee.trim();
                    if(!managementFee.trim().isEmpty())
                        managementFeeInput.setText(managementFee+"");
                }

                // A missing parking flag counts as 0, so the no radio is checked.
                if(hash.get("i_car_parking")!=null)
                    carParkingType =Integer.parseInt((String)hash.get("i_car_parking"));
                else
                    carParkingType=0;
                if(carParkingType==1){
                    // Checking yes fires the group listener, which also shows the layout, as the
                    // explicit call below does. A missing description keeps the field's earlier
                    // value, with null turned into an empty string.
                    carParkingYesRadio.setChecked(true);
                    if(hash.get("car_parking")!=null)
                        carParkingDescription =(String)hash.get("car_parking");
                    if(carParkingDescription==null) carParkingDescription="";
                    carParkingDescriptionLayout.setVisibility(View.VISIBLE);
                    carParkingDescriptionInput.setText(carParkingDescription.trim()+"");
                }
                else{
                    carParkingNoRadio.setChecked(true);
                    carParkingDescriptionLayout.setVisibility(View.GONE);
                    carParkingDescriptionInput.setText("");
                }

                if(hash.get("i_decoration")!=null)
                    decorationType=Integer.parseInt((String)hash.get("i_decoration"));
                else
                    decorationType=0;
                if(decorationType==1){
                    decorationYesRadio.setChecked(true);
                    if(hash.get("decoration")!=null)
                        decorationDescription=(String)hash.get("decoration");
                    if(decorationDescription==null) decorationDescription="";
                    decorationDescriptionLayout.setVisibility(View.VISIBLE);
                    decorationDescriptionInput.setText(decorationDescription.trim()+"");
                }
                else{
                    decorationNoRadio.setChecked(true);
                    decorationDescriptionLayout.setVisibility(View.GONE);
                    decorationDescriptionInput.setText("");
                }

                if(hash.get("date_handover")!=null){
                    handoverDate=(String)hash.get("date_handover");
                    handoverDate=handoverDate.trim();
                    if(!handoverDate.trim().isEmpty())
                        handoverDateInput.setText(handoverDate+"");
                }

                if(hash.get("i_estate_agent")!=null)
                    estateAgentType=Integer.parseInt((String)hash.get("i_estate_agent"));
                else
                    estateAgentType=0;
                if(estateAgentType==1){
                    estateAgentYesRadio.setChecked(true);
                    if(hash.get("estate_agent_description")!=null)
                        estateAgentDescription=(String)hash.get("estate_agent_description");
                    if(estateAgentDescription==null) estateAgentDescription="";
                    estateAgentDescriptionLayout.setVisibility(View.VISIBLE);
                    estateAgentDescriptionInput.setText(estateAgentDescription.trim()+"");
                    // A missing or blank fee leaves the fee box untouched.
                    if(hash.get("estate_agent_fee")!=null){
                        estateAgentFee=(String)hash.get("estate_agent_fee");
                        estateAgentFee=estateAgentFee.trim();
                        if(!estateAgentFee.trim().isEmpty())
                            estateAgentFeeInput.setText(estateAgentFee+"");
                    }
                }
                else{
                    estateAgentNoRadio.setChecked(true);
                    estateAgentDescriptionLayout.setVisibility(View.GONE);
                    estateAgentDescriptionInput.setText("");
                }

                // Missing address keys keep the field's earlier value, which starts as an empty
                // string.
                if(hash.get("countryCode")!=null)
                    countryCode=(String)hash.get("countryCode");
                if(hash.get("countryName")!=null)
                    countryName=(String)hash.get("countryName");
                if(hash.get("adminArea")!=null)
                    adminArea=(String)hash.get("adminArea");
                if(hash.get("locality")!=null)
                    locality=(String)hash.get("locality");
                if(hash.get("postalCode")!=null)
                    postalCode=(String)hash.get("postalCode");

                countryInput.setText(countryName+"");
                countryCodeInput.setText(countryCode+"");
                // The country boxes are set focusable and enabled whatever the layout declared.
                countryInput.setFocusable(true);
                countryCodeInput.setFocusable(true);
                countryInput.setEnabled(true);
                countryCodeInput.setEnabled(true);

                adminAreaInput = (EditText) findViewById(R.id.edt_adminArea);
                if(!adminArea.isEmpty())
                    adminAreaInput.setText(adminArea+"");
                else
                    adminAreaInput.setText("");
                localityInput = (EditText) findViewById(R.id.edt_locality);
                localityInput.setText(locality+"");
                postalCodeInput = (EditText) findViewById(R.id.edt_post);
                postalCodeInput.setText(postalCode+"");

                //features
                applyFeatures(hash);

            }else{
                AppUtils.showOptionsDialog(this, false, true, err);
            }
        }
    }

    /**
     * Sets a flag and checks its box only for keys whose value is the string "1". It never clears
     * a flag, so it relies on the flags starting at 0 and the boxes unchecked. Featured is the
     * only box that is also made visible and locked.
     */
    private void applyFeatures(HashMap hash){
        if (hash != null) {
            if (hash.get("b_featured_object") != null && ((String) hash.get("b_featured_object")).equals("1")) {
                featuredFlag = 1;
                featuredCheck.setChecked(true);
                featuredCheck.setEnabled(false);
                featuredCheck.setVisibility(View.VISIBLE);
            }
            if (hash.get("b_near_city_center") != null && ((String) hash.get("b_near_city_center")).equals("1")) {
                nearCityCenterFlag = 1;
                nearCityCenterCheck.setChecked(true);
            }
            if (hash.get("b_near_school") != null && ((String) hash.get("b_near_school")).equals("1")) {
                nearSchoolFlag = 1;
                nearSchoolCheck.setChecked(true);
            }
            if (hash.get("b_near_park") != null && ((String) hash.get("b_near_park")).equals("1")) {
                nearParkFlag = 1;
                nearParkCheck.setChecked(true);
            }
            if (hash.get("b_near_police") != null && ((String) hash.get("b_near_police")).equals("1")) {
                nearPoliceFlag = 1;
                nearPoliceCheck.setChecked(true);
            }
            if (hash.get("b_mrt") != null && ((String) hash.get("b_mrt")).equals("1")) {
                mrtFlag = 1;
                mrtCheck.setChecked(true);
            }
            if (hash.get("b_quiet") != null && ((String) hash.get("b_quiet")).equals("1")) {
                quietFlag = 1;
                quietCheck.setChecked(true);
            }
            if (hash.get("b_elevator") != null && ((String) hash.get("b_elevator")).equals("1")) {
                elevatorFlag = 1;
                elevatorCheck.setChecked(true);
            }
            if (hash.get("b_balcony") != null && ((String) hash.get("b_balcony")).equals("1")) {
                balconyFlag = 1;
                balconyCheck.setChecked(true);
            }
            if (hash.get("b_air_conditioning") != null && ((String) hash.get("b_air_conditioning")).equals("1")) {
                airConditioningFlag = 1;
                airConditioningCheck.setChecked(true);
            }
            if (hash.get("b_furniture") != null && ((String) hash.get("b_furniture")).equals("1")) {
                furnitureFlag = 1;
                furnitureCheck.setChecked(true);
            }
            if (hash.get("b_landscape") != null && ((String) hash.get("b_landscape")).equals("1")) {
                landscapeFlag = 1;
                landscapeCheck.setChecked(true);
            }
            if (hash.get("b_low_ratio_public_area") != null && ((String) hash.get("b_low_ratio_public_area")).equals("1")) {
                lowRatioPublicAreaFlag = 1;
                lowRatioPublicAreaCheck.setChecked(true);
            }
        }
    }

    /**
     * Returns true when the reply was fully handled, so MessageHandler shows no generic error. A
     * "result" of "true" with no step pending clears DataStore and finishes. With a step pending
     * it also needs a positive "no": {"result":"true","no":"57"} on a new listing sets savedCaseNo
     * and currentCaseNo to 57 and opens the requested step. Anything else returns false, after
     * showing the server's "msg" when there is one.
     */
    private synchronized boolean handleSaveResult(String saveResult){
        boolean ok = false;
        HashMap hash = JsonParsers.parseMap(saveResult);
        if(hash!=null){
            if(hash.get("result")!=null
                    && ((String)hash.get("result")).equals("true") ){
                // The photo step is checked first; the buttons set at most one of the two flags.
                if(pendingImageStep || pendingGpsStep){
                    try{
                        // A missing or unparsable number leaves ok false; the parse exception is
                        // printed and swallowed.
                        if (hash.get("no") != null) {
                            savedCaseNo = Integer.parseInt((String) hash.get("no"));
                            if (savedCaseNo > 0) {
                                // A new listing takes the server's number, so saving again
                                // updates it.
                                if (currentCaseNo <= 0) currentCaseNo = savedCaseNo;
                                if ( pendingImageStep) {
                                    goToImageStep();
                                }
                                else if (pendingGpsStep) {
                                    goToGpsStep();
                                }
                                ok = true;
                            }
                        }
                    }
                    catch (Exception e){ e.printStackTrace();}
                }
                else{
                    ok = true;
                    DataStore.clear();
                    finish();
                }
            }
            else if(hash.get("msg")!=null) {
                AppUtils.showMessage(this, "error.\n" + (String) hash.get("msg"));
            }
        }
        return ok;
    }

    /**
     * Clears DataStore and sets the result to OK before showing the exit dialog. It doesn't call
     * super, so this method itself doesn't close the activity.
     */
    @Override
    public void onBackPressed(){
        DataStore.clear();
        setResult(RESULT_OK);
        AppUtils.showOptionsDialog(this, true, true, getString(R.string.str_exit_message_page));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Order matters: the extras and currentCaseNo must be set before bindViews, which reads
        // both, and the views must be bound before loadExistingData fills them. A failed network
        // or sign-in check shows a dialog and returns before any view is bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salehouse_content_edit);

        if(!AppUtils.isNetworkConnected(this)){
            AppUtils.showOptionsDialog(this, false, true, getString(R.string.no_internet_connection));
            return;
        }
        // This check accepts a Firebase instance without testing for a current user, unlike
        // submitForm.
        if(!AuthSession.signedIn || AuthSession.getUserInfo()==null || FirebaseAuth.getInstance()==null){
            AppUtils.showOptionsDialog(this, false, true, getString(R.string.str_no_login));
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // Without extras, action and position keep their defaults "addnew" and -1.
            action = extras.getString("action", "addnew");
            position = extras.getInt("pos", -1);
        }
        // No position means a new listing, so any number left in the static field by an earlier
        // screen is cleared.
        if(position<=-1){
            currentCaseNo = -1;
        }else if(position>=0){
            try{
                if(listItems!=null
                        && position>-1
                        && position< listItems.size()){
                    // The listing number is stored as a string under "no"; a missing or
                    // non-numeric value lands in the catch and stops setup with an error dialog.
                    currentCaseNo = Integer.parseInt((String)((HashMap) listItems.get(position)).get("no"));
                }
            }catch (Exception e){
                e.printStackTrace();
                AppUtils.showOptionsDialog(this, false, true, getString(R.string.str_error));
                return;
            }
        }

        bindViews();
        if(action!=null && action.equals("modify")){
            loadExistingData();
        }
        GoogleSignInHelper.autoLogin(this, handler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_content_view_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the menu's back item and the action-bar up arrow go through onBackPressed.
        if (id == R.id.menu_back) {
            onBackPressed();
        }
        else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The handler is passed so a reply can reach MessageHandler; updateTitle runs on every
        // resume.
        GoogleSignInHelper.keepAlive(this, handler);
        updateTitle();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Removes the progress dialog when the activity stops; a save reply that arrives later
        // calls dismissProgress again, which then does nothing.
        dismissProgress();
    }

    /**
     * Receives messages on the activity's thread. Messages that arrive after the activity starts
     * finishing are only logged.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(Addnew_or_Modify.this!=null && !Addnew_or_Modify.this.isFinishing()) {
                switch (msg.what) {
                    // keep-alive result
                    case 16778242:
                        // arg1 of 1 or 2 counts as success and is only logged; any other value
                        // also shows a short toast.
                        if ((msg.arg1 == 1)
                                || (msg.arg1 == 2)) {
                            Log.d("RentHouse", getString(R.string.keepalive_success));
                        } else {
                            AppUtils.showShortToast(Addnew_or_Modify.this, getString(R.string.keepalive_false));
                            Log.d("RentHouse", getString(R.string.keepalive_false));
                        }
                        break;
                    // save request result
                    case 153092096:
                        // The dialog is removed and the buttons re-enabled before the reply is
                        // examined, so the form is usable again whether the save worked or not; on
                        // success handleSaveResult may then leave the screen.
                        dismissProgress();
                        saveAndNextUploadButton.setEnabled(true);
                        saveAndNextGpsButton.setEnabled(true);
                        saveAndReturnButton.setEnabled(true);

                        // Only a non-empty string reply is parsed; a null, empty or unhandled
                        // reply falls through to the generic error.
                        if(msg.obj!=null){
                            String result = (String) msg.obj;
                            if(result!=null && !result.isEmpty()){
                                if(handleSaveResult(result)){
                                    return;
                                }
                            }
                        }
                        AppUtils.showMessage(Addnew_or_Modify.this, "error!");
                        break;
                    default:
                        break;
                }
            }
            else
                Log.e("RentHouse", "bypass because this activity was finished.");
        }
    }
}
