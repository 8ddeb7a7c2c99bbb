/*
 * Shows nine photo slots for the case in Addnew_or_Modify.newCaseNo, each a button paired with a
 * thumbnail loaded through PhotoCache. Thumbnails are reloaded on every onStart and from the
 * refresh menu item, so returning from the upload screen shows newly added photos. A slot button
 * opens Upload_Photo_Activity_firebase with the slot index 0–8. The close button, the exit item
 * and the Up arrow all end editing with a completion dialog, a banner and a DataStore clear.
 */
package xyz.obviren.renthouse.rent.edit;

import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;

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
 * Buttons and thumbnails share a numbering: photoButtonN and photoThumbN both belong to slot N-1.
 */
public class SelectPhoto_Activity_firebase extends AppCompatActivity implements View.OnClickListener {
	Button photoButton1;
	Button photoButton2;
	Button photoButton3;
	Button photoButton4;
	Button photoButton5;
	Button photoButton6;
	Button photoButton7;
	Button photoButton8;
	Button photoButton9;
	ImageView photoThumb1;
	ImageView photoThumb2;
	ImageView photoThumb3;
	ImageView photoThumb4;
	ImageView photoThumb5;
	ImageView photoThumb6;
	ImageView photoThumb7;
	ImageView photoThumb8;
	ImageView photoThumb9;
	private String action = "addnew";
	/**
	 * Copied from the shared case number in onCreate; used to build each slot's cache path.
	 */
	private int caseNo = -1;
	private Button closeButton;

	/**
	 * The activity is not finished here; clearing DataStore drops the cached case list after
	 * editing ends.
	 */
	private void completeEditing() {
		AppUtils.showOptionsDialog(this, false, true, getString(StringResources.modify_success_notify));
		AdManager.showBannerFromActivity(this, true, false);
		DataStore.clear();
	}

	private void refreshPhotos() {
		loadThumbnails(true);
	}

	/**
	 * Maps slot index 0–8 to its thumbnail view; isThumb chooses the thumbnail or full-size cache
	 * path.
	 */
	private void loadThumbnails(boolean isThumb) {
		for (int i = 0; i < 9; i++) {
			ImageView iv = null;
			if (i == 0) {
				iv = photoThumb1;
			} else if (i == 1) {
				iv = photoThumb2;
			} else if (i == 2) {
				iv = photoThumb3;
			} else if (i == 3) {
				iv = photoThumb4;
			} else if (i == 4) {
				iv = photoThumb5;
			} else if (i == 5) {
				iv = photoThumb6;
			} else if (i == 6) {
				iv = photoThumb7;
			} else if (i == 7) {
				iv = photoThumb8;
			} else if (i == 8) {
				iv = photoThumb9;
			} else return;
			loadThumbnail(i, iv, isThumb);
		}
	}

