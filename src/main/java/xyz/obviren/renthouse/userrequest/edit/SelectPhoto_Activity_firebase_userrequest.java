/*
 * Shows a single photo slot for the case held in Addnew_or_Modify.savedCaseNo; slots two to nine
 * are hidden in onCreate. The first button opens Upload_Photo_Activity_firebase_userrequest with
 * index 0 and the current action. onStart and the refresh menu item reload the first thumbnail
 * from PhotoCache, so the image appears when the user returns from uploading. The close button,
 * the exit item and Up all call finishWithSaveNotice.
 */
package xyz.obviren.renthouse.userrequest.edit;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import ads.AdManager;

import photo.PhotoCache;

import data.RentDataStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SelectPhoto_Activity_firebase_userrequest extends AppCompatActivity implements
		View.OnClickListener {

	private String action = "addnew";

	Button photoButton1, photoButton2, photoButton3, photoButton4, photoButton5,
			photoButton6, photoButton7, photoButton8, photoButton9;

	ImageView photoThumb1, photoThumb2, photoThumb3, photoThumb4, photoThumb5,
			photoThumb6, photoThumb7, photoThumb8, photoThumb9;

	private Button closeButton;
	/**
	 * Copied from Addnew_or_Modify.savedCaseNo in onCreate. onCreate finishes the screen when that
	 * value is 0 or less, so it is positive whenever the slots are shown.
	 */
	private int caseNo=-1;

	/**
	 * The close button, the exit menu item and Up all end the flow here, with the same notice,
	 * banner and RentDataStore.clear().
	 */
	private void finishWithSaveNotice(){
		AppUtils.showOptionsDialog(SelectPhoto_Activity_firebase_userrequest.this, false, true, getString(StringResources.modify_success_notify));
		
		AdManager.showBannerFromActivity(SelectPhoto_Activity_firebase_userrequest.this, true, false);
		RentDataStore.clear();
	}
	
	/**
	 * Only slot 0 is ever loaded, matching the single visible button and thumbnail.
	 */
	private void refreshPhotos() {
		refreshFirstThumb(true);
	}

	private void refreshFirstThumb(boolean append) {
		loadThumb(0, photoThumb1, append);
	}

	/**
	 * An index outside 0 to 8 hides the thumbnail. A blank cache path leaves it unchanged. Any
	 * exception prints a stack trace and hides it. For index 0, the path comes from
	 * PhotoCache.getCachePath with "rent_userrequest", caseNo and 0.
	 */
	private void loadThumb(int index, ImageView thumb, boolean append) {
		if (thumb == null) {
			return;
		}

		try {
			if (index < 0 || index >= 9) {
				thumb.setVisibility(View.GONE);
				return;
			}

			String uri = PhotoCache.getCachePath("rent_userrequest", caseNo, index, append);
			if (uri == null || uri.trim().isEmpty()) {
				return;
			}

			PhotoCache.loadImage(this, uri, thumb, false);
		} catch (Exception e) {
			e.printStackTrace();
			thumb.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Only btn1 and btn_close are registered with this listener. Button 1 passes "idx" 0 and
		// the current action to the upload screen.
		int id = view.getId();

		if (id == IdRes.btn1) {
			Intent intent = new Intent(this, Upload_Photo_Activity_firebase_userrequest.class);
			intent.putExtra("idx", 0);
			intent.putExtra("action", action);
			startActivity(intent);
		} else if (id == IdRes.btn_close) {
			finishWithSaveNotice();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_fb_select_photo);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// Finishes before reading the extras or building the title if no positive case number was
		// saved.
		if(Addnew_or_Modify.savedCaseNo<=0){
			finish();
    		return;
    	}

		Bundle extras =getIntent().getExtras();
		if(extras!=null){
			this.action = extras.getString("action", "addnew"); 
		}
		
		this.caseNo = Addnew_or_Modify.savedCaseNo;
        
        //Setup the action Bar.
        ActionBar  actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            
            // The title joins the case number, an edit label in modify mode, the case number again
            // as "no=", the user number and the upload label.
            String title = getString(StringResources.case_no)+" "+this.caseNo+".";
            if(this.action!=null && this.action.equals("modify")){
            	title +=""+getString(StringResources.str_edit)+".";    
            }
            
            title +="no="+this.caseNo;
            title +=" uid:"+AuthSession.getUserNo();
           
            title +="."+getString(StringResources.title_upload);
            
           actionBar.setTitle(title);
        }
          
        photoButton1 = (Button) findViewById(IdRes.btn1);
		photoButton2 = (Button) findViewById(IdRes.btn2);
		photoButton3 = (Button) findViewById(IdRes.btn3);
		photoButton4 = (Button) findViewById(IdRes.btn4);
		photoButton5 = (Button) findViewById(IdRes.btn5);
		photoButton6 = (Button) findViewById(IdRes.btn6);
		photoButton7 = (Button) findViewById(IdRes.btn7);
		photoButton8 = (Button) findViewById(IdRes.btn8);
		photoButton9 = (Button) findViewById(IdRes.btn9);

		// Only the first button gets this listener. The other eight buttons and thumbnails 2 to 9
		// are hidden, so exactly one slot is visible.
		photoButton1.setOnClickListener(this);
		photoButton2.setVisibility(View.GONE);
		photoButton3.setVisibility(View.GONE);
		photoButton4.setVisibility(View.GONE);
		photoButton5.setVisibility(View.GONE);
		photoButton6.setVisibility(View.GONE);
		photoButton7.setVisibility(View.GONE);
		photoButton8.setVisibility(View.GONE);
		photoButton9.setVisibility(View.GONE);

		photoThumb1 = (ImageView) findViewById(IdRes.iv1_thumb);
		photoThumb2 = (ImageView) findViewById(IdRes.iv2_thumb);
		photoThumb3 = (ImageView) findViewById(IdRes.iv3_thumb);
		photoThumb4 = (ImageView) findViewById(IdRes.iv4_thumb);
		photoThumb5 = (ImageView) findViewById(IdRes.iv5_thumb);
		photoThumb6 = (ImageView) findViewById(IdRes.iv6_thumb);
		photoThumb7 = (ImageView) findViewById(IdRes.iv7_thumb);
		photoThumb8 = (ImageView) findViewById(IdRes.iv8_thumb);
		photoThumb9 = (ImageView) findViewById(IdRes.iv9_thumb);

		photoThumb2.setVisibility(View.GONE);
		photoThumb3.setVisibility(View.GONE);
		photoThumb4.setVisibility(View.GONE);
		photoThumb5.setVisibility(View.GONE);
		photoThumb6.setVisibility(View.GONE);
		photoThumb7.setVisibility(View.GONE);
		photoThumb8.setVisibility(View.GONE);
		photoThumb9.setVisibility(View.GONE);

		closeButton = (Button) findViewById(IdRes.btn_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.menu_fb_select_photo, menu);
		// Returning true makes the refresh and exit items appear in the action bar.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == IdRes.action_refresh) {
			refreshPhotos();
			return true;
		}

		if (id == IdRes.action_exit) {
			finishWithSaveNotice();
			return true;
		}

		if (id == android.R.id.home) {
			finishWithSaveNotice();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		// Reloads the thumbnail every time the screen becomes visible, including on return from
		// the upload screen.
		super.onStart();
		
		refreshPhotos();
	}
}
