/*
 * Builds the screen for adding a rental listing or editing one chosen from the shared DataStore
 * list, then sends the form to the server. onCreate reads the "action" and "pos" extras and turns
 * the list item's "no" into the static caseNo. It then calls bindViews to look up widgets and wire
 * the buttons, and in "modify" mode fills the form through loadHouse and restoreFeatures. Each
 * button calls submitHouse, which validates the form into fields, disables the buttons and passes
 * everything with the ResultHandler to RentHouseApi.addRentHouse. The handler's save branch calls
 * handleResponse, which either finishes the screen or opens the photo or map prompt, leaving the
 * server's number in the static newCaseNo.
 */
package xyz.obviren.renthouse.rent.edit;

import app.resources.AppUtils;
import app.resources.AuthSession;
import xyz.obviren.renthouse.R;

import app.house.RentHouseApi;

import app.web.JsonParsers;

import data.DataStore;

import app.auth.GoogleSignInHelper;

import android.app.Activity;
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

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Widgets are looked up only in bindViews, which onCreate reaches only after its network and
 * sign-in checks pass. When onCreate returns early, every view field stays null, so code that
 * touches views must not run on those paths.
 */
public class Addnew_or_Modify extends AppCompatActivity {
    private String title;
    private String description;

    /**
     * Taken from the "action" extra. bindViews, updateTitle and both prompts compare it with
     * "modify" using equals, so any other string behaves like adding a new case.
     */
    private String action ="addnew";//default:add new
    /**
     * Index into houseList taken from the "pos" extra. Any value of -1 or less means there is no
     * list item, and onCreate then sets caseNo to -1.
     */
    private int position=-1;//action:modify, init position(ArrayList-index)
    /**
     * Static, so it is shared by every instance of this screen. -1 means there is no existing
     * case. onCreate sets it from the list item's "no", handleResponse from a new case's saved
     * "no". bindViews, updateTitle, showImagePrompt and submitHouse read it, and submitHouse
     * passes it to addRentHouse.
     */
    static int caseNo=-1;
    /**
     * Static, so it outlives this instance. handleResponse sets it from the "no" in a successful
     * reply. showGpsPrompt refuses to go on while it is 0 or less, and in modify mode its OK
     * button overwrites it with caseNo before the map screen starts.
     */
    static int newCaseNo=-1;
    /**
     * submitHouse sets both flags from the pressed button, and handleResponse reads them later to
     * choose between finishing, the image prompt and the GPS prompt. If both are false, a
     * successful save just closes the screen.
     */
    private boolean goToImages=false ;//初始化,前往图片上传页
    private boolean goToGps=false ;//初始化,前往修整gps位置页
    /**
     * Set by submitHouse to 1 when the open radio is checked and 0 otherwise. It is sent to
     * addRentHouse unchanged.
     */
    private int isOpen =0;//init 0

    /**
     * Form values. loadHouse fills them and the inputs from the list item, but submitHouse rereads
     * each one from its input before every send. What loadHouse stores here therefore only matters
     * through the text it puts into the inputs.
     */
    private long price=0;
    private float size=0;
    private String sizeUnit;
    private String priceUnit;
    private int rentType=0;
    private int houseType=0;
    private int floor=0;
    private int totalFloor=0;
    private String countryName="";
    private String countryCode="";
    private String adminArea="";
    private String locality="";
    private String postalCode="";

    /**
     * submitHouse sets this to 1 when at least one of the twenty flags below is 1, and 0
     * otherwise. On load it comes from the item's "b_furniture" key, and restoreFeatures reads the
     * individual flags only when it is 1.
     */
    private int hasFeatures=0;//有列表项否？init
    /**
     * Each flag holds 0 or 1 and mirrors one checkbox. submitHouse rebuilds every flag from its
     * box before each send, so values left by restoreFeatures are always replaced.
     */
    private int hasElevator =0;//init
    private int hasWindow=0;//init
    private int hasBed=0;//init
    private int hasWardrobe=0;//init
    private int hasSofa=0;//init
    private int hasTable=0;//init
    private int hasChair=0;//init
    private int hasWashingMachine=0;//init
    private int hasRefrigerator=0;//init
    private int hasTv=0;//init
    private int hasAirConditioner=0;//init
    private int hasWaterHeater=0;//init
    private int hasNetwork=0;//init
    private int hasCableTv=0;//init
    private int hasNaturalGas=0;//init
    private int hasCook=0;//init
    private int hasCat=0;//init
    private int hasDog=0;//init
    private int hasLocomotiveParking=0;//init
    private int hasCarParking=0;//init

    /**
     * Set in bindViews. They stay null when onCreate returns before that call.
     */
    private Spinner rentTypeSpinner ;
    private Spinner houseTypeSpinner ;
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText sizeInput;
    private EditText floorInput;
    private EditText totalFloorInput;
    private EditText priceInput;
    private EditText sizeUnitInput;
    private EditText priceUnitInput;
    private EditText countryInput;
    private EditText countryCodeInput;
    private EditText adminAreaInput;
    private EditText localityInput;
    private EditText postInput;
    private RadioButton closeRadio;
    private RadioButton openRadio;

    private CheckBox elevatorBox;//电梯
    private CheckBox windowBox;
    private CheckBox bedBox;
    private CheckBox wardrobeBox;
    private CheckBox sofaBox;
    private CheckBox tableBox;
    private CheckBox chairBox;
    private CheckBox washingMachineBox;
    private CheckBox refrigeratorBox;
    private CheckBox tvBox;
    private CheckBox airConditionerBox;
    private CheckBox waterHeaterBox;
    private CheckBox networkBox;
    private CheckBox cableTvBox;
    private CheckBox naturalGasBox;
    private CheckBox cookBox;
    private CheckBox catBox;
    private CheckBox dogBox;
    private CheckBox locomotiveParkingBox;
    private CheckBox carParkingBox;

