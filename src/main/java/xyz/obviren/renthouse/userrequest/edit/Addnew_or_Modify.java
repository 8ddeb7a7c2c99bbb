/*
 * Lets a signed-in user create a new rent request or edit one taken from the shared case list,
 * then save it to the server and go on to a photo or location step. onCreate checks network and
 * sign-in, reads the "action" and "pos" extras, resolves caseNo from the list, binds the views
 * and, in modify mode, fills the form from the list entry. Each save button calls saveRecord,
 * which validates the fields, turns check boxes into 0/1 flags and sends everything through
 * RentRequests.addOrUpdate. The reply comes back through MessageHandler, and parseSaveResult then
 * finishes the activity or opens the next-step dialog. caseNo and savedCaseNo are static, so they
 * outlive any single instance of the class.
 */
package xyz.obviren.renthouse.userrequest.edit;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import app.auth.GoogleSignInHelper;

import app.house.RentRequests;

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
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import data.RentDataStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * bindViews must run before fillFormFromCase or saveRecord, because both use the view fields it
 * sets and would hit null views otherwise.
 */
public class Addnew_or_Modify extends AppCompatActivity {
    /**
     * The same handler is passed to the sign-in helper and to the save request, so keep-alive
     * results and save results both arrive in MessageHandler.handleMessage.
     */
    private MessageHandler handler;
    /**
     * The list is read once at construction, before onCreate resolves position against it. Each
     * element is used as a HashMap whose values are Strings, such as "no" and "title".
     */
    private ArrayList caseList;
    /**
     * It is -1 for a new request and is otherwise taken from the list entry's "no" or from the
     * server reply. updateActionBarTitle shows it when it is above 0, and showAddImageDialog needs
     * it above 0.
     */
    static int caseNo = -1; // no | 案件編號
    /**
     * parseSaveResult sets it from the reply's "no". showNextStepDialog refuses to go on unless it
     * is above 0, and in modify mode the dialog's OK overwrites it with caseNo.
     */
    static int savedCaseNo = -1; // no | 新增後取得的案件編號
    /**
     * Only the exact string "modify" is ever checked, so any other value from the extras behaves
     * like add-new.
     */
    private String action = "addnew"; // addnew/modify(modify=edit)
    /**
     * It comes from the "pos" extra and indexes caseList. The value -1 means there is no list
     * entry to edit.
     */
    private int position = -1; // modify(edit) 時的 position
    private EditText titleEdit; // title | 標題
    private EditText descriptionEdit; // description | 描述
    private EditText sizeEdit; // size | 坪
    private EditText sizeUnitEdit; // size_unit | 坪字樣
    private EditText priceEdit; // price | 租金
    private EditText priceUnitEdit; // price_unit | 租金字樣
    private EditText countryEdit; // 國名
    private EditText countryCodeEdit; // 國碼
    private EditText addressEdit; // address_request | 期望地址
    private EditText intoDateEdit; // into_date_before | 期望入住日
    private EditText trafficEdit; // traffic_description | 交通狀況
    private Spinner requestTypeSpinner; // request_type | 單身/合租/整層/...
    private Spinner rentTypeSpinner; // rent_type | 房屋類型/套房/雙房/...
    private RadioButton openRadio; // open | 開啟
    private RadioButton closeRadio; // open | 關閉
    private RadioButton urgentOffRadio; // urgent | 常態
    private RadioButton urgentOnRadio; // urgent | 急徵
    private CheckBox elevatorCheck; // b_elevator | 電梯
    private CheckBox windowCheck; // b_window | 窗戶
    private CheckBox bedCheck; // b_bed | 床
    private CheckBox wardrobeCheck; // b_wardrobe | 大衣櫥
    private CheckBox tableCheck; // b_table | 桌子
    private CheckBox washingMachineCheck; // b_washing_machine | 洗衣機
    private CheckBox refrigeratorCheck; // b_refrigerator | 冰箱
    private CheckBox tvCheck; // b_tv | 電視
    private CheckBox airConditionerCheck; // b_air_conditioner | 優質冷氣
    private CheckBox waterHeaterCheck; // b_water_heater | 熱水器
    private CheckBox networkCheck; // b_network | 網路
    private CheckBox cookCheck; // b_cook | 開伙
    private CheckBox catCheck; // b_cat | 養貓
    private CheckBox dogCheck; // b_dog | 養狗
    private CheckBox parkingCheck; // b_locomotive_parking | 騎樓汽/機車停車位
    private CheckBox shareElecCheck; // b_share_elec_fee | 每月分攤電費？
    private CheckBox boyOnlyCheck;  // b_boy_only | 限男生？
    private CheckBox girlOnlyCheck; // b_girl_only | 限女生？
    /**
     * isOpen and isUrgent are set to 1 or 0 from the radio buttons in saveRecord and are sent with
     * the request as they are.
     */
    private int isOpen = 0;// 屋況開關
    private int isUrgent = 0;// 是否急徵
    /**
     * These hold spinner positions rather than labels. fillFormFromCase parses them from
     * "request_type" and "rent_type" to select the same positions again.
     */
    private int requestTypeIndex = 0; // 單身/合租/整層/...
    private int rentTypeIndex = 0; // 房屋類型/套房/雙房/...
    private String titleValue; // 標題
    private String description = ""; // 描述
    private String trafficDescription = ""; // 交通狀況描述
    /**
     * size is parsed as a float and price as a long, so price input such as "8000.5" fails to
     * parse, while size input "12.5" is accepted.
     */
    private float size = 0; // 坪
    private String sizeUnitValue; // 坪字樣
    private long price = 0; // 租金
    private String priceUnitValue; // 租金字樣
    private String countryName = ""; // 國名
    private String countryCode = ""; // 國碼
    private String addressValue; // 期望地址
    private String intoDateValue; // 期望入住日
    /**
     * saveRecord sets it to 1 when any of the eighteen flags below is 1. On load it gates the
     * reading of all those flags.
     */
    private int furnished = 0;// b_furniture | 附設
    private int hasElevator = 0; // b_elevator | 電梯
    private int hasWindow = 0; // b_window | 窗戶
    private int hasBed = 0; // b_bed | 床
    private int hasWardrobe = 0; // b_wardrobe | 大衣櫥
    private int hasTable = 0; // b_table | 桌子
    private int hasWashingMachine = 0; // b_washing_machine | 洗衣機
    private int hasRefrigerator = 0; // b_refrigerator | 冰箱
    private int hasTv = 0; // b_tv | 電視
    private int hasAirConditioner = 0; // b_air_conditioner | 優質冷氣
    private int hasWaterHeater = 0; // b_water_heater | 熱水器
    private int hasNetwork = 0; // b_network | 網路
    private int hasCook = 0; // b_cook | 開伙
    private int hasCat = 0; // b_cat | 養貓
    private int hasDog = 0; // b_dog | 養狗
    private int hasParking = 0; // b_locomotive_parking | 騎樓汽/機車停車位
    private int sharesElecFee = 0; // b_share_elec_fee | 每月分攤電費
    private int boyOnly = 0; // b_boy_only | 限男生？
    private int girlOnly = 0; // b_girl_only | 限女生？
    private ProgressDialog progressDialog; // 進度視窗
    private Button uploadPicButton; // 儲存並上傳图片
    private Button saveGpsButton; // 儲存並設定地址
    private Button saveReturnButton; // 儲存並回傳
    /**
     * saveRecord stores both arguments here because parseSaveResult runs later from the handler
     * and needs them to choose the next step.
     */
    private boolean uploadAfterSave = false; // 是否存檔後上傳
    private boolean gpsAfterSave = false; // 是否存檔後定位
    /**
     * It is shown only when caseNo is above -1, so the open/closed choice can only be seen for an
     * existing case.
     */
    private LinearLayout switchLayout; // 屋況開關

