/*
 * Lets a signed-in user manage their own for-sale listings, shown either as a list fragment or as
 * markers on a Google Map, with a bottom navigation bar to switch between the two.
 * SaleHouseApi.getMySaleHouses fetches the listings and reports back through MessageHandler. A
 * successful HTTP_POST_COMPLETED message stores the parsed list in DataStore and then either draws
 * markers or rebuilds the view. The map arrives asynchronously in onMapReady, which calls
 * refreshMap to load or draw. The methods share state through mode, map, markerMap and the static
 * DataStore items, and markerMap ties each marker to an item index so that tapping its info window
 * opens the detail screen.
 */
package xyz.obviren.renthouse.salehouse.manage;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.MapUtils;
import app.resources.AuthSession;
import app.resources.MarkerLoader;
import app.resources.LocationTracker;

import app.auth.GoogleSignInHelper;

import app.house.SaleHouseApi;

import app.web.JsonParsers;

import data.DataStore;

import houselist.HouseListFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.obviren.renthouse.salehouse.edit.Addnew_or_Modify;
import xyz.obviren.renthouse.salehouse.view.Content_Salehouse;

/**
 * 管理我的售屋資料，清單與地圖模式
 */
public class MainActivity_Map_Manage_sale extends AppCompatActivity implements OnMapReadyCallback,LocationListener {
	private static final int MODE_LIST=0;
	private static final int MODE_MAP=1;
	private static final int GPS_REQUEST_CODE=2457;

	// handler message ids
	private static final int MSG_UI_REFRESHED=7340292;
	/**
	 * Each HTTP_* id is handled in MessageHandler; loadData and onResume pass this activity's
	 * handler so replies are posted here.
	 */
	private static final int HTTP_PROGRESS_SHOW=9437237;
	private static final int HTTP_PROGRESS_HIDE=9437238;
	private static final int HTTP_ERROR=152043537;
	private static final int HTTP_POST_COMPLETED=153092098;

	/**
	 * Also works as a busy flag: loadData refuses to start a request while this bar is shown.
	 */
	private ProgressBar progressBar;
	private BottomNavigationView navigationView;

	/**
	 * Last long-pressed position; a long press on exactly the same coordinates adds no second
	 * marker.
	 */
	private LatLng selectedLatLng;
	/**
	 * Built with the no-argument Handler constructor during activity construction, so it uses that
	 * thread's Looper.
	 */
	private MessageHandler handler=new MessageHandler();
	/**
	 * Maps each Marker to an Integer position in DataStore.getItems(); null means no listing
	 * markers are drawn, which addMarkers requires before drawing.
	 */
	private HashMap markerMap=null; // 地圖marker
	private int mode=MODE_LIST; // 0:(default)list ,1:map.
	private GoogleMap map=null;
	/**
	 * Id of the last accepted bottom navigation item, so reselecting it is ignored; -1 means
	 * nothing has been accepted yet.
	 */
	private int selectedItemId=-1;

	/**
	 * 開啟編輯器.
	 * @param activity
	 * @param action action name, e.g. "addnew"
	 * @param pos position (-1:default)
	 * @param finishCurrent finish current opened activity?
	 */
	private synchronized void openEditor(Activity activity,String action, int pos, boolean finishCurrent){
		// Network and sign-in are checked first, and either failure shows a message without
		// launching the editor.
		if(!AppUtils.isNetworkConnected(activity)){
			AppUtils.showMessage(activity,activity.getString(StringResources.no_internet_connection));
			return;
		}
		if(!AuthSession.signedIn){
			AppUtils.showMessage(activity,activity.getString(StringResources.str_no_login));
			return;
		}
		Intent intent=new Intent();
		intent.setClass(activity,Addnew_or_Modify.class);
		intent.putExtra("action",action);
		// A negative pos adds no extra, so for "addnew" with -1 the editor receives no position.
		if(pos>=0) {
			intent.putExtra("pos", pos);
		}
		// clearMap also nulls markerMap, which lets addMarkers draw again later.
		clearMap();
		activity.startActivity(intent);
		clearFragments();
		hideProgress();
		if(finishCurrent){
			activity.finish();
		}
	}