    /**
     * Row with the open and close radio buttons. It is shown only when caseNo holds an existing
     * case number.
     */
    private LinearLayout switchOnOffLayout;
    private Button  gpsButton;//前往地图/GPS页面
    private Button saveButton;
    private Button   uploadButton;//前往上传图片页面
    private ProgressDialog progressDialog;//正在连接服务器...请稍候...
    /**
     * Read from DataStore when the object is constructed, before onCreate runs. onCreate and
     * loadHouse index it by position and cast each entry to a String-to-String map, reading keys
     * such as "no", "open" and "size".
     */
    private ArrayList houseList = DataStore.getItems();//action:modify

    public Addnew_or_Modify() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renthouse_content_edit);
        //监听返回键
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //返回键:关闭页面
                DataStore.clear();
                setResult(RESULT_OK);
                AppUtils.showOptionsDialog(Addnew_or_Modify.this,true,true,getString(R.string.str_exit_message_page));
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);//监听返回键
        // Without network, or without a signed-in user with user info, setup stops before
        // bindViews. Only the dialog is shown, and no widget is bound.
        if(!AppUtils.isNetworkConnected(this)) {
            AppUtils.showOptionsDialog(this,false,true,getString(R.string.no_internet_connection));
            return;
        }//无网络
        if((!AuthSession.signedIn) || (AuthSession.getUserInfo()==null)) {
            AppUtils.showOptionsDialog(this,false,true,getString(R.string.str_no_login));
            return;
        }//用户未登录
        FirebaseAuth.getInstance();
        // Missing extras keep the field defaults, "addnew" and -1.
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            this.action = data.getString("action", "addnew");//add/modify
            this.position=data.getInt("pos",-1);
        }
        // A non-negative position is turned into a case number by parsing the item's "no" value. A
        // bad cast or a non-numeric "no" is caught here and ends setup with the error dialog.
        if(position<=-1) {
            caseNo =-1;
        } else {
            try {
                if((this.houseList!=null)&&(position<this.houseList.size())) {
                    HashMap<String, String> item = (HashMap<String, String>) this.houseList.get(position);
                    caseNo =Integer.parseInt(item.get("no"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showOptionsDialog(this,false,true,getString(R.string.str_error));
                return;
            }
        }
        // bindViews must run before loadHouse, because loadHouse writes into the views that
        // bindViews looks up.
        bindViews();//关联按钮,菜单和编辑项
        if((this.action!=null)&&(this.action.equals("modify"))) {
            loadHouse();//load action=modify
        }
        // autoLogin receives the same handler that the save request uses later.
        GoogleSignInHelper.autoLogin(this, handler);//re.login firebase
    }
    //右上角菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_content_view_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //处理菜单和返回键
        int id = item.getItemId();
        // The menu back item and the action-bar up arrow both finish directly, without the
        // DataStore clear that the back-key callback performs.
        if (id == R.id.menu_back || id == android.R.id.home) {
            finish();//返回上一页##
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        // This also runs after an onCreate that returned early. updateTitle needs only the action
        // bar, action and caseNo, none of the bound views.
        super.onResume();
        GoogleSignInHelper.keepAlive(this,handler);
        updateTitle();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the wait dialog when the screen stops. A reply that arrives later still
        // re-enables the buttons through the handler's save branch.
        dismissProgress();
    }
    //处理所有Activity发出的结果。########## ########### ########### ########### ###########
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            final Activity parent = Addnew_or_Modify.this;
            // parent is the outer activity and cannot be null here. The effective guard is
            // isFinishing, which drops messages that arrive after finish() was called.
            if ((parent!=null)&&!parent.isFinishing()) {
                switch (msg.what) {
                    default: break;
                    // An arg1 of 1 or 2 is only logged. Any other value also shows a short toast,
                    // and nothing else on the screen changes.
                    case 16778242://最新登录状态
                        if((msg.arg1==1)||(msg.arg1==2)) {
                            Log.d("RentHouse", getString(R.string.keepalive_success));//保持Firebase登录状态
                        } else {
                            AppUtils.showShortToast(Addnew_or_Modify.this, getString(R.string.keepalive_false));//保持Firebase登录状态异常
                            Log.d("RentHouse", getString(R.string.keepalive_false));//保持Firebase登录状态异常
                        }
                        break;
                    // Save reply. The wait dialog is closed and all three buttons are enabled
                    // before the reply is looked at, so the form is usable again whatever the
                    // outcome. msg.obj is expected to be the JSON string. A null or empty reply,
                    // or any reply that handleResponse rejects, ends in the generic "error!"
                    // message.
                    case 153092096://添加/修改租房帖子:保存结果
                        dismissProgress();//隐藏：# 连接服务器...请稍等...
                        uploadButton.setEnabled(true);
                        gpsButton.setEnabled(true);
                        saveButton.setEnabled(true);
                        if(msg.obj!=null) {
                            String response = (String) msg.obj;
                            if ((response != null) && (response.isEmpty() == false) && (handleResponse(Addnew_or_Modify.this, response))) {
                                break;
                            }
                        }
                        AppUtils.showMessage(Addnew_or_Modify.this, "error!");
                        break;
                }
            } else {
                Log.e("RentHouse", "bypass because this activity was finished.");
            }
        }
    }//class ResultHandler extends Handler
    /**
     * One handler instance is shared by autoLogin, keepAlive and addRentHouse, and each caller's
     * messages are told apart by msg.what.
     */
    private final ResultHandler handler = new ResultHandler();//Handler,Thread,...Activity, Fragment,Dialog,等消息传递
    //xyz.obviren.renthouse.rent.edit.ResultHandler //处理所有Activity/xxx发出的结果.#################################################

    //关联按钮,菜单和编辑项
    private void bindViews() {
        // With caseNo -1 (a new case) the open/close row is hidden. Any existing case number shows
        // it.
        this.switchOnOffLayout =findViewById(R.id.ll_switch_onoff);//无案号:gone.有案号:show.
        if(caseNo <=-1) {
            this.switchOnOffLayout.setVisibility(View.GONE);//上下架设置跳转
        } else {
            this.switchOnOffLayout.setVisibility(View.VISIBLE);//上下架设置跳转
        }
        this.closeRadio = findViewById(R.id.rb_close);
        this.openRadio = findViewById(R.id.rb_open);
        // When adding, close is disabled and open is preselected, so a new case is sent as open.
        if(!this.action.equals("modify")) {
            this.closeRadio.setEnabled(false);
            this.openRadio.setEnabled(true);
            this.openRadio.setChecked(true);//默认上架.
        }
        this.rentTypeSpinner = findViewById(R.id.spin_rent_type);
        this.houseTypeSpinner = findViewById(R.id.spin_house_type);
        this.titleInput = (EditText) findViewById(R.id.edt_title);
        this.descriptionInput = (EditText) findViewById(R.id.edt_description);
        this.priceInput = (EditText) findViewById(R.id.edt_price);
        this.sizeInput = (EditText) findViewById(R.id.edt_size);
        this.floorInput = (EditText) findViewById(R.id.edt_floor);//所在楼层
        this.totalFloorInput = (EditText) findViewById(R.id.edt_floor_total);//全楼层
        this.sizeUnitInput = (EditText) findViewById(R.id.edt_size_unit);
        this.priceUnitInput = (EditText) findViewById(R.id.edt_price_unit);
        this.countryInput = (EditText) findViewById(R.id.edt_country);
        this.countryCodeInput = (EditText) findViewById(R.id.edt_country_code);
        this.adminAreaInput = (EditText) findViewById(R.id.edt_adminArea);
        this.localityInput = (EditText) findViewById(R.id.edt_locality);
        this.postInput = (EditText) findViewById(R.id.edt_post);
        this.gpsButton = findViewById(R.id.btn_save_and_next_gps);//保存并前往地图/GPS页面
        this.uploadButton = findViewById(R.id.btn_save_and_next_upload_pic);//保存并前往上传图片页面
        // The photo button starts disabled and is enabled only in modify mode. A new case is saved
        // only through the GPS button, which is wired in both modes.
        this.uploadButton.setEnabled(false);//初始=禁用
        if(this.action.equals("modify")) {
            this.uploadButton.setVisibility(View.VISIBLE);//上传图片可用@modify
            this.uploadButton.setEnabled(true);
            this.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //上传图片@modify.
                    submitHouse(true,false);//save_to_server&upload_image
                }
            });
        } else {
            this.uploadButton.setVisibility(View.GONE);
        }
        // The GPS button is active in both modes. It saves first, and the map prompt opens only
        // after a successful reply.
        this.gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看/前往修整GPS位置@add_new,modify.
                submitHouse(false,true);//save_to_server&view_gps
            }
        });
        // Plain save-and-return exists only in modify mode. In add mode this button is hidden and
        // never gets a listener.
        this.saveButton = findViewById(R.id.btn_save_and_return);//保存并返回页
        if(this.action.equals("modify")) {
            this.saveButton.setVisibility(View.VISIBLE);//modify. save &return
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //保存并返回页.@modify.
                    submitHouse(false,false);//save_to_server&return
                }
            });
        } else {
            this.saveButton.setVisibility(View.GONE);
        }

        this.closeRadio = findViewById(R.id.rb_close);
        // The twenty feature checkboxes. submitHouse reads each one into its has* flag, and
        // restoreFeatures checks them from the item's b_* keys.
        this.elevatorBox = findViewById(R.id.ck_elevator);
        this.windowBox = findViewById(R.id.ck_window);
        this.bedBox = findViewById(R.id.ck_bed);
        this.wardrobeBox = findViewById(R.id.ck_wardrobe);
        this.sofaBox = findViewById(R.id.ck_sofa);
        this.tableBox = findViewById(R.id.ck_table);
        this.chairBox = findViewById(R.id.ck_chair);
        this.washingMachineBox = findViewById(R.id.ck_washing_machine);
        this.refrigeratorBox = findViewById(R.id.ck_refrigerator);
        this.tvBox = findViewById(R.id.ck_tv);
        this.airConditionerBox = findViewById(R.id.ck_air_conditioner);
        this.waterHeaterBox = findViewById(R.id.ck_water_heater);
        this.networkBox = findViewById(R.id.ck_network);
        this.cableTvBox = findViewById(R.id.ck_cable_tv);
        this.naturalGasBox = findViewById(R.id.ck_natural_gas);
        this.cookBox = findViewById(R.id.ck_cook);
        this.catBox = findViewById(R.id.ck_cat);
        this.dogBox = findViewById(R.id.ck_dog);
        this.locomotiveParkingBox = findViewById(R.id.ck_locomotive_parking);
        this.carParkingBox = findViewById(R.id.ck_car_parking);
    }//end.bindViews()

    /**
     * Synchronized on the activity, like showProgress and the block in handleResponse. It is
     * called from onStop, the reply branch and submitHouse's error paths, and the null check plus
     * the reset to null let it be called repeatedly.
     */
    private synchronized void dismissProgress(){
        if(this.progressDialog!=null){//show wait dialog
            this.progressDialog.dismiss();
            this.progressDialog.cancel();//取消現有
            this.progressDialog =null;//
        }
    }//end.dismissProgress()

    //保存并返回页;保存并查看GPS;由3个按钮监听调用.
    private void submitHouse(boolean goToImages,boolean goToGps) {
        // Validation stops at the first problem, usually focusing the field and showing a message.
        // In that case nothing is sent and the buttons keep their state. Only after every check
        // passes are the three buttons disabled until the reply or an immediate error.
        if(!AppUtils.isNetworkConnected(this)) {
            AppUtils.showMessage(this,getString(R.string.no_internet_connection));
            return;
        }//无网络
        // The sign-in check here asks FirebaseAuth for a current user, while onCreate checked
        // AuthSession's user info.
        if((!AuthSession.signedIn) || (FirebaseAuth.getInstance().getCurrentUser()==null)) {
            AppUtils.showOptionsDialog(this,false,true,getString(R.string.str_no_login));
            return;
        }//未登录
        //将收集房源各数据并输入验证.
        if((this.openRadio!=null)&&(this.openRadio.isChecked())) {
            this.isOpen =1;
        } else {
            this.isOpen =0;
        }
        // Title and description only need to contain non-blank text. The untrimmed text is what
        // gets sent.
        this.title = this.titleInput.getText().toString();
        if(this.title.trim().isEmpty()) {
            titleInput.requestFocus();
            AppUtils.showMessage(this,"no "+getString(R.string.title));
            return;
        }
        this.description = this.descriptionInput.getText().toString();
        if(this.description.trim().isEmpty()) {
            descriptionInput.requestFocus();
            AppUtils.showMessage(this,"no "+getString(R.string.description1));
            return;
        }
        // getSelectedItemPosition returns -1 when nothing is selected, and the two checks below
        // reject that. The position itself is sent as the type code, matching loadHouse, which
        // selects the spinner by the stored number.
        this.rentType =rentTypeSpinner.getSelectedItemPosition();//0,1,2..
        this.houseType =houseTypeSpinner.getSelectedItemPosition();//0,1,2.
        if(this.houseType <0) {
            AppUtils.showMessage(this,"no "+getString(R.string.house_type));
            return;
        }
        if(this.rentType <0) {
            AppUtils.showMessage(this,"no "+getString(R.string.rent_type));
            return;
        }
        // Number parsing happens inside this try. Text such as "12.5" in the floor box, or a price
        // too large for a long, makes parseInt or parseLong throw NumberFormatException, and the
        // catch below then shows the exception text.
        try {
            if(sizeInput.getText().toString().isEmpty()) {//empty
                sizeInput.requestFocus();
                AppUtils.showMessage(this,"no "+getString(R.string.size));
                return;
            } else {
                this.size =Float.parseFloat(sizeInput.getText().toString());
            }
            if(sizeUnitInput.getText().toString().isEmpty()) {//empty
                sizeUnitInput.requestFocus();
                AppUtils.showMessage(this,"no "+getString(R.string.size_unit));
                return;
            } else {
                this.sizeUnit = sizeUnitInput.getText().toString();
            }
            if(floorInput.getText().toString().isEmpty()) {//empty
                AppUtils.showMessage(this,"no "+getString(R.string.str_floor));
                return;
            } else {
                this.floor =Integer.parseInt(floorInput.getText().toString());
            }
            if(totalFloorInput.getText().toString().isEmpty()) {//empty
                totalFloorInput.requestFocus();
                AppUtils.showMessage(this,"no "+getString(R.string.total_floor));
                return;
            } else {
                this.totalFloor =Integer.parseInt(totalFloorInput.getText().toString());
            }
            // Both floors must be at least 1, and the floor may not exceed the total. For example,
            // floor 3 of 5 passes, while floor 5 of 3, floor 0 or a negative total is rejected
            // with focus on the total field.
            if((this.floor <=0)||(this.totalFloor <=0)||(this.floor>this.totalFloor)) {//error
                totalFloorInput.requestFocus();
                AppUtils.showMessage(this,getString(R.string.floor)+" "+this.floor+">"+getString(R.string.total_floor)+this.totalFloor);
                return;
            }
            if(priceInput.getText().toString().isEmpty()) {//empty
                priceInput.requestFocus();
                AppUtils.showMessage(this,"no "+getString(R.string.monthly_rent));
                return;
            } else {
                this.price =Long.parseLong(priceInput.getText().toString());
            }
            // "0" parses without error but is rejected here, so the price must be 1 or more.
            if(this.price <=0) {//error
                priceInput.requestFocus();
                AppUtils.showMessage(this,"error at "+getString(R.string.monthly_rent));
                return;
            }
            if(priceUnitInput.getText().toString().isEmpty()) {//empty
                priceUnitInput.requestFocus();
                AppUtils.showMessage(this,"no "+getString(R.string.price_unit));
                return;
            } else {
                this.priceUnit = priceUnitInput.getText().toString();
            }
            // The location fields are only trimmed. They may be empty, because nothing checks
            // them.
            this.countryName =countryInput.getText().toString().trim();
            this.countryCode=countryCodeInput.getText().toString().trim();
            this.adminArea =adminAreaInput.getText().toString().trim();
            this.locality =localityInput.getText().toString().trim();
            this.postalCode=postInput.getText().toString().trim();
        } catch (Exception e) {
            // No wait dialog has been shown yet at this point, so this only closes one left open
            // from before.
            dismissProgress();//数据错误
            e.printStackTrace();
            AppUtils.showMessage(this,"unknown error:"+e.getLocalizedMessage());
            return;
        }
        // Each checkbox becomes a 0 or 1 flag, and all twenty are recomputed on every submit.
        if(this.elevatorBox.isChecked()) {
            this.hasElevator =1;
        } else {
            this.hasElevator =0;
        }
        if(this.windowBox.isChecked()) {
            this.hasWindow=1;
        } else {
            this.hasWindow=0;
        }
        if(this.bedBox.isChecked()) {
            this.hasBed=1;
        } else {
            this.hasBed=0;
        }
        if(this.wardrobeBox.isChecked()) {
            this.hasWardrobe=1;
        } else {
            this.hasWardrobe=0;
        }
        if(this.sofaBox.isChecked()) {
            this.hasSofa=1;
        } else {
            this.hasSofa=0;
        }
        if(this.tableBox.isChecked()) {
            this.hasTable=1;
        } else {
            this.hasTable=0;
        }
        if(this.chairBox.isChecked()) {
            this.hasChair=1;
        } else {
            this.hasChair=0;
        }
        if(this.washingMachineBox.isChecked()) {
            this.hasWashingMachine=1;
        } else {
            this.hasWashingMachine=0;
        }
        if(this.refrigeratorBox.isChecked()) {
            this.hasRefrigerator=1;
        } else {
            this.hasRefrigerator=0;
        }
        if(this.tvBox.isChecked()) {
            this.hasTv=1;
        } else {
            this.hasTv=0;
        }
        if(this.airConditionerBox.isChecked()) {
            this.hasAirConditioner=1;
        } else {
            this.hasAirConditioner=0;
        }
        if(this.waterHeaterBox.isChecked()) {
            this.hasWaterHeater=1;
        } else {
            this.hasWaterHeater=0;
        }
        if(this.networkBox.isChecked()) {
            this.hasNetwork=1;
        } else {
            this.hasNetwork=0;
        }
        if(this.cableTvBox.isChecked()) {
            this.hasCableTv=1;
        } else {
            this.hasCableTv=0;
        }
        if(this.naturalGasBox.isChecked()) {
            this.hasNaturalGas =1;
        } else {
            this.hasNaturalGas =0;
        }
        if(this.cookBox.isChecked()) {
            this.hasCook=1;
        } else {
            this.hasCook=0;
        }
        if(this.catBox.isChecked()) {
            this.hasCat=1;
        } else {
            this.hasCat=0;
        }
        if(this.dogBox.isChecked()) {
            this.hasDog=1;
        } else {
            this.hasDog=0;
        }
        if(this.locomotiveParkingBox.isChecked()) {
            this.hasLocomotiveParking=1;
        } else {
            this.hasLocomotiveParking=0;
        }
        if(this.carParkingBox.isChecked()) {
            this.hasCarParking =1;
        } else {
            this.hasCarParking=0;
        }

        // For example, with only the cat box checked hasFeatures becomes 1, and with no box
        // checked it becomes 0. On the next load restoreFeatures then ignores every b_* key.
        if((this.hasElevator ==1)||(this.hasWindow==1)||(this.hasBed==1)||(this.hasWardrobe==1)||(this.hasSofa==1)||(this.hasTable==1)
                ||(this.hasChair==1)||(this.hasWashingMachine==1)||(this.hasRefrigerator==1)||(this.hasTv==1)
                ||(this.hasAirConditioner==1)||(this.hasWaterHeater==1)
                ||(this.hasNetwork==1)||(this.hasCableTv==1)||(this.hasNaturalGas ==1)
                ||(this.hasCook==1)||(this.hasCat==1)||(this.hasDog ==1)
                ||(this.hasLocomotiveParking==1)||(this.hasCarParking ==1)) {
            this.hasFeatures =1;
        } else {
            this.hasFeatures =0;
        }

        // The buttons are disabled before the request, so a second tap cannot start another save
        // while one is pending. They are enabled again in the handler's save branch, or just below
        // on an immediate error.
        this.uploadButton.setEnabled(false);
        this.gpsButton.setEnabled(false);
        this.saveButton.setEnabled(false);
        // Kept in fields because handleResponse reads them from the activity once the reply
        // arrives, not from these parameters.
        this.goToImages=goToImages;//初始化,前往图片上传页
        this.goToGps=goToGps;//初始化,前往修整gps位置页
        // showProgress first closes any existing dialog, so at most one wait dialog is held.
        showProgress();//正在连接服务器...请稍候...
        // The arguments must follow addRentHouse's parameter order exactly. All has* values are 0
        // or 1 ints, and caseNo is -1 for a case the server has not numbered yet.
        String err = RentHouseApi.addRentHouse(this, this.handler, AuthSession.getUserNo(), caseNo, this.rentType, this.houseType, this.isOpen, this.size, this.sizeUnit, this.price, this.priceUnit, this.floor, this.totalFloor, this.title, this.description,
                this.countryName, this.countryCode, this.adminArea, this.locality, this.postalCode,
                this.hasFeatures, this.hasElevator, this.hasWindow, this.hasBed, this.hasWardrobe, this.hasSofa, this.hasTable, this.hasChair,
                this.hasWashingMachine, this.hasRefrigerator, this.hasTv, this.hasAirConditioner, this.hasWaterHeater,
                this.hasNetwork, this.hasCableTv, this.hasNaturalGas, this.hasCook, this.hasCat, this.hasDog,
                this.hasLocomotiveParking, this.hasCarParking);
        // A non-null return is an immediate error string. It is shown, the wait dialog is closed
        // and the buttons are enabled again, since no reply will come.
        if(err!=null) {
            AppUtils.showMessage(this,getString(R.string.str_error)+": "+err);
            dismissProgress();//取消 连接服务器...请稍等...
            this.uploadButton.setEnabled(true);
            this.gpsButton.setEnabled(true);
            this.saveButton.setEnabled(true);
        }
    }

    //处理保存返回的数据@submitHouse, true==success
    static boolean handleResponse(Addnew_or_Modify act,String json) {
        synchronized (act) {
            // A null map means the reply could not be parsed, and the method falls through to
            // return false.
            HashMap<String, String> map = JsonParsers.parseMap(json);//json
            if (map != null) {
                if ((map.get("result") != null) && (map.get("result").equals("true"))) {
                    //here:添加帖子保存成功。
                    if ((act.goToImages==false)&&(act.goToGps==false)) {
                        // A plain save clears the shared list and closes the screen, with no
                        // prompt and no case number read.
                        DataStore.clear();
                        act.finish();//返回上一页
                        return true;
                    }
                    //返回i_rs_no:提示 上传照片/修整GPS位置
                    try {
                        // For example, {"result":"true","no":"57"} sets newCaseNo to 57, and a
                        // caseNo of -1 becomes 57 while an existing caseNo stays. A "no" of "0"
                        // returns false, and a non-numeric one throws, is caught and also returns
                        // false.
                        if ((map.get("no") != null) && ((newCaseNo = Integer.parseInt(map.get("no"))) > 0)) {
                            // A new case takes the server's number, so saving again updates it.
                            if(caseNo <=0) caseNo =newCaseNo;
                            // If both flags were set, the image prompt wins. Each button sets at
                            // most one of them.
                            if(act.goToImages) {//前往图片上传页面
                                act.showImagePrompt();//选择图片自预览上传
                            } else if(act.goToGps) {//前往修整GPS位置页面
                                act.showGpsPrompt();//修整GPS位置定位
                            }
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(map.get("msg")!=null) {
                    AppUtils.showMessage(act, "error.\n"+map.get("msg"));
                }
            }
            // Also reached after a caught parse error, or a successful result that lacks a usable
            // "no".
            return false;
        }
    }

    /**
     * For example, modify mode with caseNo 57 gives the case_no text, then " 57. ", then
     * rent_house, ":" and str_edit. A new case without a number shows only the rent_house and
     * str_addnew part.
     */
    private void updateTitle() {
        ActionBar supportBar = getSupportActionBar();
        if (supportBar == null) {//隐藏工具栏
            return;
        }
        // The up arrow this enables is handled in onOptionsItemSelected through android.R.id.home.
        supportBar.setDisplayHomeAsUpEnabled(true);
        String sub = getString(R.string.rent_house) + ":";
        if (this.action.equals("modify")) {
            sub += getString(R.string.str_edit);
        } else {
            sub += getString(R.string.str_addnew);
        }
        if(caseNo >0) {
            sub=getString(R.string.case_no) + " " + caseNo + ". " + sub;
        }
        supportBar.setTitle(sub);//
    }//end.updateTitle()

    /**
     * Reached from handleResponse after a successful save with goToImages set. If the user is not
     * signed in or caseNo is not positive, no dialog appears and the screen stays open with its
     * buttons enabled.
     */
    private void showImagePrompt() {
        if((!AuthSession.signedIn) ||(FirebaseAuth.getInstance().getCurrentUser()==null)) {
            AppUtils.showMessage(this, getString(R.string.str_no_login));
            return;
        }
        if(caseNo <=0) {
            return;//error. case_no==0.
        }
        AlertDialog.Builder myPrompt = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)//设置提示图标
                .setMessage(getString(R.string.add_image_notify))//设置提示文字
                .setPositiveButton(R.string.str_ok,//设置确定按钮和点击事件
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only a negative newCaseNo stops here; zero still opens the photo
                                // screen.
                                if(newCaseNo <0) {
                                    Log.e("RentHouse", "error: i_rs_nos=" + newCaseNo);
                                    return;//error. case_no==0.
                                }
                                // The intent carries only the action, not a case number. This
                                // screen then finishes, so going back from the photo screen does
                                // not return here.
                                Intent intent = new Intent();
                                intent.setClass(Addnew_or_Modify.this, SelectPhoto_Activity_firebase.class);
                                intent.putExtra("action",Addnew_or_Modify.this.action);
                                startActivity(intent);
                                finish();
                            }
                        });
        myPrompt.show();
        return;
    }//end.showImagePrompt().

    /**
     * Checks sign-in, network, a positive user number and a positive newCaseNo before showing
     * anything. Each failure shows a dialog and the map screen is not opened.
     */
    private void showGpsPrompt() {
        if((!AuthSession.signedIn) || (FirebaseAuth.getInstance()==null)||(FirebaseAuth.getInstance().getCurrentUser()==null)) {
            AppUtils.showMessage(this, getString(R.string.str_no_login));
            return;
        }
        if(!AppUtils.isNetworkConnected(this)) {
            AppUtils.showOptionsDialog(this,false,true,getString(R.string.no_internet_connection));
            return;
        }//无网络
        int uid=AuthSession.getUserNo();
        if(uid<=0) {
            AppUtils.showOptionsDialog(this,false,true,"get_uid<=-1");
            return;
        }//非法
        if(Addnew_or_Modify.newCaseNo <=0) {
            AppUtils.showOptionsDialog(this,false,true,"i_rs_no<=-1");
            return;
        }//非法
        //preinfo show.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // The message names the case number the server returned, for example "OK. " followed by
        // the case_no text, 57 and the str_next_add_gps text on a new line.
        String msg="OK. "+getString(R.string.case_no)+Addnew_or_Modify.newCaseNo+"\n"+getString(R.string.str_next_add_gps);
        builder.setMessage(msg);
        //设置确定按钮和点击事件
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // In modify mode the current caseNo is copied into the static newCaseNo before the
                // map screen starts. In add mode newCaseNo already holds the server's number.
                if((Addnew_or_Modify.this.action!=null)&&(Addnew_or_Modify.this.action.equals("modify"))) {
                    newCaseNo =caseNo;//修改时传递当前案号
                }
                Intent intent = new Intent();
                intent.setClass(Addnew_or_Modify.this, MapSelect.class);
                intent.putExtra("action",Addnew_or_Modify.this.action);
                startActivity(intent);
                // Finishing after startActivity closes this screen, so the map screen's back press
                // does not return to this form.
                finish();//返回上一页。close.
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }//end.showGpsPrompt().

    //load house item from dataStore@houseList(action=modify)
    private void loadHouse() {
        if((this.houseList!=null)&&(position>-1)&&(position<this.houseList.size())) {
            HashMap<String, String> item = (HashMap<String, String>) this.houseList.get(position);
            // The item must still carry the number that onCreate resolved. For example, "no" "57"
            // matches caseNo 57 because it is compared with the text "" + 57. A mismatch shows the
            // not-found dialog and leaves the form empty.
            if ((item != null) && (item.get("no") != null) && (item.get("no").equals("" + caseNo))) {
                if((item.get("open")!=null)&&(item.get("open").equals("1"))) {
                    this.openRadio.setChecked(true);
                } else {
                    this.closeRadio.setChecked(true);
                }
                // Size accepts 0 or more, while price and both floors must be above 0. Missing or
                // out-of-range values leave their inputs untouched. A stored "30" is shown as
                // "30.0" because it goes through a float.
                if((item.get("size")!=null)&&((this.size =Float.parseFloat(item.get("size")))>=0)) {
                    this.sizeInput.setText(""+this.size);
                }
                if((item.get("price")!=null)&&((this.price =Long.parseLong(item.get("price")))>0)) {
                    this.priceInput.setText(""+(long)Math.floor(this.price));//
                }
                if((item.get("floor")!=null)&&((this.floor =Integer.parseInt(item.get("floor")))>0)) {
                    this.floorInput.setText(""+this.floor);
                }
                if((item.get("floor_total")!=null)&&((this.totalFloor =Integer.parseInt(item.get("floor_total")))>0)) {
                    this.totalFloorInput.setText(""+this.totalFloor);
                }
                // Title and description pass through AppUtils.decodeUrl before display. The
                // description is trimmed before decoding, and either one is skipped if it is blank
                // after decoding.
                if((item.get("title")!=null)&&(!(this.title =AppUtils.decodeUrl(item.get("title"))).trim().isEmpty())) {
                    this.titleInput.setText(""+this.title);
                }
                if((item.get("description")!=null)&&(!(this.description =AppUtils.decodeUrl(item.get("description").trim())).trim().isEmpty())) {
                    this.descriptionInput.setText(""+this.description);
                }
                if((item.get("size_unit")!=null)&&(!(this.sizeUnit =item.get("size_unit")).isEmpty())) {
                    this.sizeUnitInput.setText(""+this.sizeUnit);
                }
                if((item.get("price_unit")!=null)&&(!(this.priceUnit =item.get("price_unit")).isEmpty())) {
                    this.priceUnitInput.setText(""+this.priceUnit);
                }
                // The stored number is used directly as the spinner position, matching how
                // submitHouse sends the position.
                if(item.get("rent_type")!=null) {//0-n
                    this.rentType = Integer.parseInt(item.get("rent_type"));
                    AppUtils.setSpinnerSelection(this.rentTypeSpinner,this.rentType);
                }
                if(item.get("house_type")!=null) {//0-n
                    this.houseType = Integer.parseInt(item.get("house_type"));
                    AppUtils.setSpinnerSelection(this.houseTypeSpinner,this.houseType);
                }
                // Missing location keys keep the current field values, which start as empty
                // strings. All five inputs are then written in every case.
                if(item.get("countryCode")!=null) {
                    this.countryCode = item.get("countryCode");
                }
                if(item.get("countryName")!=null) {
                    this.countryName = item.get("countryName");
                }
                if(item.get("adminArea")!=null) {
                    this.adminArea = item.get("adminArea");
                }
                if(item.get("locality")!=null) {
                    this.locality = item.get("locality");
                }
                if(item.get("postalCode")!=null) {
                    this.postalCode=item.get("postalCode");
                }
                this.countryInput .setText(""+this.countryName);
                this.countryCodeInput.setText(""+this.countryCode);
                this.countryInput.setFocusable(true);//可操作
                this.countryCodeInput.setFocusable(true);//可操作
                this.countryInput.setEnabled(true);//可操作
                this.countryCodeInput.setEnabled(true);//可操作
                this.adminAreaInput=(EditText) findViewById(R.id.edt_adminArea);
                this.adminAreaInput.setText(""+this.adminArea);
                this.localityInput=(EditText) findViewById(R.id.edt_locality);
                this.localityInput.setText(""+this.locality);
                this.postInput=(EditText) findViewById(R.id.edt_post);
                this.postInput.setText(""+this.postalCode);
                // Called last, after the text inputs are filled, and only for an item whose number
                // matched.
                restoreFeatures(item);//加载列表项，视情况
            } else {
                AppUtils.showOptionsDialog(this,false,true,"error! not find.");
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    private void restoreFeatures(HashMap<String, String> item) {
        if(item!=null) {
            if ((item.get("b_furniture") != null) && (item.get("b_furniture").equals("1"))) {//有家具;hasFeatures
                hasFeatures = 1;
            } else {
                hasFeatures = 0;
            }
            hasElevator = 0;//init
            hasWindow = 0;//init
            hasBed = 0;//init
            hasWardrobe = 0;//init
            hasSofa = 0;//init
            hasTable = 0;//init
            hasChair = 0;//init
            hasWashingMachine = 0;//init
            hasRefrigerator = 0;//init
            hasTv = 0;//init
            hasAirConditioner = 0;//init
            hasWaterHeater = 0;//init
            hasNetwork = 0;//init
            hasCableTv = 0;//init
            hasNaturalGas = 0;//init
            hasCook = 0;//init
            hasCat = 0;//init
            hasDog = 0;//init
            hasLocomotiveParking = 0;//init
            hasCarParking = 0;//init

            if (hasFeatures == 1) {
                //有列表项，并加载列表项
                if ((item.get("b_elevator") != null) && (item.get("b_elevator").equals("1"))) {//有电梯;hasElevator
                    hasElevator = 1;
                    this.elevatorBox.setChecked(true);
                }
                if ((item.get("b_window") != null) && (item.get("b_window").equals("1"))) {//有窗;hasWindow
                    hasWindow = 1;
                    this.windowBox.setChecked(true);
                }
                if ((item.get("b_bed") != null) && (item.get("b_bed").equals("1"))) {//有床;hasBed
                    hasBed = 1;
                    this.bedBox.setChecked(true);
                }
                if ((item.get("b_wardrobe") != null) && (item.get("b_wardrobe").equals("1"))) {//有衣柜;hasWardrobe
                    hasWardrobe = 1;
                    this.wardrobeBox.setChecked(true);
                }
                if ((item.get("b_sofa") != null) && (item.get("b_sofa").equals("1"))) {//有沙发;hasSofa
                    hasSofa = 1;
                    this.sofaBox.setChecked(true);
                }
                if ((item.get("b_table") != null) && (item.get("b_table").equals("1"))) {//有書桌;hasTable
                    hasTable = 1;
                    this.tableBox.setChecked(true);
                }
                if ((item.get("b_chair") != null) && (item.get("b_chair").equals("1"))) {//有椅;hasChair
                    hasChair = 1;
                    this.chairBox.setChecked(true);
                }
                if ((item.get("b_washing_machine") != null) && (item.get("b_washing_machine").equals("1"))) {//有洗衣机;hasWashingMachine
                    hasWashingMachine = 1;
                    this.washingMachineBox.setChecked(true);
                }
                if ((item.get("b_refrigerator") != null) && (item.get("b_refrigerator").equals("1"))) {//有冰箱;hasRefrigerator
                    hasRefrigerator = 1;
                    this.refrigeratorBox.setChecked(true);
                }
                if ((item.get("b_tv") != null) && (item.get("b_tv").equals("1"))) {//有TV;hasTv
                    hasTv = 1;
                    this.tvBox.setChecked(true);
                }
                if ((item.get("b_air_conditioner") != null) && (item.get("b_air_conditioner").equals("1"))) {//有空调;hasAirConditioner
                    hasAirConditioner = 1;
                    this.airConditionerBox.setChecked(true);
                }
                if ((item.get("b_water_heater") != null) && (item.get("b_water_heater").equals("1"))) {//有热水器;hasWaterHeater
                    hasWaterHeater = 1;
                    this.waterHeaterBox.setChecked(true);
                }
                if ((item.get("b_network") != null) && (item.get("b_network").equals("1"))) {//有网络;hasNetwork
                    hasNetwork = 1;
                    this.networkBox.setChecked(true);
                }
                if ((item.get("b_cable_tv") != null) && (item.get("b_cable_tv").equals("1"))) {//有有線电视;hasCableTv
                    hasCableTv = 1;
                    this.cableTvBox.setChecked(true);
                }
                if ((item.get("b_natural_gas") != null) && (item.get("b_natural_gas").equals("1"))) {//有天然气;hasNaturalGas
                    hasNaturalGas = 1;
                    this.naturalGasBox.setChecked(true);
                }
                if ((item.get("b_cook") != null) && (item.get("b_cook").equals("1"))) {//开伙;hasCook
                    hasCook = 1;
                    this.cookBox.setChecked(true);
                }
                if ((item.get("b_cat") != null) && (item.get("b_cat").equals("1"))) {//可养猫;hasCat
                    hasCat = 1;
                    this.catBox.setChecked(true);
                }
                if ((item.get("b_dog") != null) && (item.get("b_dog").equals("1"))) {//可养狗;hasDog
                    hasDog = 1;
                    this.dogBox.setChecked(true);
                }
                if ((item.get("b_locomotive_parking") != null) && (item.get("b_locomotive_parking").equals("1"))) {//有机车停车位;
                    hasLocomotiveParking = 1;
                    this.locomotiveParkingBox.setChecked(true);
                }
                if ((item.get("b_car_parking") != null) && (item.get("b_car_parking").equals("1"))) {//有汽车停车位;
                    hasCarParking = 1;
                    this.carParkingBox.setChecked(true);
                }
            }//加载列表项
        }
    }//restoreFeatures()

    /**
     * Closes any earlier dialog before creating a new one. setCancelable(false) keeps the back key
     * from closing it, so it stays up until dismissProgress runs from the reply, an error or
     * onStop.
     */
    private synchronized void showProgress(){
        dismissProgress();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);//不响应 取消 键
        this.progressDialog.setMessage(getString(R.string.please_wait) );//正在连接服务器，请稍候...
        this.progressDialog.show();
    }
}