	private void loadThumbnail(int idx, ImageView imageView, boolean isThumb) {
		if (imageView == null) return;
		try {
			boolean cached = false;

			// Indexes outside 0–8 hide the view rather than load anything.
			if (idx < 0 || idx >= 9) {
				imageView.setVisibility(View.GONE);
				return;
			}
			String firebaseFileName;
			// The path is keyed by the "rent" category, case number, slot and size; a null or
			// blank path leaves the view as it is.
			firebaseFileName = PhotoCache.getCachePath("rent", caseNo, idx, isThumb);

			if (firebaseFileName == null || firebaseFileName.trim().isEmpty()) {
				return;
			}
			PhotoCache.loadImage(this, firebaseFileName, imageView, cached);
			return;

		} catch (Exception ex) {
			ex.printStackTrace();
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the upload screen for the clicked photo slot,
	 * or finishes editing when the close button was clicked.
	 *
	 * @param view the clicked view
	 */
	@Override
	public void onClick(View view) {
		// Stays -1 only for the close button or an unknown view, both of which return before an
		// upload screen opens.
		int no = -1;

		int imgBtnId = view.getId();
		if (imgBtnId == IdRes.btn1) {
			// Button N maps to index N-1, e.g. btn3 opens the upload screen with idx 2.
			no = 0;
		} else if (imgBtnId == IdRes.btn2) {
			no = 1;
		} else if (imgBtnId == IdRes.btn3) {
			no = 2;
		} else if (imgBtnId == IdRes.btn4) {
			no = 3;
		} else if (imgBtnId == IdRes.btn5) {
			no = 4;
		} else if (imgBtnId == IdRes.btn6) {
			no = 5;
		} else if (imgBtnId == IdRes.btn7) {
			no = 6;
		} else if (imgBtnId == IdRes.btn8) {
			no = 7;
		} else if (imgBtnId == IdRes.btn9) {
			no = 8;
		} else if (imgBtnId ==IdRes.btn_close) {
			completeEditing();
			return;
		} else {
			return;
		}
		Intent intent = new Intent(this, Upload_Photo_Activity_firebase.class);
		// Only the slot index is passed; the action extra is not forwarded.
		intent.putExtra("idx", no);
		startActivity(intent);
	}

	/**
	 * onCreate() runs when the activity is created and it takes the saveInstanceState
	 * as parameter. Inside the onCreate() the user defined layout is called from xml and
	 * each button is defined according to the buttons id in the xml layout.
	 *
	 * @param savedInstanceState Takes the savedInstanceState Bundle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_fb_select_photo);

		//Show the Up button in the action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Without a positive case number there are no slots to show, so the screen closes before
		// reading views.
		if (Addnew_or_Modify.newCaseNo <= 0) {
			finish();
			return;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			action = bundle.getString("action", "addnew");
		}
		caseNo = Addnew_or_Modify.newCaseNo;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// For case 12 in modify mode the title becomes case_no, " 12.", the edit label,
			// ".no=12 uid:" with the user number, then "." and the upload label.
			String title = getString(StringResources.case_no) + " " + caseNo + ".";
			if (action != null && action.equals("modify")) {
				title += getString(StringResources.str_edit) + ".";
			}
			title += "no=" + caseNo;
			title += " uid:" + AuthSession.getUserNo();
			actionBar.setTitle(title + "." + getString(StringResources.title_upload));
		}

		// Each slot button is looked up before it is given this activity as its listener.
		photoButton1 = (Button) findViewById(IdRes.btn1);
		photoButton2 = (Button) findViewById(IdRes.btn2);
		photoButton3 = (Button) findViewById(IdRes.btn3);
		photoButton4 = (Button) findViewById(IdRes.btn4);
		photoButton5 = (Button) findViewById(IdRes.btn5);
		photoButton6 = (Button) findViewById(IdRes.btn6);
		photoButton7 = (Button) findViewById(IdRes.btn7);
		photoButton8 = (Button) findViewById(IdRes.btn8);
		photoButton9 = (Button) findViewById(IdRes.btn9);

		photoButton1.setOnClickListener(this);
		photoButton2.setOnClickListener(this);
		photoButton3.setOnClickListener(this);
		photoButton4.setOnClickListener(this);
		photoButton5.setOnClickListener(this);
		photoButton6.setOnClickListener(this);
		photoButton7.setOnClickListener(this);
		photoButton8.setOnClickListener(this);
		photoButton9.setOnClickListener(this);

		//Set ImageView
		photoThumb1 = (ImageView) findViewById(IdRes.iv1_thumb);
		photoThumb2 = (ImageView) findViewById(IdRes.iv2_thumb);
		photoThumb3 = (ImageView) findViewById(IdRes.iv3_thumb);
		photoThumb4 = (ImageView) findViewById(IdRes.iv4_thumb);
		photoThumb5 = (ImageView) findViewById(IdRes.iv5_thumb);
		photoThumb6 = (ImageView) findViewById(IdRes.iv6_thumb);
		photoThumb7 = (ImageView) findViewById(IdRes.iv7_thumb);
		photoThumb8 = (ImageView) findViewById(IdRes.iv8_thumb);
		photoThumb9 = (ImageView) findViewById(IdRes.iv9_thumb);

		// The close button shares onClick with the slot buttons and is told apart by its id.
		closeButton = (Button) findViewById(IdRes.btn_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.menu_fb_select_photo, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	/**
	 * Handles the action bar items, including the "Up Button".
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == IdRes.action_refresh) {
			refreshPhotos();
			return true;
		}
		if (id == IdRes.action_exit){
			completeEditing();
			return true;
		}
		// Up ends editing the same way as exit instead of returning to the map screen.
		if (id == android.R.id.home) {
			completeEditing();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on first display and on every return from another screen, so a newly uploaded photo
		// appears.
		refreshPhotos();
	}

}