	/**
	 * open marker's detail
	 * @param marker
	 */
	private void openMarkerDetail(Marker marker) {
		// Only acts in map mode once onMapReady has supplied the map.
		if(mode!=MODE_MAP||map==null) return;
		if(markerMap==null||markerMap.size()<=0){
			Log.e("RentHouse","no hm_map_marker data.");
			return;
		}
		if(markerMap.get(marker)==null){
			AppUtils.showToast(this,false,"can't find this marker...");
			return;
		}
		// The stored value is used as the position into DataStore.getItems() and passed on to
		// openDetail.
		int curId=((Integer)markerMap.get(marker)).intValue();
		if(curId<=-1){
			Log.e("RentHouse","no alist data at "+curId);
			return;
		}
		if(DataStore.getItems()!=null&&DataStore.getItems().get(curId)!=null){
			if(curId > -1) {
				openDetail(curId);
			} else {
				AppUtils.showToast(this, false, "error! map marker id at " + curId);
				Log.e("RentHouse", "no data at jobj pos=" + curId);
			}
		}
	}

	private void refreshMap() {
		// Does nothing until onMapReady sets map. With no cached items it fetches from the server;
		// otherwise it redraws from DataStore.
		if(map==null) return;
		if(DataStore.getItems()==null){
			loadData();
		}else{
			updateView();
		}
	}

	/**
	 * 清除fragment片段
	 */
	private void clearFragments(){
		// Removes every fragment the manager currently holds, one transaction per fragment; any
		// exception is printed and ignored.
		try{
			List<Fragment> fragments=getSupportFragmentManager().getFragments();
			for(Fragment f : fragments){
				getSupportFragmentManager().beginTransaction().remove(f).commit();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 地圖長按事件，新增標記
	 */
	private void setupLongClickListener() {
		// The listener is installed only in map mode with a ready map.
		if(map==null||mode!=MODE_MAP) return;
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {
				// moved stays false for a null position, so both a null position and a repeat of
				// the last spot return without adding a marker.
				double lat=0.0,lng=0.0;
				boolean moved=false;
				if(latLng!=null){
					lat=latLng.latitude;lng=latLng.longitude;
					if(selectedLatLng==null) moved=true;
					else if(lat!=selectedLatLng.latitude||lng!=selectedLatLng.longitude)
						moved=true;
				}
				if(!moved) return;
				LatLng loc=new LatLng(lat,lng);
				// The address text may be null or blank; the toast is skipped then, but the marker
				// is still added with that title.
				String texts= MapUtils.getAddressText(MainActivity_Map_Manage_sale.this,lat,lng);
				if(texts!=null&&!texts.trim().isEmpty()) {
					AppUtils.showShortToast(MainActivity_Map_Manage_sale.this, texts);
				}
				selectedLatLng=loc;
				MarkerOptions options=new MarkerOptions().position(selectedLatLng)
						.title(texts);
				map.addMarker(options);
			}
		});
	}

	/**
	 * 初始化com.google.android.gms.maps.SupportMapFragment，地圖片段
	 */
	private void initMapFragment() {
		// Shows the layout's map fragment and requests the map; onMapReady receives it later.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(IdRes.fragment_map);
		if(mapFragment==null) {
			AppUtils.showShortToast(this, "error, map fragment is miss.");
			Log.e("RentHouse","error, map fragment is miss.");
			return;
		}
		getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
		mapFragment.getMapAsync(this);
	}

	private void showProgress(){
		if(progressBar!=null){
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void updateView(){
		// In list mode, each call hides the map and puts a new HouseListFragment into flContent.
		// In map mode the frame is hidden and markers are drawn, or the camera is fitted to the
		// existing ones.
		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(IdRes.fragment_map);
		// The rest of the method still runs with map possibly null; onMapReady later calls
		// refreshMap to finish the drawing.
		if(map==null){ // just for sure
			initMapFragment();
		}
		FrameLayout flayout = findViewById(IdRes.flContent);
		if (mode==MODE_LIST) { // list
			try{
				Class<?> fragmentClass = HouseListFragment.class;
				Fragment fragment;
				if (mapFrag != null) { // 隱藏地圖
					getSupportFragmentManager().beginTransaction().hide(mapFrag).commit();
				}
				// newInstance needs a public no-argument constructor; a reflection failure is only
				// logged, and the frame is still made visible.
				fragment = (Fragment) fragmentClass.newInstance();
				getSupportFragmentManager().beginTransaction().replace( IdRes.flContent, fragment).commit();
			}catch(Exception ex){
				ex.printStackTrace();
				Log.e("RentHouse","error: "+ex.getLocalizedMessage());
			}
			flayout.setVisibility(View.VISIBLE);
		} else { // 地圖模式
			flayout.setVisibility(View.GONE);
			if(mapFrag!=null)
				getSupportFragmentManager().beginTransaction().show(mapFrag).commit();
			// Without data nothing is drawn; items arrive later through HTTP_POST_COMPLETED.
			if(DataStore.getItems()==null) return;
			// Markers are created only once; after that, only the camera is refitted to the
			// existing markers.
			if(markerMap==null) addMarkers();
			else MapUtils.fitMarkerBounds(map,markerMap,true);
			setupLongClickListener();
		}
	}

	/**
	 * 增加地圖標記
	 */
	private void addMarkers(){
		// Needs a map and no existing markerMap; clearMap then removes any leftover overlays, such
		// as long-press markers.
		if(map==null||markerMap!=null) return;
		clearMap();
		// A null result leaves markerMap null, so a later call tries again.
		if((markerMap= MarkerLoader.addMarkers(this,map,DataStore.getItems(),true))==null){
			AppUtils.showToast(this,true,"no item.");
			return;
		}
		// 當標記的資訊視窗被按下，開啟明細
		if(mode==MODE_MAP) {
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					openMarkerDetail(marker);
				}
			});
		}
	}