    /**
     * The handler and the list reference are both ready before onCreate runs, and onCreate reads
     * caseList while resolving position.
     */
    public Addnew_or_Modify() {
        this.handler = new MessageHandler();
        this.caseList = RentDataStore.getList();
    }

    /**
     * It runs from onResume, which comes after onCreate, so the title already reflects the
     * resolved caseNo. For example, modify mode with caseNo 42 gives the edit string, the
     * case-number string and then 42. A caseNo of -1 or 0 gives only the mode string.
     */
    private void updateActionBarTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab == null) return;

        ab.setDisplayHomeAsUpEnabled(true);

        String title =
                action.equals("modify")
                        ? getString(StringResources.str_edit) : getString(StringResources.str_addnew);
        if (caseNo > 0) {
            title += " "+getString(StringResources.case_no)+" "+caseNo;
        }
        ab.setTitle(title);
    }

    /**
     * Besides looking up views, it sets what each mode shows. Add mode hides the upload and
     * save-and-return buttons, leaving only the save-and-locate button. It also disables the close
     * radio and checks open, so a new request is saved with isOpen 1.
     */
    private void bindViews() {
        // 屋況開關，僅在既有案件時顯示
        switchLayout = findViewById(IdRes.ll_switch_onoff);
        if(caseNo <= -1) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
        }
        closeRadio = findViewById(IdRes.rb_close);
        openRadio = findViewById(IdRes.rb_open);
        if(!action.equals("modify")){
            closeRadio.setEnabled(false);
            openRadio.setEnabled(true);
            openRadio.setChecked(true);
        }
        urgentOffRadio = findViewById(IdRes.rb_urgent_off);
        urgentOnRadio = findViewById(IdRes.rb_urgent_on);
        // On a fresh instance isUrgent is still 0 here, so urgent-off is checked. In modify mode
        // fillFormFromCase later overrides this choice from the list entry.
        if(this.isUrgent == 1){
            urgentOnRadio.setChecked(true);
        } else {
            urgentOffRadio.setChecked(true);
        }

        requestTypeSpinner = findViewById(IdRes.spin_request_type);
        rentTypeSpinner = findViewById(IdRes.spin_rent_type);
        titleEdit = findViewById(IdRes.edt_title);
        if(caseNo <= -1) {
            titleEdit.requestFocus();
        }
        descriptionEdit = findViewById(IdRes.edt_description);
        trafficEdit = findViewById(IdRes.edt_traffic_description);
        sizeEdit = findViewById(IdRes.edt_size);
        sizeUnitEdit = findViewById(IdRes.edt_size_unit);
        priceEdit = findViewById(IdRes.edt_price);
        priceUnitEdit = findViewById(IdRes.edt_price_unit);

        uploadPicButton = findViewById(IdRes.btn_save_and_next_upload_pic);
        // 先禁用，等資料存檔成功後才會 enable
        uploadPicButton.setEnabled(false);
        // In modify mode the upload button is enabled at once because the case already exists. In
        // add mode it stays hidden and disabled.
        if(action.equals("modify")){
            uploadPicButton.setVisibility(View.VISIBLE);
            uploadPicButton.setEnabled(true);
            uploadPicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveRecord(true, false);
                }
            });
        } else {
            uploadPicButton.setVisibility(View.GONE);
        }

        // This button is shown in both modes and is the only save path in add mode. Its click asks
        // parseSaveResult for the location step.
        saveGpsButton = findViewById(IdRes.btn_save_and_next_gps);
        saveGpsButton.setVisibility(View.VISIBLE);
        saveGpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRecord(false, true);
            }
        });

        // In modify mode this saves with both follow-up flags false, so a successful reply clears
        // RentDataStore and finishes the activity.
        saveReturnButton = findViewById(IdRes.btn_save_and_return);
        if(action.equals("modify")){
            saveReturnButton.setVisibility(View.VISIBLE);
            saveReturnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveRecord(false, false);
                }
            });
        } else {
            saveReturnButton.setVisibility(View.GONE);
        }

        // furnished | 附設
        elevatorCheck = findViewById(IdRes.ck_elevator);
        windowCheck = findViewById(IdRes.ck_window);
        bedCheck = findViewById(IdRes.ck_bed);
        wardrobeCheck = findViewById(IdRes.ck_wardrobe);
        tableCheck = findViewById(IdRes.ck_table);
        washingMachineCheck = findViewById(IdRes.ck_washing_machine);
        refrigeratorCheck = findViewById(IdRes.ck_refrigerator);
        tvCheck = findViewById(IdRes.ck_tv);
        airConditionerCheck = findViewById(IdRes.ck_air_conditioner);
        waterHeaterCheck = findViewById(IdRes.ck_water_heater);
        networkCheck = findViewById(IdRes.ck_network);
        cookCheck = findViewById(IdRes.ck_cook);
        catCheck = findViewById(IdRes.ck_cat);
        dogCheck = findViewById(IdRes.ck_dog);
        parkingCheck = findViewById(IdRes.ck_locomotive_parking);
        shareElecCheck = findViewById(IdRes.ck_share_elec_fee);
        boyOnlyCheck = findViewById(IdRes.ck_boy_only);
        girlOnlyCheck = findViewById(IdRes.ck_girl_only);
        // 國別細項
        countryEdit = findViewById(IdRes.edt_country);
        countryCodeEdit = findViewById(IdRes.edt_country_code);
        addressEdit = findViewById(IdRes.edt_address_request);
        intoDateEdit = findViewById(IdRes.edt_into_date_before);
    }

    /**
     * 隱藏進度圈
     */
    private synchronized void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * It is built with the no-argument Handler constructor while the activity is constructed on
     * the main thread, so it is bound to the main looper and may touch views. Only two message ids
     * are acted on, and all others are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // check for activity reference
            if (Addnew_or_Modify.this == null || Addnew_or_Modify.this.isFinishing()) {
                Log.e("RentHouse", "bypass because this activity was finished.");
                return;
            }
            switch (msg.what) {
                case 16778242: // 維持登入狀態
                    // An arg1 of 1 or 2 counts as a live session and is only logged. Any other
                    // value also shows a short toast.
                    if (msg.arg1 == 1 || msg.arg1 == 2) {
                        Log.d("RentHouse", getString(StringResources.keepalive_success));
                    } else {
                        AppUtils.showShortToast(Addnew_or_Modify.this, getString(StringResources.keepalive_false));
                        Log.d("RentHouse", getString(StringResources.keepalive_false));
                    }
                    break;
                case 153092096: // 存檔結果
                    // 隱藏進度圈
                    dismissProgressDialog();
                    // re-enabled next steps btn
                    uploadPicButton.setEnabled(true);
                    saveGpsButton.setEnabled(true);
                    saveReturnButton.setEnabled(true);

                    String result;
                    boolean allOk = false;
                    // msg.obj must be a non-empty String. A null or empty reply, or any reply that
                    // parseSaveResult rejects, ends in the generic "error!" message.
                    // parseSaveResult may already have shown the server's own "msg", so the user
                    // can see two messages.
                    if( msg.obj != null ){
                        result = (String) msg.obj;
                        if(result != null){
                            if( !result.isEmpty() ) {
                                allOk = parseSaveResult(result) == true;
                            }
                        }
                    }
                    if( ! allOk ){
                        AppUtils.showMessage(Addnew_or_Modify.this, "error!");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 儲存資料（addnew/modify 共用）
     * 成功後依參數決定下一步：
     * - uploadAfterSave=true → 跳轉上傳相片 (SelectPhoto_Activity_firebase_userrequest)
     * - gpsAfterSave=true → 跳轉定位設定 (MapSelect)
     * - 兩者皆 false → 儲存完成後返回
     */
    private void saveRecord(boolean uploadAfterSave, boolean gpsAfterSave) {
        if(!AppUtils.isNetworkConnected(this)){
            AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
            return;
        }
        if (!AuthSession.signedIn) {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
            return;
        }

        // 是否開放
        if(openRadio != null && openRadio.isChecked()){
            isOpen = 1;
        } else {
            isOpen = 0;
        }
        // 是否急徵
        if(urgentOnRadio != null && urgentOnRadio.isChecked()){
            isUrgent = 1;
        } else {
            isUrgent = 0;
        }

        // 標題不能是空白
        titleValue = titleEdit.getText().toString();
        // A title made only of spaces is rejected, but a title that passes is sent untrimmed.
        if(titleValue == null || titleValue.trim().isEmpty()){
            titleEdit.requestFocus();
            AppUtils.showMessage(this, "no "+getString(StringResources.title));
            return;
        }
        // 以下選填
        description = descriptionEdit.getText().toString();
        if(description == null || description.trim().isEmpty()){
            description = "";
        }

        trafficDescription = trafficEdit.getText().toString();
        if(trafficDescription == null || trafficDescription.trim().isEmpty()){
            trafficDescription = "";
        }

        // 租找類別
        requestTypeIndex = requestTypeSpinner.getSelectedItemPosition();
        rentTypeIndex = rentTypeSpinner.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when the spinner has no selection, for example when
        // its adapter is empty. That case blocks the save.
        if(requestTypeIndex < 0) {
            AppUtils.showMessage(this, "no "+getString(StringResources.request_type));
            return;
        }
        if(rentTypeIndex < 0){
            AppUtils.showMessage(this, "no "+getString(StringResources.rent_type));
            return;
        }

        try{
            // These checks test for empty text but do not trim it, so unparsable input such as a
            // lone dot reaches the parse and is caught by the catch block below.
            if(sizeEdit.getText().toString().isEmpty()){
                sizeEdit.requestFocus();
                AppUtils.showMessage(this, "no "+getString(StringResources.size));
                return;
            }
            size = Float.parseFloat(sizeEdit.getText().toString());

            if(sizeUnitEdit.getText().toString().isEmpty()){
                sizeUnitEdit.requestFocus();
                AppUtils.showMessage(this, "no "+getString(StringResources.size_unit));
                return;
            }

            sizeUnitValue = sizeUnitEdit.getText().toString();

            if(priceEdit.getText().toString().isEmpty()){
                priceEdit.requestFocus();
                AppUtils.showMessage(this, "no "+getString(StringResources.monthly_rent_request));
                return;
            }

            // 用 long，方便與數字 0 比較是否為合法租金
            price = Long.parseLong(priceEdit.getText().toString());

            // Only a price of at least 1 is accepted. Size has no such range check here.
            if(price <= 0){
                priceEdit.requestFocus();
                AppUtils.showMessage(this, "error at "+getString(StringResources.monthly_rent_request));
                return;
            }

            if(priceUnitEdit.getText().toString().isEmpty()){
                priceUnitEdit.requestFocus();
                AppUtils.showMessage(this, "no "+getString(StringResources.price_unit));
                return;
            }
            priceUnitValue = priceUnitEdit.getText().toString();
        } catch (Exception e) {
            // 隱藏進度圈
            dismissProgressDialog();
            e.printStackTrace();
            AppUtils.showMessage(this,"unknown error:"+e.getLocalizedMessage());
            return;
        }
        // 設定附屬檢查項目
        if(elevatorCheck.isChecked()){
            hasElevator = 1;
        } else {
            hasElevator = 0;
        }
        if(windowCheck.isChecked()){
            hasWindow = 1;
        } else {
            hasWindow = 0;
        }

        if(bedCheck.isChecked()){
            hasBed = 1;
        }  else {
            hasBed = 0;
        }

        if(wardrobeCheck.isChecked()){
            hasWardrobe = 1;
        }  else {
            hasWardrobe = 0;
        }

        if(tableCheck.isChecked()){
            hasTable = 1;
        }  else {
            hasTable = 0;
        }

        if(washingMachineCheck.isChecked()){
            hasWashingMachine = 1;
        }  else {
            hasWashingMachine = 0;
        }

        if(refrigeratorCheck.isChecked()){
            hasRefrigerator = 1;
        }  else {
            hasRefrigerator = 0;
        }
        if(tvCheck.isChecked()){
            hasTv = 1;
        }  else {
            hasTv = 0;
        }

        if(airConditionerCheck.isChecked()){
            hasAirConditioner = 1;
        }  else {
            hasAirConditioner = 0;
        }

        if(waterHeaterCheck.isChecked()){
            hasWaterHeater = 1;
        }  else {
            hasWaterHeater = 0;
        }

        if(networkCheck.isChecked()){
            hasNetwork = 1;
        }  else {
            hasNetwork = 0;
        }

        if(cookCheck.isChecked()){
            hasCook = 1;
        }  else {
            hasCook = 0;
        }

        if(catCheck.isChecked()){
            hasCat = 1;
        }  else {
            hasCat = 0;
        }

        if(dogCheck.isChecked()){
            hasDog = 1;
        }  else {
            hasDog = 0;
        }

        if(parkingCheck.isChecked()){
            hasParking = 1;
        }  else {
            hasParking = 0;
        }

        if(shareElecCheck.isChecked()){
            sharesElecFee = 1;
        }  else {
            sharesElecFee = 0;
        }

        if(boyOnlyCheck.isChecked()){
            boyOnly = 1;
        }  else {
            boyOnly = 0;
        }

        if(girlOnlyCheck.isChecked()){
            girlOnly = 1;
        }  else {
            girlOnly = 0;
        }

        // 限男女生不能同時設定
        if(boyOnly==1 && girlOnly == 1){
            boyOnlyCheck.requestFocus();
            AppUtils.showMessage(this, "error! "+getString(StringResources.cannot_boy_and_girl_both_set));
            return;
        }

        // 這邊只要有一項是 1，b_furniture 設定就是 1
        if( hasElevator == 1 ||
                hasWindow == 1 ||
                hasBed == 1 ||
                hasWardrobe == 1 ||
                hasTable == 1 ||
                hasWashingMachine == 1 ||
                hasRefrigerator == 1 ||
                hasTv == 1 ||
                hasAirConditioner == 1 ||
                hasWaterHeater == 1 ||
                hasNetwork == 1 ||
                hasCook == 1 ||
                hasCat == 1 ||
                hasDog == 1 ||
                hasParking == 1 ||
                sharesElecFee == 1 ||
                boyOnly == 1 ||
                girlOnly == 1
        ){
            furnished = 1;
        } else {
            furnished = 0;
        }

        // The country, country-code, address and move-in date fields are sent exactly as typed. No
        // check is made on them, and empty text is allowed.
        countryName = countryEdit.getText().toString();
        countryCode = countryCodeEdit.getText().toString();
        addressValue = addressEdit.getText().toString();
        intoDateValue = intoDateEdit.getText().toString();

        // Disabling all three buttons stops a second tap from sending a second save while one is
        // pending. They are re-enabled by MessageHandler or by the failure branch below.
        uploadPicButton.setEnabled(false);
        saveGpsButton.setEnabled(false);
        saveReturnButton.setEnabled(false);

        this.uploadAfterSave = uploadAfterSave;
        this.gpsAfterSave = gpsAfterSave;
        // 執行 新增/編輯
        showProgressDialog();

        // A false return means no request is under way, so the progress dialog is closed and the
        // buttons are enabled here.
        if(!RentRequests.addOrUpdate(this,
                handler,
                caseNo,
                AuthSession.getUserNo(),
                isOpen,
                isUrgent,
                requestTypeIndex,
                rentTypeIndex,
                titleValue,
                description,
                trafficDescription,
                size,
                sizeUnitValue,
                price,
                priceUnitValue,
                countryName,
                countryCode,
                addressValue,
                intoDateValue,
                furnished,
                hasElevator,
                hasWindow,
                hasBed,
                hasWardrobe,
                hasTable,
                hasWashingMachine,
                hasRefrigerator,
                hasTv,
                hasAirConditioner,
                hasWaterHeater,
                hasNetwork,
                hasCook,
                hasCat,
                hasDog,
                hasParking,
                sharesElecFee,
                boyOnly,
                girlOnly)) {
            AppUtils.showMessage(this, getString(StringResources.str_error));
            dismissProgressDialog();
            uploadPicButton.setEnabled(true);
            saveGpsButton.setEnabled(true);
            saveReturnButton.setEnabled(true);
        }
    }

    /**
     * 顯示進度圈
     */
    private synchronized void showProgressDialog() {
        // Any older dialog is dismissed first, so only one is referenced. setCancelable(false)
        // keeps this one on screen until the save reply, a failure branch or onStop removes it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);//不能用“返回键”取消 ( true /false)
        progressDialog.setMessage(getString(StringResources.please_wait));
        progressDialog.show();
    }

    /**
     * 選擇上傳相片 (SelectPhoto_Activity_firebase_userrequest)
     */
    private void showAddImageDialog() {
        if (caseNo <= 0) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setMessage(getString(StringResources.add_image_notify));
        dialog.setPositiveButton(StringResources.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if( caseNo < 0 ){
                    Log.e("RentHouse", "error: i_select_no="+caseNo);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Addnew_or_Modify.this, SelectPhoto_Activity_firebase_userrequest.class);
                intent.putExtra("action", action);
                startActivity(intent);
                Addnew_or_Modify.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * 定位設定 (MapSelect)
     */
    private void showNextStepDialog() {
        if(!(AuthSession.signedIn && FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null)){
            AppUtils.showMessage(this, getString(StringResources.str_no_login));
        } else if(!AppUtils.isNetworkConnected(Addnew_or_Modify.this)){
            AppUtils.showOptionsDialog(Addnew_or_Modify.this,false, true, getString(StringResources.no_internet_connection));
        } else if(AuthSession.getUserNo() <= 0){
            AppUtils.showOptionsDialog(Addnew_or_Modify.this,false, true, "get_uid<=-1");
        } else if(savedCaseNo <= 0){
            AppUtils.showOptionsDialog(Addnew_or_Modify.this,false, true, "i_rs_no<=-1");
        } else {
            android.app.AlertDialog.Builder dialog =
                    new android.app.AlertDialog.Builder(Addnew_or_Modify.this);
            dialog.setMessage("OK. "+getString(StringResources.case_no)+savedCaseNo+"\n"+getString(StringResources.str_next_add_gps));
            dialog.setPositiveButton(StringResources.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // In modify mode savedCaseNo takes the edited case's own number before the
                    // location activity starts, replacing whatever number the reply carried.
                    if(action != null && action.equals("modify")){
                        savedCaseNo = caseNo;
                    }

                    Intent intent = new Intent();
                    intent.setClass(Addnew_or_Modify.this, MapSelect.class);
                    intent.putExtra("action", action);
                    startActivity(intent);
                    Addnew_or_Modify.this.finish();
                }
            });
            android.app.AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * 解析存檔結果，成功時依旗標決定下一步
     * @param jsonString 伺服器回傳內容
     * @return 是否處理成功
     */
    private synchronized boolean parseSaveResult(final String jsonString){
        HashMap result = JsonParsers.parseMap(jsonString);

        if(result == null){
            return false;
        }
        if(result.get("result") == null
                || !((String)result.get("result")).equals("true")){
            if(result.get("msg") != null) {
                AppUtils.showMessage(this, "error.\n" + (String)result.get("msg"));
            }
            return false;
        }
        // 若 uploadAfterSave=false && gpsAfterSave=false 直接返回；否則顯示後續動作對話框
        if(uploadAfterSave == false && gpsAfterSave == false){
            RentDataStore.clear();
            finish();
            return true;
        }

        try {
            // The assignment sits inside the condition, so savedCaseNo takes the parsed value even
            // when that value is 0 or negative and the branch does nothing.
            if(result.get("no") == null || (savedCaseNo = Integer.parseInt((String)result.get("no"))) <= 0){
                // do nothing
            } else {
                // Only a new request takes its number from the reply. In modify mode caseNo keeps
                // the number read from the list.
                if(action != null && !action.equals("modify") && caseNo <= 0) {
                    caseNo = savedCaseNo;
                }

                if(uploadAfterSave) {
                    showAddImageDialog();
                } else if(gpsAfterSave) {
                    showNextStepDialog();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * It runs only when position is inside caseList. The entry's "no" must equal caseNo written as
     * a String: with caseNo 42 the entry needs "42", and any mismatch shows an error dialog and
     * leaves the form as bindViews set it. All values are read as Strings, and a key that is
     * missing leaves its view unchanged.
     */
    private void fillFormFromCase() {
        if(caseList != null && position > -1 && position < caseList.size()) {
            HashMap rs = (HashMap) caseList.get(position);
            if(rs == null || rs.get("no") == null || !((String)rs.get("no")).equals(""+caseNo)) {
                AppUtils.showOptionsDialog(this,false, true, "error! not find.");
                return;
            }
            if(rs.get("open") != null && ((String)rs.get("open")).equals("1")) {
                openRadio.setChecked(true);
            } else {
                closeRadio.setChecked(true);
            }
            // 是否急徵
            if(rs.get("urgent") != null && ((String)rs.get("urgent")).equals("1")){
                urgentOnRadio.setChecked(true);
            } else {
                urgentOffRadio.setChecked(true);
            }
            // 租找類別
            if(rs.get("request_type") != null){
                requestTypeIndex = Integer.parseInt((String) rs.get("request_type"));
                AppUtils.setSpinnerSelection(requestTypeSpinner, requestTypeIndex);
            }
            // 房屋類型
            if(rs.get("rent_type") != null){
                rentTypeIndex = Integer.parseInt((String) rs.get("rent_type"));
                AppUtils.setSpinnerSelection(rentTypeSpinner, rentTypeIndex);
            }
            // 坪數
            if(rs.get("size") != null) {
                size = Float.parseFloat((String) rs.get("size"));
                // The value is shown through float-to-String, so a stored "12" appears as "12.0"
                // in the box.
                if(size >= 0){
                    sizeEdit.setText(""+size);
                }
            }
            // 租金
            if(rs.get("price") != null){
                price = Long.parseLong((String) rs.get("price"));
                if(price >= 0){
                    // price is already a long, so the floor leaves it unchanged. A stored "8000"
                    // appears as "8000".
                    priceEdit.setText(""+(long)Math.floor(price));
                }
            }
            // 坪數字樣
            if(rs.get("size_unit") != null&& !(sizeUnitValue = ((String)rs.get("size_unit")).trim()).trim().isEmpty()) {
                sizeUnitEdit.setText(""+sizeUnitValue);
            }
            // 租金字樣
            if(rs.get("price_unit") != null && !(priceUnitValue = ((String)rs.get("price_unit")).trim()).trim().isEmpty()){
                priceUnitEdit.setText(""+priceUnitValue);
            }
            // 標題
            if(rs.get("title") != null && !(titleValue = AppUtils.decodeUrl((String)rs.get("title")).trim()).trim().isEmpty()){
                titleEdit.setText(""+titleValue);
            }
            // 描述
            if(rs.get("description") != null && !(description = AppUtils.decodeUrl(((String)rs.get("description")).trim())).trim().isEmpty()){
                descriptionEdit.setText(""+description);
            }
            // 交通描述
            if(rs.get("traffic_description") != null && !(trafficDescription = ((String)rs.get("traffic_description")).trim()).trim().isEmpty()){
                trafficEdit.setText(""+trafficDescription);
            }
            // 期望地址描述
            if(rs.get("address_request") != null) {
                addressValue = (String) rs.get("address_request");
            }
            // 期望入住日
            if(rs.get("into_date_before") != null){
                intoDateValue = (String)rs.get("into_date_before");
            }
            // 國碼
            if(rs.get("countryCode") != null){
                countryCode = (String)rs.get("countryCode");
            }
            // 國名
            if(rs.get("countryName") != null){
                countryName = (String)rs.get("countryName");
            }
            // 以下填入 EditText 標籤
            countryEdit.setText(""+countryName);
            countryCodeEdit.setText(""+countryCode);
            // Both country boxes are left focusable and enabled after loading, so the user can
            // still change them before saving.
            countryEdit.setFocusable(true);
            countryCodeEdit.setFocusable(true);
            countryEdit.setEnabled(true);
            countryCodeEdit.setEnabled(true);

            addressEdit.setText(""+addressValue);
            intoDateEdit.setText(""+intoDateValue);

            // 附設檢查項目
            fillAmenityChecks(rs);
        }
    }

    /**
     * 填入附設檢查項目
     */
    private void fillAmenityChecks(HashMap rs) {
        if(rs == null) return;
        if(rs.get("b_furniture") != null  && ((String)rs.get("b_furniture")).equals("1")
        ){
            furnished = 1;
        } else {
            furnished = 0;
        }

        // 無論 furnished 為何，都重置為預設值
        hasElevator = 0;
        hasWindow = 0;
        hasBed = 0;
        hasWardrobe = 0;
        hasTable = 0;
        hasWashingMachine = 0;
        hasRefrigerator = 0;
        hasTv = 0;
        hasAirConditioner = 0;
        hasWaterHeater = 0;
        hasNetwork = 0;
        hasCook = 0;
        hasCat = 0;
        hasDog = 0;
        hasParking = 0;
        sharesElecFee = 0;
        boyOnly = 0;
        girlOnly = 0;

        if(furnished == 1) {
            // b_elevator | 電梯
            if(rs.get("b_elevator") != null && ((String)rs.get("b_elevator")).equals("1")){
                hasElevator = 1;
                elevatorCheck.setChecked(true);
            }
            // b_window | 窗戶
            if(rs.get("b_window") != null && ((String)rs.get("b_window")).equals("1") ){
                hasWindow = 1;
                windowCheck.setChecked(true);
            }
            // b_bed | 床
            if(rs.get("b_bed") != null && ((String)rs.get("b_bed")).equals("1")){
                hasBed = 1;
                bedCheck.setChecked(true);
            }
            // b_wardrobe | 大衣櫥
            if(rs.get("b_wardrobe") != null && ((String)rs.get("b_wardrobe")).equals("1")) {
                hasWardrobe = 1;
                wardrobeCheck.setChecked(true);
            }
            // b_table | 桌子
            if(rs.get("b_table") != null && ((String)rs.get("b_table")).equals("1")){
                hasTable = 1;
                tableCheck.setChecked(true);
            }
            // b_washing_machine | 洗衣機
            if(rs.get("b_washing_machine") != null && ((String)rs.get("b_washing_machine")).equals("1")){
                hasWashingMachine = 1;
                washingMachineCheck.setChecked(true);
            }
            // b_refrigerator | 冰箱
            if(rs.get("b_refrigerator") != null && ((String)rs.get("b_refrigerator")).equals("1")){
                hasRefrigerator = 1;
                refrigeratorCheck.setChecked(true);
            }
            // b_tv | 電視
            if(rs.get("b_tv") != null && ((String)rs.get("b_tv")).equals("1")) {
                hasTv = 1;
                tvCheck.setChecked(true);
            }
            // b_air_conditioner | 優質冷氣
            if(rs.get("b_air_conditioner") != null && ((String)rs.get("b_air_conditioner")).equals("1") ) {
                hasAirConditioner = 1;
                airConditionerCheck.setChecked(true);
            }
            // b_water_heater | 熱水器
            if(rs.get("b_water_heater") != null && ((String)rs.get("b_water_heater")).equals("1")){
                hasWaterHeater = 1;
                waterHeaterCheck.setChecked(true);
            }

            // b_network | 網路
            if(rs.get("b_network") != null && ((String)rs.get("b_network")).equals("1")){
                hasNetwork = 1;
                networkCheck.setChecked(true);
            }

            // b_cook | 開伙
            if(rs.get("b_cook") != null && ((String)rs.get("b_cook")).equals("1")){
                hasCook = 1;
                cookCheck.setChecked(true);
            }

            // b_cat | 養貓
            if(rs.get("b_cat") != null  && ((String)rs.get("b_cat")).equals("1")){
                hasCat = 1;
                catCheck.setChecked(true);
            }
            // b_dog | 養狗
            if(rs.get("b_dog") != null  && ((String)rs.get("b_dog")).equals("1")){
                hasDog = 1;
                dogCheck.setChecked(true);
            }
            // b_locomotive_parking | 騎樓汽機車停車
            if(rs.get("b_locomotive_parking") != null  && ((String)rs.get("b_locomotive_parking")).equals("1")){
                hasParking = 1;
                parkingCheck.setChecked(true);
            }
            // b_share_elec_fee | 分攤電費
            if(rs.get("b_share_elec_fee") != null  && ((String)rs.get("b_share_elec_fee")).equals("1")){
                sharesElecFee = 1;
                shareElecCheck.setChecked(true);
            }
            // b_boy_only | 男生宿舍
            if(rs.get("b_boy_only") != null  && ((String)rs.get("b_boy_only")).equals("1")){
                boyOnly = 1;
                boyOnlyCheck.setChecked(true);
            }
            // b_girl_only | 女生宿舍
            if(rs.get("b_girl_only") != null  && ((String)rs.get("b_girl_only")).equals("1")){
                girlOnly = 1;
                girlOnlyCheck.setChecked(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        RentDataStore.clear();
        setResult(RESULT_OK);
        AppUtils.showOptionsDialog(this, true, true, getString(StringResources.str_exit_message_page));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_rent_userrequest_content_edit);
        if(!AppUtils.isNetworkConnected(this)) {
            AppUtils.showOptionsDialog(this,false, true, getString(StringResources.no_internet_connection));
        } else if (!(AuthSession.signedIn && AuthSession.getUserInfo() != null
                && FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null)) {
            AppUtils.showOptionsDialog(this,false, true, getString(StringResources.str_no_login));
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                action = extras.getString("action", "addnew"); // addnew/modify
                position = extras.getInt("pos", -1);
            }

            if(position <= -1) {
                caseNo = -1;
            } else if(position >= 0) {
                try{
                    if(caseList != null && position < caseList.size()){
                        caseNo = Integer.parseInt((String) ((HashMap)caseList.get(position)).get("no"));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    AppUtils.showOptionsDialog(this,false, true,
                            getString(StringResources.str_error));
                    return;
                }
            }

            bindViews();

            // The form is filled only in modify mode and only after bindViews, because
            // fillFormFromCase writes straight into the bound views.
            if(action != null && action.equals("modify")) {
                // 由案件清單 `caseList` 填入表單
                fillFormFromCase();
            }
            // keep-alive in login state.
            GoogleSignInHelper.autoLogin(this, handler);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.main_content_view_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == IdRes.menu_back) {
            onBackPressed();
        }

        if (id == android.R.id.home) {
            // Handle the action bar home icon/up button
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleSignInHelper.keepAlive(this, handler); // keep-alive in login state.
        updateActionBarTitle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
    }
}
