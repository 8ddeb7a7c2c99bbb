/*
 * Shows rent requests either as a list fragment or as markers on a Google map, switched by a
 * bottom navigation bar. Data is requested through RentRequests.getAllData for one point, either
 * the last GPS fix or a long-pressed map position, and the result arrives as Messages on
 * MessageHandler, which parses the JSON, stores the list in RentDataStore and calls switchView.
 * Map work waits until onMapReady sets map, which then calls refreshContent. The progress bar's
 * visibility acts as the busy flag for fetchData and both query dialogs, and the static viewMode
 * outlives recreate() and new instances.
 */
package xyz.obviren.renthouse.userrequest.view;

import app.resources.LocationTracker;
import xyz.obviren.renthouse.R;
import app.resources.AppUtils;
import app.resources.MapUtils;
import app.resources.AuthSession;
import app.resources.MarkerLoader;

import app.auth.GoogleSignInHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import data.RentDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listing.RequestListFragment;

import app.house.RentRequests;

import ads.AdManager;

import app.web.JsonParsers;

import xyz.obviren.renthouse.userrequest.edit.Addnew_or_Modify;

public class MainActivity_Map_userrequest extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

	/**
	 * Static, so the chosen mode survives recreate(); onCreate reads it to preselect the matching
	 * navigation item.
	 */
	public static int viewMode = 0;// 1=map mode, 0=list mode.
	/**
	 * Sent to RentRequests.getAllData as the item count and shown in the toolbar title.
	 */
	private static int pageSize = 100;// dataLoaderNumber



	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the Looper of the thread that builds the activity.
	 */
	private MessageHandler handler=new MessageHandler();
	private BottomNavigationView navigationView;
	private ProgressBar progressBar;
	private Button selectButton, localButton;


	/**
	 * Maps each Marker to its int index in RentDataStore's list, which openMarkerDetail reads
	 * back. null means markers are not built yet, which loadMarkers and switchView test for.
	 */
	private HashMap markers = null;
	private GoogleMap map = null;

	/**
	 * Point of the last query or long-press; onStart and refreshContent pass it to fetchData,
	 * where null falls back to the GPS fix.
	 */
	private LatLng selectedLatLng;
	private int selectedItemId = -1;

	/**
	 * selectedItemId stops a second tap on the current item from rebuilding the view. onCreate
	 * preselects before attaching this listener, so selectedItemId is still -1 and the first tap
	 * on the preselected item still runs switchView.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			if (item.getItemId() == selectedItemId) {
				return false;
			}
			selectedItemId = item.getItemId();

			int i_id = item.getItemId();
			if (i_id == R.id.navigation_list) {
				viewMode = 0;
				switchView();
				return true;
			} else if (i_id == R.id.navigation_map) {
				viewMode = 1;
				switchView();
				return true;
			}
			return false;
		}
	};
	/**
	 * Hiding the bar clears the busy flag that fetchData and the dialogs check, so it must run on
	 * every path that ends a request.
	 */
	private void hideProgressBar(){
		if(progressBar!=null) {
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * map.clear() also removes the long-press marker; setting markers to null lets loadMarkers
	 * rebuild them.
	 */
	private void clearMarkers(){
		if(map!=null) map.clear();
		if(markers!=null){
			markers.clear();
			markers=null;
		}
	}

	/**
	 * Returns true only when a request was started; the data itself arrives later through handler.
	 * The progress bar is shown before the request, so a second call made while it is pending is
	 * turned away by the first check.
	 */
	private synchronized boolean fetchData(LatLng latlng) {//get data from data provider.

		if(progressBar!=null && progressBar.isShown()){
			Log.d("RentHouse", "bypass! busy... do_data_update()..");
			return false;
		}
		if(!AppUtils.isNetworkConnected(this)){
			AppUtils.showMessage(this, getString(R.string.no_internet_connection));
			return false;
		}

		LatLng queryLatLng=null;
		if(latlng!=null){
			queryLatLng=latlng;
		}else{
			// With no given point and no GPS fix there is nothing to query, so the user is told to
			// long-press a place.
			if(LocationTracker.lastLocation==null) {
				AppUtils.showMessage(this, getString(R.string.gps_not_enable) + getString(R.string.longpress_to_select_a_place));
				return false;
			}else{
				queryLatLng=new LatLng(LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude());
				// Keeps the GPS point so a later refetch from onStart or refreshContent uses the
				// same place.
				selectedLatLng=queryLatLng;
			}
		}

		showProgressBar();

		// If the request cannot start, the bar is hidden again; otherwise every later fetchData
		// would be rejected as busy.
		if(!RentRequests.getAllData(this, handler, queryLatLng, pageSize)){
			hideProgressBar();
			AppUtils.showMessage(this, "error at get data.");
			return false;
		}
		return true;
	}







	@Override
	public void onLocationChanged(Location location) {
		updateLocation(location);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Only records the fix in LocationTracker.lastLocation and counts it; no data is fetched here.
	 * The unchanged-position skip applies only once a list is loaded, so before that every fix,
	 * including repeats, is stored and toasted.
	 */
	private synchronized void updateLocation(Location location) {

		if (location == null) return;
		if (LocationTracker.lastLocation != null && RentDataStore.getList() !=null) {//當第一次起來後,位置沒變就跳出函式.
			if ((LocationTracker.lastLocation.getLatitude() == location.getLatitude()) &&
					(LocationTracker.lastLocation.getLongitude() == location.getLongitude())) {
				return;
			}
		}
		AppUtils.showToast(this, false, getString(R.string.onLocationChanged) + "(" + LocationTracker.retryCount + ")");

		LocationTracker.lastLocation = location;

		// The count appears in the next toast, e.g. "(0)" for the first fix, then "(1)".
		LocationTracker.retryCount++;


	}//

	/**
	 * Requires network and a signed-in session. pos is added only when it is 0 or more, so
	 * "addnew" with -1 sends none. After starting the editor it removes the fragments, stops
	 * location updates and hides the bar; with finishThisActivity true this activity also closes.
	 */
	private synchronized void openEditor(Activity activity, String actionType, int pos, boolean finishThisActivity) {
		if (!AppUtils.isNetworkConnected(activity)) {
			AppUtils.showMessage(activity, activity.getString(R.string.no_internet_connection));
			return;
		}
		if (!AuthSession.signedIn) {
			AppUtils.showMessage(activity, activity.getString(R.string.str_no_login));
			return;
		}
		Intent intnt = new Intent();
		intnt.setClass(activity, Addnew_or_Modify.class);
		intnt.putExtra("action", actionType);
		if (pos >= 0) intnt.putExtra("pos", pos);
		activity.startActivity(intnt);
		removeFragments();
		LocationTracker.stopUpdates(this);
		hideProgressBar();
		if (finishThisActivity) activity.finish();
	}


	/**
	 * Works only in map mode with markers loaded. The marker's stored index is sent as "pos" to
	 * Content_Renthouse_request, which relies on it pointing into RentDataStore's list.
	 */
	private void openMarkerDetail(Marker mk) {// show annotation detail.
		if (viewMode != 1) return;
		if(map==null) return;
		if(markers==null){
			Log.e("RentHouse", "no hm_map_marker data.");
			return;
		}
		if (markers.size() <= 0) {
			Log.e("RentHouse", "no hm_map_marker data.");
			return;
		}
		// A marker missing from markers, such as the one added on long-press, ends here with a
		// toast.
		if(mk==null || markers.get(mk)==null){
			AppUtils.showToast(this, false, "can't find this marker...");
			return;
		}

		int hm_id = (int) markers.get(mk);


		if (hm_id <= -1) {
			Log.e("RentHouse", "no alist at " + hm_id);
			return;
		}

		if (RentDataStore.getList() == null || RentDataStore.getList().get(hm_id)==null) {
			Log.e("RentHouse", "no data at " + hm_id);
			return;
		}
		int jobj_pos = hm_id;
		if (jobj_pos <= -1) {
			AppUtils.showToast(this, false, "error! map marker id at " + hm_id);
			Log.e("RentHouse", "no data at jobj pos=" + jobj_pos);
			return;
		}


		Intent it = new Intent();
		it.setClass(this, Content_Renthouse_request.class);
		it.putExtra("pos", jobj_pos);
		startActivity(it);

	}

	/**
	 * Needs map. When no list is stored it starts a fetch and returns false; the view is then
	 * rebuilt by MessageHandler once data arrives. Otherwise it rebuilds the view at once.
	 */
	private boolean refreshContent(){
		if(map==null) return false;
		setMapListeners();

		if (RentDataStore.getList() == null) {
			fetchData(selectedLatLng);
			return false;
		}
		switchView();

		return true;
	}


	/**
	 * Each fragment is removed in its own transaction; any failure is only printed.
	 */
	private void removeFragments() {
		try {
			// remove all fragment
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragmentList) {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only this request code is handled; on grant the activity is recreated so map and
		// location setup run again with the permission.
		if (requestCode == 2457) {
			if (permissions.length >= 1) {
				if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {

					this.recreate();
					return;

				} else if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_DENIED) {
					AppUtils.showMessage(this, "GPS Permission was denied!");
				}
			}
		}
	}

	/**
	 * Called from both refreshContent and switchView; each call replaces the listeners set before.
	 */
	private void setMapListeners(){
		if(map==null) return;

		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				// The returned boolean goes back to the map, where false lets the default
				// my-location behaviour run.
				return LocationTracker.showMyLocation(MainActivity_Map_userrequest.this, map);
			}
		});//end GoogleMap.OnMyLocationButtonClickListener

		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {

				Log.d("RentHouse", "Map clicked");
				if(latLng==null) return;
				double lat=latLng.latitude;
				double lon=latLng.longitude;
				// A long-press on the current point is ignored, so repeats add no extra marker or
				// dialog.
				if(selectedLatLng!=null && lat==selectedLatLng.latitude && lon==selectedLatLng.longitude) return;

				LatLng newLatlng = new LatLng(lat, lon);

				String addrWords = MapUtils.getAddressText(MainActivity_Map_userrequest.this, lat, lon);
				if (addrWords != null && !addrWords.trim().isEmpty()) {
					AppUtils.showShortToast(MainActivity_Map_userrequest.this, addrWords);
				}
				selectedLatLng=newLatlng;

				MarkerOptions opt = new MarkerOptions().position(selectedLatLng).title(addrWords);
				// This marker is not put into markers, so it has no data index.
				map.addMarker(opt);

				showPlaceQueryDialog(newLatlng, addrWords);//ask user to query this position or not?

			}
		});//end GoogleMap.OnMapLongClickListener



	}
	/**
	 * Does nothing once map is set; getMapAsync later calls onMapReady on this activity.
	 */
	private void initMapFragment(){
		if(map!=null) return;
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
		if (mapFragment == null) {
			AppUtils.showShortToast(this, "error, map fragment is miss.");
			Log.e("RentHouse", "error, map fragment is miss.");
			return;
		}

		getSupportFragmentManager().beginTransaction().show(mapFragment).commit();//set to visible.
		mapFragment.getMapAsync(this);
	}

	/**
	 * Asks whether to query around the last GPS fix. With no fix, or a fix at exactly 0,0, the
	 * activity is recreated instead so location setup runs again.
	 */
	private void showQueryDialog(){
		if(progressBar!=null&&progressBar.isShown()) return;

		if(map==null) return;

		if (LocationTracker.lastLocation == null || (LocationTracker.lastLocation.getLatitude() == 0 && LocationTracker.lastLocation.getLongitude() == 0)) {

			this.recreate();
			return;
		}

		String addrTxt = MapUtils.getAddressText(MainActivity_Map_userrequest.this, LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_query_local));
		builder.setMessage(addrTxt);

		builder.setPositiveButton(getString(R.string.str_query), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Store and markers are emptied before the fetch so the new result replaces the
				// old one; they stay empty if fetchData then refuses.
				RentDataStore.clear();
				clearMarkers();

				if(LocationTracker.lastLocation==null) return;
				selectedLatLng=new LatLng(LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude());
				fetchData(selectedLatLng);
			}
		});
		builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();



	}
	/**
	 * Same flow as showQueryDialog but for a long-pressed point; a null or 0,0 point is dropped
	 * silently.
	 */
	private void showPlaceQueryDialog(LatLng latlng, String addrTxt){
		if(progressBar!=null&&progressBar.isShown()) return;

		if(map==null) return;

		if (latlng==null || (latlng.latitude == 0 && latlng.longitude == 0)) {

			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_query_local)+":");
		builder.setMessage(addrTxt);

		builder.setPositiveButton(getString(R.string.str_query), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				RentDataStore.clear();
				clearMarkers();

				if(latlng==null) return;
				selectedLatLng=latlng;
				fetchData(selectedLatLng);
			}
		});
		builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();



	}


	/**
	 * Order matters: layout and views first, then RentDataStore.init before switchView reads the
	 * list, then the map request, whose callback fills the map later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//這幾行，告訴 Android 要將你的 app 延伸到全螢幕（包含狀態列與導覽列區域），並讓系統介面（狀態列、導覽列）變透明
		// 讓你的 app 畫面延伸進系統列空間（全螢幕）
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// 將狀態列設成透明
		getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
		// 將底部的導覽列也設成透明
		getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
		setContentView(R.layout.app_bar_main_userrequest);
		// 取得你設了 @id/app_layout 的 AppBarLayout
		AppBarLayout appBarLayout = findViewById(R.id.app_layout);
		if (appBarLayout != null) {
			// 將狀態列高度加到 AppBar 上方的 padding
			ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
				int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
				v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), v.getPaddingBottom());
				return insets;
			});
		}


		progressBar = findViewById(R.id.progressBar1);

		navigationView = (BottomNavigationView) findViewById(R.id.navigation);
		if (navigationView != null) {
			if (viewMode == 0) navigationView.setSelectedItemId(R.id.navigation_list);
			else if (viewMode == 1) navigationView.setSelectedItemId(R.id.navigation_map);
			navigationView.setOnNavigationItemSelectedListener(navListener);
		}
		selectButton = (Button) findViewById(R.id.btn_select);
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.showShortToast(MainActivity_Map_userrequest.this, getString(R.string.str_longpress_map));
				// In list mode selecting the map item makes navListener switch the view; in map
				// mode the switch is done directly.
				if (viewMode == 0) {
					navigationView.setSelectedItemId(R.id.navigation_map);
				} else {
					viewMode = 1;
					switchView();//switch to map page.
				}
			}
		});

		localButton = (Button) findViewById(R.id.btn_local);
		localButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showQueryDialog();//ask user to update data on user's gps position.


			}
		});


		RentDataStore.init(this);


		initMapFragment();//get mapFragment.
		// Runs before the map is ready, so in map mode no markers are built here; onMapReady then
		// calls refreshContent, which does it.
		switchView();
		if(!AuthSession.signedIn){
			// handler receives the messages sent during sign-in.
			GoogleSignInHelper.autoLogin(this, handler);
		}
		AdManager.showBannerInLayout(this, findViewById(R.id.ad_view_container), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_renthouse_maplist, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i_id = item.getItemId();
		if (i_id == R.id.menu_add) {
			// Opens the editor with no position and finishes this activity.
			openEditor(this, "addnew", -1, true);//go to new input page.
		}else if (i_id == R.id.menu_exit) {
			finish();
		}

		// super is called even after an item was handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if(googleMap==null){
			Log.e("RentHouse", "error! map==null.");
			AppUtils.showShortToast(this, "error! map==null.");
			return;
		}
		// Stored first because refreshContent and every map helper return early while map is null.
		map=googleMap;

		LocationTracker.setupMap(this, googleMap, false, true, false, true);

		refreshContent();


	}


	private void showProgressBar(){
		if(progressBar!=null) {
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Needs both the map fragment and flContent. List mode hides the map and puts a new
	 * RequestListFragment in flContent; map mode hides flContent, shows the map, and builds markers once
	 * or fits the camera to the existing ones.
	 */
	private void switchView() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
		// locate FrameLayout to show list view.
		if (mapFragment != null) {

			FrameLayout contentLayout = (FrameLayout) findViewById(R.id.flContent);
			if (contentLayout != null) {
				if (viewMode == 0) {//list mode.

					try {
						getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();
						// A fresh RequestListFragment replaces whatever flContent held each time
						// list mode is shown.
						Fragment fragment = RequestListFragment.class.newInstance();
						getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("RentHouse", "error: "+e.getLocalizedMessage());
					}

					contentLayout.setVisibility(View.VISIBLE);

				} else {//map mode.
					try {
						contentLayout.setVisibility(View.GONE);
						getSupportFragmentManager().beginTransaction().show(mapFragment).commit();//set to Visible.

						if (RentDataStore.getList() != null) {
							if (markers == null) loadMarkers();//add mark
							else {

								// Markers already exist, so only the camera is fitted to them
								// instead of rebuilding.
								MapUtils.fitMarkerBounds(map, markers, true);

							}
							setMapListeners();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}//end func switchView().

	/**
	 * Sets the toolbar as action bar and builds the title from user_post, the user number when
	 * signed in, and pageSize; not signed in, it ends in " num:100.".
	 */
	private void updateTitle() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			String newTitle=getString(R.string.user_post)+" ";
			if(AuthSession.signedIn){
				newTitle += "uid:"+AuthSession.getUserNo();
			}
			newTitle +=" num:"+pageSize+".";
			actionBar.setTitle(newTitle);

		}
		this.invalidateOptionsMenu();

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Started on each resume and stopped in onPause, so updates run only while the activity is
		// in front.
		LocationTracker.refreshLocation(this, this, null, -1);
		GoogleSignInHelper.keepAlive(this, handler);
		updateTitle();


	}

	@Override
	protected void onStart() {
		super.onStart();
		// On first start selectedLatLng is null, so fetchData queries around the GPS fix.
		if (RentDataStore.getList() == null) {
			//get data from data provider.
			fetchData(selectedLatLng);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocationTracker.stopUpdates(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Dispatches on msg.what: two cases show or hide the bar, one reloads map content, one reports
	 * an error String in obj, and one handles downloaded JSON text.
	 */
	private class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			Activity thisActivity = MainActivity_Map_userrequest.this;
			// Messages may arrive after the activity is closing, so they are dropped then.
			if (thisActivity == null || thisActivity.isFinishing()) {//The activity is onDestroy().
				Log.e("RentHouse", "bypass because this activity was finished.");
				return;
			}
			switch (msg.what) {
				case 9437237:// show progress bar.

					showProgressBar();

					break;
				case 9437238:
					//dismiss pg bar.

					hideProgressBar();
					break;
				case 7340292:// reload map content.

					if (viewMode == 1) {
						// arg1 equal to 1 forces markers to be rebuilt rather than reused.
						if(msg.arg1==1){
							clearMarkers();
						}
						refreshContent();
					}
					break;
				case 152043537: {// request error.

					hideProgressBar();
					if(msg.obj!=null){
						String error=(String) msg.obj;
						AppUtils.showMessage(MainActivity_Map_userrequest.this, error);
					}

					break;
				}
				case 153092097: {// data downloaded.

					hideProgressBar();
					if(msg.obj!=null){

						String resultTxt=(String) msg.obj;

						if(resultTxt==null || resultTxt.isEmpty()){
							AppUtils.showMessage(MainActivity_Map_userrequest.this, "unknown error!");
							break;
						}
						// Expects a JSON object whose "result" is the string "true" and whose
						// "data" is a string holding a JSON array.
						HashMap jMap=JsonParsers.parseMap(resultTxt);

						if(jMap==null) {
							AppUtils.showMessage(MainActivity_Map_userrequest.this, "unknown error!");
							break;
						}
						if(jMap.get("result")!=null && ((String)jMap.get("result")).equals("true") && jMap.get("data")!=null) {
							//convert json to JSON array.
							ArrayList data = JsonParsers.parseList((String)jMap.get("data"));

							if (data != null) {//now, map the data.
								// The parsed list becomes the shared data that the list fragment,
								// markers and openMarkerDetail index into.
								RentDataStore.setList(data);
								switchView();
								return;
							}
						}
						// Without usable data, "msg" picks the text: containing "no data" shows
						// no_any_data, anything else no_any_my_data, each followed by the message.
						if(jMap.get("msg")!=null) {
							if(((String) jMap.get("msg")).contains("no data")){
								AppUtils.showMessage(MainActivity_Map_userrequest.this, MainActivity_Map_userrequest.this.getString(R.string.no_any_data) + "\n" + (String) jMap.get("msg"));
							}else {
								AppUtils.showMessage(MainActivity_Map_userrequest.this, MainActivity_Map_userrequest.this.getString(R.string.no_any_my_data) + "\n" + (String) jMap.get("msg"));
							}
							break;
						}
						AppUtils.showMessage(MainActivity_Map_userrequest.this, "unknown error!");


					}

					break;
				}
				default:
					super.handleMessage(msg);
					break;
			}//end switch
		}
	}//end class MessageHandler


	/**
	 * Builds markers only in map mode, with a map and none built yet. MarkerLoader returns the
	 * marker-to-index map or null; the info-window listener is attached only when markers exist.
	 */
	private void loadMarkers() {
		if (viewMode != 1) return;
		if(map==null) return;
		if (markers != null) {// already loaded.
			Log.d("RentHouse","bypass!　hm_map_marker != null.");
			return;
		}
		clearMarkers();//before load new items.

		markers = MarkerLoader.addMarkers(this, map, RentDataStore.getList(), false);//set map markers.
		if (markers == null) {
			AppUtils.showToast(this, false, "no item.");
		}else {
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					openMarkerDetail(marker);
				}
			});//end GoogleMap.OnInfoWindowClickListener
		}

	}




}