	private void hideProgress(){
		if(progressBar!=null)
			progressBar.setVisibility(View.GONE);
	}

	/**
	 * map.clear removes every overlay, including long-press markers. Nulling markerMap is what
	 * allows addMarkers to run again.
	 */
	private void clearMap(){
		if(map!=null)
			map.clear();
		if(markerMap!=null){
			markerMap.clear();
			markerMap=null;
		}
	}

	/**
	 * 載入資料
	 * @return false:無網路、執行中或失敗.
	 */
	private boolean loadData(){
		// Returns true only when a request was started; the result arrives later as a handler
		// message.
		if(!AppUtils.isNetworkConnected(this)){
			AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
			return false;
		}
		// A visible progress bar means a request is in flight, which prevents duplicate fetches.
		if(progressBar!=null && progressBar.isShown())
			return false;
		showProgress();
		// The signed-in user's number selects whose listings are fetched.
		if(!SaleHouseApi.getMySaleHouses(this, handler, AuthSession.getUserNo())){
			hideProgress();
			AppUtils.showMessage(this,"error at get data.");
			return false;
		}
		return true;
	}

	/**
	 * 查詢明細，開啟View
	 * @param pos
	 */
	void openDetail(int pos) {
		if (DataStore.getItems() == null) return;
		Intent intent = new Intent();
		intent.setClass(this, Content_Salehouse.class);
		// "my" together with the list position tells the detail screen which item to show.
		intent.putExtra("type", "my");
		intent.putExtra("pos", pos);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_main_manage);
		progressBar = findViewById(IdRes.progressBar1);
		// Without network or sign-in, onCreate shows a dialog and returns before the toolbar,
		// navigation, DataStore.init and updateView run.
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showOptionsDialog(this, false, true,
					getString(StringResources.no_internet_connection));
			return;
		}
		if(!AuthSession.signedIn||FirebaseAuth.getInstance()==null||FirebaseAuth.getInstance().getCurrentUser()==null){
			AppUtils.showOptionsDialog(this, false, true,
					getString(StringResources.str_no_login));
			return;
		}
		Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			if(AuthSession.signedIn)
				actionBar.setTitle(getString(StringResources.str_my_manage)+", uid:"+AuthSession.getUserNo());
		}
		navigationView = (BottomNavigationView) findViewById(IdRes.navigation);
		if (navigationView != null) {
			// mode is MODE_LIST at creation. The listener is attached after this selection, so the
			// selection does not trigger it and selectedItemId stays -1.
			if(mode==MODE_LIST){
				navigationView.setSelectedItemId(IdRes.navigation_list);
			} else if(mode==MODE_MAP){
				navigationView.setSelectedItemId(IdRes.navigation_map);
			}
			navigationView.setOnNavigationItemSelectedListener(navigationListener);
		}
		// DataStore
		DataStore.init(this);
		updateView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.menu_main_manage, menu);
		return true;
	}

	/** 位置改變時，會觸發此事件 */
	@Override
	public void onLocationChanged(Location loc) {
		if(loc==null) return;
		// The counter is static in LocationTracker. If it starts at zero, the third fix shows a
		// toast and moves the camera, and later fixes don't.
		LocationTracker.lastLocation=loc;
		if(LocationTracker.retryCount ==2) {
			AppUtils.showToast(this,false,getString(StringResources.onLocationChanged)+"("+LocationTracker.retryCount+")" );
			if (map != null) {
				double lat = loc.getLatitude(), lng = loc.getLongitude();
				MapUtils.moveCamera(map,lat,lng, LocationTracker.zoomLevel,false);
			}
		}
		LocationTracker.retryCount++;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if(googleMap==null){
			Log.e("RentHouse","error! map==null.");
			AppUtils.showShortToast(this,"error! map==null.");
			return;
		}
		map = googleMap;
		// Once the map is configured, refreshMap either loads the data or draws it.
		LocationTracker.setupMap(this, map, false, true, false, true);
		refreshMap();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == IdRes.menu_add) {
			// Opens the editor for a new listing and finishes this activity.
			openEditor(this,"addnew",-1,true);
		} else if (id == android.R.id.home ||id == IdRes.menu_exit) {
			// Up and exit both clear the cached items and stop location updates before finishing.
			DataStore.clear();
			LocationTracker.stopUpdates(this);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocationTracker.stopUpdates(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case GPS_REQUEST_CODE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// recreate restarts the activity, so onCreate and onResume run again now that
					// permission is granted.
					recreate(); // 重查一次定位資料
				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					AppUtils.showShortToast(this, "Error! GPS Permission was denied!");
				}
			}
		}
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the location updates that onPause stopped; map may still be null at this point.
		LocationTracker.refreshLocation(this, this, map, -1);
		invalidateOptionsMenu(); // 重建選單
		GoogleSignInHelper.keepAlive(this, handler);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start map is null, so loading is left to onMapReady. Later starts reload
		// only when nothing is cached.
		if(map!=null){
			if(DataStore.getItems()==null)
				loadData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
			= new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			// Returning false for the same item ignores the reselection.
			if (item.getItemId()==selectedItemId) return false;

			if (item.getItemId() == IdRes.navigation_list) {
					mode=MODE_LIST;
					updateView();
			} else if (item.getItemId() == IdRes.navigation_map) {
					// Map mode is refused when there are no items; returning false leaves the
					// current item selected.
					if(DataStore.getItems()==null||DataStore.getItems().size()<=0){
						AppUtils.showMessage(MainActivity_Map_Manage_sale.this,
								getString(StringResources.no_any_my_data));
						return false;
					}
					mode=MODE_MAP;
					updateView();
			} else {
					return false;
			}
			// Recorded only after a switch is accepted.
			selectedItemId=item.getItemId();
			return true;
		}
	};

	private class MessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped, so no dialogs
			// appear on a closing screen.
			if(MainActivity_Map_Manage_sale.this==null||MainActivity_Map_Manage_sale.this.isFinishing()){
				Log.e("RentHouse","bypass because this activity was finished.");
				return;
			}
			switch(msg.what){
				case HTTP_PROGRESS_SHOW:
					showProgress();
					break;
				case HTTP_PROGRESS_HIDE:
					hideProgress();
					break;
				case HTTP_ERROR:
					hideProgress();
					// obj carries the error text; when it is null, the progress bar is simply
					// hidden.
					Object objErr=msg.obj;
					if(objErr==null){
						break;
					}
					AppUtils.showMessage(MainActivity_Map_Manage_sale.this,(String)objErr);
					break;
				case HTTP_POST_COMPLETED: {
					hideProgress();
					Object objOut = msg.obj;
					if (objOut == null) break;
					String output = (String) objOut;
					if (output == null || output.isEmpty()) break;
					// A success response is a JSON object whose "result" is the string "true" and
					// whose "data" is a string holding a JSON list, e.g.
					// {"result":"true","data":"[...]"}.
					HashMap hmData = JsonParsers.parseMap(output);
					if (hmData != null) {
						if (hmData.get("result") != null && ((String) hmData.get("result")).equals("true")
								&& hmData.get("data") != null) {
							ArrayList aData =JsonParsers.parseList((String) hmData.get("data"));
							if (aData != null) {
								// Old markers and cached items are replaced. In map mode
								// addMarkers can draw directly because clearMap has just nulled
								// markerMap.
								clearMap();
								DataStore.clear();
								DataStore.setItems(aData);
								if (mode == MODE_MAP) { // map
									addMarkers();
								} else {
									updateView();
								}
								break;
							}
						}
						// Reached when the result is not "true" or the data is unparsable. A msg
						// containing "no data" shows the localized empty message, any other msg is
						// shown as is, and a missing msg shows "unknown error!".
						if (hmData.get("msg") != null && ((String) hmData.get("msg")).contains("no data")) {
							AppUtils.showMessage(MainActivity_Map_Manage_sale.this,
									getString(StringResources.no_any_my_data));
							break;
						}
						if (hmData.get("msg")!=null)
							AppUtils.showMessage(MainActivity_Map_Manage_sale.this,(String)hmData.get("msg"));
						else
							AppUtils.showMessage(MainActivity_Map_Manage_sale.this,"unknown error!");
					}
					break;
				}
				case MSG_UI_REFRESHED:
					// Acts only in map mode. arg1 == 1 clears the markers so that refreshMap
					// redraws them, or reloads them when nothing is cached.
					if (mode == MODE_MAP) {
						if(msg.arg1==1) clearMap();
						refreshMap();
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

}
