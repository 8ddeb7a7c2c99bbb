/*
 * Lets the user pick a location on a map for the case whose number is read from
 * Addnew_or_Modify.newCaseNo, then uploads the point, its address and an address map through
 * RentHouseApi. onCreate checks the network, sign-in and case number, reads the "action" extra,
 * wires the save button, requests the map asynchronously and, in modify mode, prefills a saved
 * point from DataStore. When the map is ready, setupMap draws or centers and installs a long-press
 * listener that reverse-geocodes the pressed point into latLng, address and gpsInfo, the three
 * fields uploadRecord sends. The upload result comes back as a message to MapSelectHandler, which
 * on success offers to continue to the photo screen.
 */
package xyz.obviren.renthouse.rent.edit;

import app.resources.AppUtils;
import app.resources.AuthSession;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.LocationTracker;
import app.resources.MapUtils;
import app.resources.MenuRes;
import app.resources.StringResources;

import app.auth.GoogleSignInHelper;
import app.house.RentHouseApi;
import app.web.JsonParsers;

import data.DataStore;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

/**
 * Screen where the user long-presses the map to pick the GPS position of the case in
 * Addnew_or_Modify.newCaseNo, saves it, then moves on to photo selection. It also receives
 * location fixes as a LocationListener.
 */
public class MapSelect extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
	/**
	 * "modify" switches on prefilling, the title prefix and marker focusing; any other value,
	 * including the default "addnew", takes the plain new-case path, and it is forwarded to the
	 * photo screen.
	 */
	private String action = "addnew";
	/**
	 * Stays -1 until onCreate copies the shared case number; uploadRecord refuses values <= -1 and
	 * showAddImageDialog refuses values <= 0.
	 */
	private int caseNo = -1;
	/**
	 * Address map returned by MapUtils.getAddressMap for the chosen point; an upload is refused
	 * while it is null.
	 */
	private HashMap gpsInfo;

	private SupportMapFragment mapFragment;
	private GoogleMap map = null;
	private final MapSelectHandler mHandler = new MapSelectHandler();
	/**
	 * Chosen point, set by a long press or by fillSavedLocation; onStart uses it to redraw the
	 * marker after onStop cleared the map.
	 */
	private LatLng latLng;
	private Button nextButton;
	private String address;
	private ProgressDialog progressDialog;
	/**
	 * Null means no point has been drawn yet; while null, location fixes still move the camera and
	 * setupMap may draw the saved point.
	 */
	private Marker marker = null;
	/**
	 * Replaced in onStart by the stored preference, which defaults to 15.
	 */
	private int zoomLevel = 16;

	private void showMapHint() {
		AppUtils.showMessage(this, getString(StringResources.click_map_hint));
	}

	private void updateTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			String title = "";
			if (action != null && action.equals("modify")) {
				title += getString(StringResources.data_modify);
			}
			title += getString(StringResources.case_no) + caseNo;
			title += getString(StringResources.str_set_gps);
			title += ".uid:" + AuthSession.getUserNo();
			actionBar.setTitle(title);
		}
		invalidateOptionsMenu();
	}

	/**
	 * Dismisses and then nulls the field so a second call does nothing; shares the object lock
	 * with showProgressDialog and uploadRecord.
	 */
	private synchronized void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Each check returns before the button is disabled, so a refused upload leaves the screen
	 * usable; only after every check passes is the request started.
	 */
	private synchronized void uploadRecord() {
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showMessage(this, getString(StringResources.no_internet_connection));
			return;
		}

		if (!AuthSession.signedIn || FirebaseAuth.getInstance().getCurrentUser()==null) {
			AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
			return;
		}

		if (map == null) {
			return;
		}

		if (latLng == null) {
			AppUtils.showMessage(this, getString(StringResources.no_select_a_gps_location));
			return;
		}

		if (caseNo <= -1) {
			return;
		}

		if (gpsInfo==null){
			AppUtils.showMessage(this, getString(StringResources.no_select_a_gps_location));
			return;
		}

		// Disabling blocks a second upload while one is pending; the handler's save-result case or
		// the false-return branch below re-enables it.
		nextButton.setEnabled(false);
		showProgressDialog();

		// The result arrives in mHandler
		if(! RentHouseApi.setRentHouseGps(this,mHandler, AuthSession.getUserNo(), caseNo, latLng, address, gpsInfo)) {
			// A false return means no request was started, so no result message will arrive and
			// the dialog is closed and the button enabled here.
			closeProgressDialog();
			nextButton.setEnabled(true);
			AppUtils.showMessage(this, getString(StringResources.str_error));
		}
	}

	/**
	 * Offered only for positive case numbers. The click handler reads the shared
	 * Addnew_or_Modify.newCaseNo at click time rather than caseNo.
	 */
	private void showAddImageDialog() {
		if (caseNo<=0) return;
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(getString(StringResources.add_image_notify))
				.setPositiveButton(StringResources.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The shared static is read again at click time, so a change made after
						// onCreate is what decides whether the photo screen opens.
						if (Addnew_or_Modify.newCaseNo < 0) {
							Log.e("RentHouse", "error: i_rs_nos=" + Addnew_or_Modify.newCaseNo);
							return;
						}
						dialog.dismiss();

						Intent intent = new Intent();
						intent.setClass(MapSelect.this, SelectPhoto_Activity_firebase.class);
						intent.putExtra("action", action);
						startActivity(intent);

						// Finishing removes this screen from the back stack, so Back from the
						// photo screen does not return to the map.
						finish();
					}
				})
				.show();
	}

	/**
	 * Modify mode only: finds the DataStore item whose "no" equals caseNo as a string (caseNo 12
	 * matches "12"), and loads its stored coordinates and address into latLng, address and
	 * gpsInfo.
	 */
	private void fillSavedLocation() {
		if (action == null || !action.equals("modify"))
			return;
		if (DataStore.getItems() == null || caseNo <=-1)
			return;
		HashMap rs = null;
		// The loop does not stop at a match, so when several items share the number the last one
		// wins.
		for (int i = 0; i < DataStore.getItems().size(); i++) {
			HashMap item = (HashMap) DataStore.getItems().get(i);
			if (item == null || item.get("no")==null)
				continue;
			if (item.get("no").equals(""+ caseNo)) {
				rs = item;
			}
		}
		if (rs==null){
			AppUtils.showMessage(this, getString(StringResources.str_error) + "\n not find data.");
			return;
		}
		double dblLatitude = 0.0;
		if (rs.get("latitude")!=null) dblLatitude = Double.parseDouble((String) rs.get("latitude"));
		double dblLongitude = 0.0;
		if (rs.get("longitude")!=null) dblLongitude = Double.parseDouble((String) rs.get("longitude"));
		// Coordinates of exactly 0,0 count as "never set", so nothing is prefilled and the user
		// must long-press a point.
		if (dblLatitude==0 && dblLongitude==0){
			return;
		}
		if (rs.get("address_gps")!=null)
			this.address = (String) rs.get("address_gps");
		latLng = new LatLng(dblLatitude, dblLongitude);
		// If reverse-geocoding fails, gpsInfo keeps its previous value, which may be null and then
		// blocks uploadRecord.
		HashMap hashMap = MapUtils.getAddressMap(this, dblLatitude, dblLongitude);
		if (hashMap != null) {
			this.gpsInfo = hashMap;
		}
		String title = getString(StringResources.menu_save) + "\n";
		if (address!=null && !address.trim().isEmpty()) {
			title += getString(StringResources.address_gps) + address + "\n";
		}
		title += "latitude:" + LocationTracker.coordinateFormat.format(dblLatitude) + "\n" +
				"longitude:" + LocationTracker.coordinateFormat.format(dblLongitude);
		// The save button doubles as the display of the current selection: save label, address if
		// any, then the formatted coordinates.
		nextButton.setText(title + "");
	}

	/**
	 * Only does something once the map exists; it is called from onMapReady and again after the
	 * location permission is granted.
	 */
	private void setupMap() {
		if (map == null) {
			AppUtils.showMessage(this, "map==null.");
			return;
		}

		if (action.equals("modify")) {
			//若已設定則跳去設定的位置
			if (latLng != null && marker==null) {
				// Clearing first keeps a single marker on the map; the marker==null test above
				// keeps a second call from redrawing and refocusing.
				map.clear();
				MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(address);
				marker = map.addMarker(markerOptions);
				//回到指定位置
				MapUtils.focusMarker(map, marker, true);
			} else {
				// With no fix yet, lastLocation is null and the camera stays where the map put it.
				Location location = LocationTracker.lastLocation;
				if (location!=null)
					MapUtils.moveCamera(map, location.getLatitude(), LocationTracker.lastLocation.getLongitude(), zoomLevel, false);
			}
		} else {
			Location location = LocationTracker.lastLocation;
			if (location!=null)
				MapUtils.moveCamera(map, location.getLatitude(), LocationTracker.lastLocation.getLongitude(), zoomLevel, false);
		}

		// 設定地圖長按時的event
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				Log.d("RentHouse", "Map Long-Clicked");
				if (point == null || map==null) {
					return;
				}
				final double newLatitude = point.latitude;
				final double newLongitude = point.longitude;
				// Pressing the point already chosen is ignored, which saves a repeat geocoding
				// call.
				if (latLng != null && newLatitude == latLng.latitude && newLongitude==latLng.longitude) {
					return;
				}
				//取得使用者新選擇坐標的地址
				LatLng latLng = new LatLng(newLatitude, newLongitude);
				HashMap hashMap = MapUtils.getAddressMap(MapSelect.this, newLatitude, newLongitude);
				if (hashMap == null) {
					// On geocoding failure the previous selection, marker and button text are all
					// kept.
					AppUtils.showMessage(MapSelect.this, getString(StringResources.no_select_a_gps_location));
					return;
				}

				String address = "";
				if (hashMap.get("address_gps")!=null)
					address = (String) hashMap.get("address_gps");
				String title = getString(StringResources.menu_save) + "\n";
				if (!address.trim().isEmpty()) {
					AppUtils.showShortToast(MapSelect.this, address);
					title += address + "\n";
				}
				title += "Latitude: " + LocationTracker.coordinateFormat.format(newLatitude) + "\n" +
						"Longitude: " + LocationTracker.coordinateFormat.format(newLongitude);
				nextButton.setText(title + "");
				// 刪除原來的標記
				map.clear();
				MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(address);
				marker = map.addMarker(markerOptions);

				// The three fields are replaced together, so uploadRecord always sends a point
				// with its own address and address map.
				MapSelect.this.latLng = latLng;
				MapSelect.this.address = address;
				MapSelect.this.gpsInfo = hashMap;
				//移動到新的定位點
				MapUtils.moveCamera(map, newLatitude, newLongitude, zoomLevel, true);
			}
		});
	}

	private void loadMapFragment() {
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_map);
		if (mapFragment == null) {
			AppUtils.showShortToast(this, "error, map fragment is miss.");
			Log.e("RentHouse", "error, map fragment is miss.");
			return;
		}
		// When the map is ready
		// the onMapReady() method is called
		mapFragment.getMapAsync(this);
	}

	/**
	 * Closing any open dialog first means at most one progress dialog exists at a time.
	 */
	private synchronized void showProgressDialog(){
		closeProgressDialog();
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so only the save-result message or the false-return branch in
		// uploadRecord closes it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(StringResources.please_wait));
		progressDialog.isIndeterminate();
		progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_map_select);

		// Each failing guard shows a dialog and stops setup, leaving the button unwired and the
		// map unloaded.
		if (!AppUtils.isNetworkConnected(this)) {
			AppUtils.showOptionsDialog(this, false, true, getString(StringResources.no_internet_connection));
			return;
		}

		if (!AuthSession.signedIn || AuthSession.getUserNo()<=0 || FirebaseAuth.getInstance().getCurrentUser()==null) {
			AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
			return;
		}

		caseNo = Addnew_or_Modify.newCaseNo;
		if (caseNo <=0) {
			AppUtils.showOptionsDialog(this, false, true, "rs_no<=0");
			return;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without the extra, action stays "addnew"; with a bundle but no key, the default
			// "addnew" is also used.
			action  = bundle.getString("action", "addnew");
		}

		updateTitle();

		nextButton = (Button) findViewById(IdRes.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadRecord();
			}
		});

		loadMapFragment();

		// Runs after the nextButton lookup because it writes the button text.
		fillSavedLocation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.main_content_view_edit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location==null) return;
		AppUtils.showToast(this, false,
				getString(StringResources.onLocationChanged) + "(" + LocationTracker.retryCount + ")");
		//Once, after location has changed, set map to current
		if (marker==null)
			MapUtils.moveCamera(map, location.getLatitude(), location.getLongitude(), zoomLevel, true);
		LocationTracker.lastLocation = location;
		// Counts fixes received; the toast above shows the count before this increment.
		LocationTracker.retryCount++;
		//Stop location updates once a fix has arrived.
		LocationTracker.stopUpdates(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap == null) {
			Log.e("RentHouse", "error! map==null.");
			AppUtils.showShortToast(this, "error! map==null.");
			return;
		}
		map = googleMap;
		LocationTracker.setupMap(this, map, false, true, false, true);
		setupMap();

		showMapHint();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == IdRes.menu_back) {
			finish();
		}
		// The menu's back item and the Up arrow both just finish this screen.
		if (id == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are stopped whenever the screen leaves the foreground; onResume asks for them
		// again.
		LocationTracker.stopUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When the request with this code is granted, setupMap runs again so centering and the
		// long-press listener are applied.
		if (requestCode==2457) {
			//When permission has been granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setupMap();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keep-alive outcome returns to mHandler as the message whose arg1 holds the status.
		GoogleSignInHelper.keepAlive(this, mHandler);
		updateTitle();
		LocationTracker.refreshLocation(this, this, null, -1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reread on every start so a zoom preference changed elsewhere applies when the user comes
		// back.
		zoomLevel = AppUtils.getPrefInt(this, "map_zoom_level", 15);
		// onStop cleared the map, so the chosen point is drawn again.
		if (map!=null && latLng!=null)
			marker = map.addMarker(new MarkerOptions().position(latLng).title(address));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The map is cleared on stop and the marker redrawn in onStart from latLng.
		if (map!=null)
			map.clear();
		closeProgressDialog();
	}

	/**
	 * Created as a field during construction, so it runs on the main thread and can update views
	 * directly.
	 */
	private class MapSelectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the activity is finishing are dropped instead of showing
			// dialogs.
			if ( MapSelect.this == null || MapSelect.this.isFinishing()){
				Log.e("RentHouse", "bypass because this activity was finished.");
				return;
			}
			switch (msg.what) {
				// keep-alive result
				case 16778242:
					int status = msg.arg1;
					// Status 1 or 2 counts as success and is only logged; any other status is also
					// shown as a toast.
					if (status == 1 || status == 2) {
						Log.d("RentHouse", getString(StringResources.keepalive_success));

					} else {
						AppUtils.showShortToast(MapSelect.this, getString(StringResources.keepalive_false));
						Log.d("RentHouse", getString(StringResources.keepalive_false));
					}
					break;

				// result of saving the GPS location
				case 153092101:
					// The dialog is closed and the button re-enabled before the reply is
					// inspected, so every outcome leaves the screen usable.
					closeProgressDialog();
					nextButton.setEnabled(true);
					if (msg.obj!=null) {
						String json = (String)msg.obj;
						if (json!=null && !json.isEmpty()) {
							HashMap hm = JsonParsers.parseMap(json);
							if (hm!=null) {
								// Only "result" equal to the string "true" counts as success;
								// otherwise a "msg" value is shown, e.g.
								// {"result":"false","msg":"x"} shows "error.\nx", and anything
								// else falls through to the generic error.
								if (hm.get("result")!= null && ((String) hm.get("result")).equals("true")){
									showAddImageDialog();
									break;
								}
								if (hm.get("msg")!=null){
									AppUtils.showMessage(MapSelect.this, "error.\n" + (String) hm.get("msg"));
									break;
								}
							}
						}
					}
					AppUtils.showMessage(MapSelect.this, "error!");
					break;


				default:
					break;
			}
		}
	}
}
