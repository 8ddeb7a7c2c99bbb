/*
 * Shows nine photo slots for the current case, each with a thumbnail from PhotoCache, and opens
 * the upload screen for a chosen slot. The case number comes from the shared
 * Addnew_or_Modify.savedCaseNo, and the intent's action changes only the title. onStart reloads
 * the thumbnails, so new photos show after returning from the upload screen; the refresh menu item
 * also reloads them. The close button, the exit item and the home arrow all call onSaveComplete.
 */
package xyz.obviren.renthouse.salehouse.edit;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import ads.AdManager;

import data.DataStore;

import photo.PhotoCache;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity itself listens for clicks on the nine slot buttons and the close button.
 */
public class SelectPhoto_Activity_firebase extends AppCompatActivity implements View.OnClickListener {
    /** 動作. */
    private String action="addnew";
    /** 編號. */
    private int caseNo =-1;

    // user photo selection setup
    ImageView thumb1,thumb2,thumb3,thumb4,thumb5,thumb6,thumb7,thumb8,thumb9;
    /**
     * Buttons btn1 to btn9 and thumbnails iv1 to iv9 map in order to slot indexes 0 to 8.
     */
    Button photoButton1,photoButton2,photoButton3,photoButton4,
            photoButton5,photoButton6,photoButton7,photoButton8,photoButton9;
    private Button closeButton;

    @Override
    public void onClick(View v){ // listen for selection of photo button
        // Maps a button to a slot index, so btn3 gives 2; views that match no button are ignored.
        int idx = -1;
        if (v.getId() == IdRes.btn1) {
            idx = 0;
        } else if (v.getId() == IdRes.btn2) {
            idx = 1;
        } else if (v.getId() == IdRes.btn3) {
            idx = 2;
        } else if (v.getId() == IdRes.btn4) {
            idx = 3;
        } else if (v.getId() == IdRes.btn5) {
            idx = 4;
        } else if (v.getId() == IdRes.btn6) {
            idx = 5;
        } else if (v.getId() == IdRes.btn7) {
            idx = 6;
        } else if (v.getId() == IdRes.btn8) {
            idx = 7;
        } else if (v.getId() == IdRes.btn9) {
            idx = 8;
        } else if (v.getId()==IdRes.btn_close){
            onSaveComplete();
            return;
        } else {
            return;
        }

        Intent i = new Intent(SelectPhoto_Activity_firebase.this, Upload_Photo_Activity_firebase.class);
        // The upload screen gets only the slot index; it finds the case through the shared
        // Addnew_or_Modify.savedCaseNo.
        i.putExtra("idx", idx);
        startActivity(i);
    }

    private void onSaveComplete() {
        AppUtils.showOptionsDialog(SelectPhoto_Activity_firebase.this, false, true, getString(StringResources.modify_success_notify));

        // After the completion dialog, a banner is shown and DataStore is cleared so that the case
        // list is loaded again.
        AdManager.showBannerFromActivity(SelectPhoto_Activity_firebase.this, true, false);
        //make data refresh.
        DataStore.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // runs when activity opened
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_fb_select_photo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // back button
        }

        /** 確認參數. */
        if(Addnew_or_Modify.savedCaseNo <=0){
            finish(); //不合理, 離開此頁面
            return;
        }
        //接收參數
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action", "addnew");
        }
        // This value is positive, because the check above finishes the activity otherwise.
        caseNo = Addnew_or_Modify.savedCaseNo;
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            // For case 7 in modify mode, the title is the case label, " 7.", the edit label,
            // ".no=7 uid:" with the user number, then "." and the upload label.
            String str = getString(StringResources.case_no) + " " + caseNo + ".";
            if(action!=null&&action.equals("modify")){
                str += getString(StringResources.str_edit )+".";
            }
            str += "no="+caseNo;
            str += " uid:"+ AuthSession.getUserNo();

            ab.setTitle(str + "." + getString(StringResources.title_upload));

        }

        photoButton1=(Button) findViewById(IdRes.btn1);
        photoButton2=(Button) findViewById(IdRes.btn2);
        photoButton3=(Button) findViewById(IdRes.btn3);
        photoButton4=(Button) findViewById(IdRes.btn4);
        photoButton5=(Button) findViewById(IdRes.btn5);
        photoButton6=(Button) findViewById(IdRes.btn6);
        photoButton7=(Button) findViewById(IdRes.btn7);
        photoButton8=(Button) findViewById(IdRes.btn8);
        photoButton9=(Button) findViewById(IdRes.btn9);

        photoButton1.setOnClickListener(this);
        photoButton2.setOnClickListener(this);
        photoButton3.setOnClickListener(this);
        photoButton4.setOnClickListener(this);
        photoButton5.setOnClickListener(this);
        photoButton6.setOnClickListener(this);
        photoButton7.setOnClickListener(this);
        photoButton8.setOnClickListener(this);
        photoButton9.setOnClickListener(this);

        thumb1=findViewById(IdRes.iv1_thumb);
        thumb2=findViewById(IdRes.iv2_thumb);
        thumb3=findViewById(IdRes.iv3_thumb);
        thumb4=findViewById(IdRes.iv4_thumb);
        thumb5=findViewById(IdRes.iv5_thumb);
        thumb6=findViewById(IdRes.iv6_thumb);
        thumb7=findViewById(IdRes.iv7_thumb);
        thumb8=findViewById(IdRes.iv8_thumb);
        thumb9=findViewById(IdRes.iv9_thumb);

        closeButton=((Button)findViewById(IdRes.btn_close));
        closeButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { //put exit button on action bar
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.menu_fb_select_photo, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // exit button is pressed
        int itemId = item.getItemId();
        // Reloads the thumbnails in place without leaving the screen.
        if (itemId == IdRes.action_refresh) {
            refreshThumbs();
            return true;
        }
        // Any item other than exit or home goes to the default handling; exit and home end the
        // same way as the close button.
        if (itemId != IdRes.action_exit && itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onSaveComplete();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs after the upload screen closes, so newly uploaded photos appear.
        refreshThumbs();
    }

    private void refreshThumbs(){
        // By default the small thumbnail versions are loaded.
        refreshThumbs(true);
    }

    private void refreshThumbs(boolean isThumb){
        // Slot i uses thumbnail field i+1, from thumb1 for slot 0 up to thumb9 for slot 8.
        for(int i=0;i<9;i++){
            ImageView image=null;
            if(i==0){
                image=thumb1;
            }else if(i==1){
                image=thumb2;
            }else if(i==2){
                image=thumb3;
            }else if(i==3){
                image=thumb4;
            }else if(i==4){
                image=thumb5;
            }else if(i==5){
                image=thumb6;
            }else if(i==6){
                image=thumb7;
            }else if(i==7){
                image=thumb8;
            }else if(i==8){
                image=thumb9;
            }else{
                return;
            }
            loadThumb(i,image,isThumb);
        }
    }

    private void loadThumb(int idx,ImageView image, boolean isThumb){
        try {
            // A null view is skipped, and an index outside 0 to 8 hides the view.
            if(image==null)return;
            if(idx <0||idx >=9){
                image.setVisibility(View.GONE);
                return;
            }
            // The path depends on the "salehouse" category, caseNo, the slot and the size flag; a
            // blank path leaves the view unchanged.
            String imgPath= PhotoCache.getCachePath("salehouse", caseNo, idx,isThumb);
            if(imgPath==null||imgPath.trim().isEmpty()){
                return;
            }
            PhotoCache.loadImage(this, imgPath, image, false);
        }catch (Exception ex){
            ex.printStackTrace();
            image.setVisibility(View.GONE);
        }
    }
}
