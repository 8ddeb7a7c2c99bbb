/*
 * Lets a signed-in user pick a map point for the case number copied from
 * Addnew_or_Modify.savedCaseNo, then submits it. onCreate checks the network, sign-in and case
 * number, reads the "action" extra, wires the Next button to submitData and asks for the map
 * asynchronously. In modify mode it also calls loadExistingData, which fills selectedLatLng from
 * RentDataStore. onMapReady then runs setupMap, which centres the camera and installs the
 * long-press listener; that listener stores selectedLatLng, address and gpsInfo together.
 * submitData passes those three fields to RentRequests.setGpsLocation along with the inner
 * handler. The handler parses the reply, re-enables the button and, on a "true" result, offers to
 * continue to the photo screen. onStop clears the map and onStart draws the chosen pin again.
 */
package xyz.obviren.renthouse.userrequest.edit;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.LocationTracker;
import app.resources.MapUtils;
import app.resources.MenuRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import app.auth.GoogleSignInHelper;

import app.house.RentRequests;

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

import data.RentDataStore;

import app.web.JsonParsers;

import java.util.HashMap;

/**
 * Screen for choosing the map location of the case held in Addnew_or_Modify.savedCaseNo. The
 * user long-presses to place a pin, and the Next button sends it through
 * RentRequests.setGpsLocation. On success the flow moves on to photo selection.
 */
public class MapSelect extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    private Button nextButton;

	/**
	 * The chosen point. It stays null until a long-press or loadExistingData sets it, and
	 * submitData will not send while it is null.
	 */
	private LatLng selectedLatLng;
    private String address;
    /**
     * The raw map returned by MapUtils.getAddressMap for the chosen point. It is passed unchanged
     * to setGpsLocation, and submitData also requires it to be non-null.
     */
    private HashMap gpsInfo;
    
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap = null;

    /**
     * Defaults to "addnew" unless the launching intent's "action" extra overrides it. Only
     * "modify" changes behaviour here: it enables the pre-fill, the title prefix and the initial
     * marker. The value is also forwarded to the photo screen.
     */
    private String action="addnew";
    /**
     * Copied from Addnew_or_Modify.savedCaseNo in onCreate. It stays -1 if onCreate returned
     * before that assignment, and then submitData and loadExistingData do nothing.
     */
    private int caseNo=-1;

    private ProgressDialog progressDialog;
    /**
     * Created together with the activity, so it runs on the thread that built the activity. It
     * receives both the keep-alive replies and the set-gps replies.
     */
    private MapSelectHandler handler = new MapSelectHandler();
    
    /**
     * The pin currently on the map. While it is non-null, onLocationChanged stops moving the
     * camera and setupMap does not redraw the saved pin.
     */
    private Marker marker = null;
    /**
     * Overwritten in every onStart from the "map_zoom_level" preference, which defaults to 15, so
     * 16 only applies before the first onStart.
     */
    private int zoomLevel = 16;

    private void showClickMapHint() {
        AppUtils.showMessage(this, getString(StringResources.click_map_hint));
    }

    /**
     * Dispatches on msg.what and drops every message once the activity is finishing, so no dialogs
     * appear on a closing screen.
     */
    private class MapSelectHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
		if(MapSelect.this==null){
			Log.e("RentHouse", "bypass because this activity was finished."); 
			return;
		}
		if(MapSelect.this.isFinishing()){
			Log.e("RentHouse", "bypass because this activity was finished."); 
			return;
		}
		
		switch(msg.what){
		   case 16778242://keep-alive result
		   // An arg1 of 1 or 2 counts as a successful keep-alive and is only logged. Any other
		   // value also shows a short toast.
		   if(msg.arg1==1 || msg.arg1==2){
		      Log.d("RentHouse", getString(StringResources.keepalive_success));
		      return;	 
		   }
		   
		   AppUtils.showShortToast(MapSelect.this, getString(StringResources.keepalive_false));
		   Log.d("RentHouse", getString(StringResources.keepalive_false));
		   return;
			  
	       case 153092101://set gps result
	    	 // The progress dialog and the button are restored before any check, so every outcome
	    	 // below leaves the screen usable for another try.
	    	 MapSelect.this.hideProgress();
	    	 MapSelect.this.nextButton.setEnabled(true);
	    	 	
		     if(msg.obj==null){
		    	 AppUtils.showMessage(MapSelect.this, "error!");
		    	 return;
		     }
		     
		     String responseString = (String)msg.obj;
		     if(responseString==null || responseString.isEmpty()){
		    	 AppUtils.showMessage(MapSelect.this, "error!");
		    	 return;
		     }
		     
		     HashMap gpsMap = JsonParsers.parseMap(responseString);
		     if(gpsMap==null){
		    	 AppUtils.showMessage(MapSelect.this, "error!");
		    	 return;
		     }
		     
		     // Only a "result" string exactly equal to "true" moves the flow on. Otherwise the
		     // server's "msg" is shown when present, so a reply of {"result":"false","msg":"x"}
		     // displays "error.\nx". Anything else gets a generic error.
		     if(gpsMap.get("result")!=null && ((String)gpsMap.get("result")).equals("true")){
		    	 showAddImageNotify(); 
		    	 return;
		     }
		     
		     if(gpsMap.get("msg")!=null){
		    	 AppUtils.showMessage(MapSelect.this, "error.\n"+((String)gpsMap.get("msg")));
		    	 return;
		     }
		     
		     AppUtils.showMessage(MapSelect.this, "error!");
		     return;
		     
		default:	   
		    return;
	   }
	}
  }

    /**
     * Dismisses, cancels and then nulls the dialog, so a later showProgress or onStop call finds
     * nothing left to close.
     */
    private synchronized void hideProgress(){
      if(MapSelect.this.progressDialog!=null){
    	  MapSelect.this.progressDialog.dismiss(); 
    	  MapSelect.this.progressDialog.cancel();
    	  MapSelect.this.progressDialog = null;
      }
    }
    
    /**
     * Checks run in this order: network, sign-in, map present, point chosen, case number, address
     * info. The map and case-number checks return silently. Only after every check passes is Next
     * disabled, so a second tap cannot resend while a request is pending.
     */
    private synchronized void submitData(){
    	if(!AppUtils.isNetworkConnected(MapSelect.this)){
    		AppUtils.showMessage(MapSelect.this, getString(StringResources.no_internet_connection));
    		return;
    	}
    	
    	if(AuthSession.signedIn==false || FirebaseAuth.getInstance()==null || FirebaseAuth.getInstance().getCurrentUser()==null){
    		AppUtils.showOptionsDialog(MapSelect.this, false, true, getString(StringResources.str_no_login));
    		return;
    	}
    	
    	if(googleMap==null){
    		return;
    	}
    	
    	if(selectedLatLng==null){
    		AppUtils.showMessage(MapSelect.this, getString(StringResources.no_select_a_gps_location));
    		return;
    	}
    	
    	if(caseNo<=-1){
    		return;
    	}
    	
    	if(gpsInfo==null){
	    	AppUtils.showMessage(MapSelect.this, getString(StringResources.no_select_a_gps_location));
	    	return; 	
	    }
    	
    	
    	MapSelect.this.nextButton.setEnabled(false);
	    showProgress();
	    
	    // When this returns true, nothing more happens here. The reply arrives later through the
	    // handler's set-gps case, which hides the progress dialog and re-enables the button.
	    boolean bCheck = RentRequests.setGpsLocation(this, this.handler, AuthSession.getUserNo(), caseNo, MapSelect.this.selectedLatLng, MapSelect.this.address, MapSelect.this.gpsInfo);
	    // A false return hides the progress dialog and enables the button here, because
	    // setGpsLocation reported failure directly.
	    if(bCheck==false){
	    	hideProgress();
	    	MapSelect.this.nextButton.setEnabled(true);
	    	AppUtils.showMessage(MapSelect.this, getString(StringResources.str_error));
	    	return;
	    }
    	
    }

    /**
     * Does nothing when caseNo is 0 or less. The OK button checks savedCaseNo again because the
     * photo screen reads that value itself. It then starts the photo screen with the same action
     * and finishes this one, so Back does not return to the map.
     */
    private void showAddImageNotify(){
    	if(caseNo<=0){
    		return;
    	}
    	
    	AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(android.R.drawable.ic_dialog_info);
		adb.setMessage(getString(StringResources.add_image_notify));
		adb.setPositiveButton(StringResources.str_ok, new DialogInterface.OnClickListener(){
			  public void onClick(DialogInterface dialog, int whichButton) {
				  if(Addnew_or_Modify.savedCaseNo<0){
					  Log.e("RentHouse", "error: i_rs_nos="+Addnew_or_Modify.savedCaseNo); 
					  return;
				  }
				
				  dialog.dismiss();
				  
				  Intent intent =new Intent();
				  intent.setClass(MapSelect.this, SelectPhoto_Activity_firebase_userrequest.class);
				  intent.putExtra("action", MapSelect.this.action);
				  
				  startActivity(intent);
				  finish();		  
			  }
		  });    
		adb.show();
    }

    /**
     * Runs only in "modify" mode. It scans the whole RentDataStore list for a record whose "no"
     * string equals caseNo as text, so caseNo 12 matches "no"="12", and a later match replaces an
     * earlier one.
     */
    private void loadExistingData(){
    	if(this.action==null || !this.action.equals("modify")){
    		return;
    	}
    	
    	if(RentDataStore.getList()==null){
	      return;
		}
		
		if(caseNo<=-1){
			return;
		}
    	
    	HashMap prefMap = null;
		for(int index=0;index<RentDataStore.getList().size();index++){
			HashMap record = (HashMap)RentDataStore.getList().get(index);	
			if(record==null){
				continue;
			}
			
			if(record.get("no")==null){
				continue;
			}
			
			if (((String)record.get("no")).equals(caseNo+""))
			{
				prefMap = record;
			}	
		}
		
		if(prefMap==null){
			AppUtils.showMessage(this, getString(StringResources.str_error)+"\n not find data.");
			return;
		}
		
		// Missing coordinate fields stay at 0, and a stored point of exactly 0,0 is treated as
		// having no saved location, so the method leaves nothing pre-filled.
		double Latitude=0d, Longitude=0d;
		
		if(prefMap.get("latitude")!=null){
		   Latitude = Double.parseDouble((String)prefMap.get("latitude"));
		}
		
		if(prefMap.get("longitude")!=null){
		   Longitude = Double.parseDouble((String)prefMap.get("longitude"));
		}
		
		if(Latitude==0d && Longitude==0d){
			return;
		}
		
		
		if(prefMap.get("address_gps")!=null){
			address = (String)prefMap.get("address_gps");
		}
		
		selectedLatLng = new LatLng(Latitude, Longitude);
		
		/********Just check for gps address.*********/
		HashMap gpsMap = MapUtils.getAddressMap(MapSelect.this, Latitude, Longitude);
		// gpsInfo is only set when the lookup returns a map. If the lookup fails, gpsInfo keeps
		// its previous value, and submitData asks for a point whenever it is still null.
		if(gpsMap!=null){
			gpsInfo = gpsMap;	
		}
		
		String msg = getString(StringResources.menu_save)+"\n";
		if(address!=null && !address.trim().isEmpty()){
			msg += getString(StringResources.address_gps)+address+"\n";
		}
		
		msg +="latitude:"+LocationTracker.coordinateFormat.format(Latitude)+"\nlongitude:"+LocationTracker.coordinateFormat.format(Longitude);
		 
		// The Next button doubles as a summary: a save prompt, the address when it is non-blank,
		// then both coordinates formatted by LocationTracker.coordinateFormat.
		MapSelect.this.nextButton.setText(""+msg);	
    }

    /**
     * Builds the title from the modify label, the case number, the GPS label and the user number,
     * then rebuilds the menu. It is called from both onCreate and onResume.
     */
    private void updateActionBar(){
    	ActionBar actionBar = getSupportActionBar();
    	
        if(actionBar!=null){
        	actionBar.setDisplayHomeAsUpEnabled(true);

        	  String title = "";
        	  if(this.action!=null && this.action.equals("modify")){
        		  title += ""+getString(StringResources.data_modify);
        	  }
        	
        	  title += getString(StringResources.case_no)+caseNo;
              title += getString(StringResources.str_set_gps);
              title += ".uid:"+AuthSession.getUserNo();
              
           actionBar.setTitle(title);
        }
        
    	invalidateOptionsMenu();	
    }

    private synchronized void showProgress(){
    	// Closing any earlier dialog first keeps at most one on screen. The dialog cannot be
    	// cancelled, so it stays until the handler's reply or onStop hides it.
    	hideProgress();
    	
    	progressDialog =  new ProgressDialog(MapSelect.this);
	    
    	progressDialog.setCancelable(false);
	    progressDialog.setMessage(getString(StringResources.please_wait));
	    progressDialog.isIndeterminate();
	    
	    progressDialog.show();
    }

    /**
     * Needs googleMap and is called from onMapReady and again after a location permission grant.
     * In modify mode with a saved point, it draws and focuses that point; otherwise it centres on
     * LocationTracker.lastLocation, if there is one.
     */
    private void setupMap(){
    	if(googleMap==null){
    		AppUtils.showMessage(this, "map==null.");
    		return;
    	}
    	
    	if(this.action.equals("modify")){
    		// The marker==null check stops a second call (e.g. after a location permission grant)
    		// from clearing and redrawing the pin. Long-press pins are kept in marker too.
    		if(this.selectedLatLng!=null && marker==null){
    			googleMap.clear();
    			
    			MarkerOptions markerOptions = new MarkerOptions().position(selectedLatLng).title(address);
    			marker = googleMap.addMarker(markerOptions);
    			MapUtils.focusMarker(googleMap,marker, true);
    		}
    		else{
    			if(LocationTracker.lastLocation!=null){
    			   MapUtils.moveCamera(googleMap, LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude(), this.zoomLevel, false);
    		    }
    		}
    	}
    	else{
    		if(LocationTracker.lastLocation!=null){
    		   MapUtils.moveCamera(googleMap, LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude(), this.zoomLevel, false);
    	    }
    	}
    	
    	googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
 			public void onMapLongClick(LatLng point) {
	           Log.d("RentHouse", "Map Long-Clicked"); 

              if (point != null)
              {
              	if(googleMap==null){
              		return;
              	}
              	
                 double latitude = point.latitude;
                 double longitude = point.longitude;
                 
                 // A long-press on the exact current point is ignored. If the address lookup
                 // fails, the new point is rejected and the previous selection stays.
                 if(selectedLatLng==null || latitude!=selectedLatLng.latitude || longitude!=selectedLatLng.longitude){
                	 LatLng newLatLng = new LatLng(latitude, longitude);
                	 
                	 /********Just check for gps address.*********/
                	 HashMap gpsMap = MapUtils.getAddressMap(MapSelect.this, latitude, longitude);
             		 if(gpsMap==null){
             			AppUtils.showMessage(MapSelect.this, MapSelect.this.getString(StringResources.no_select_a_gps_location));
                		return; 
             		 }
             		
                	 String addressString="";
                	 if(gpsMap.get("address_gps")!=null){
            			addressString = (String) gpsMap.get("address_gps");
            		 }
             		
                	 String msg = MapSelect.this.getString(StringResources.menu_save)+"\n";
                	 if(!addressString.trim().isEmpty()){
                		 AppUtils.showShortToast(MapSelect.this, addressString);
                	     msg += addressString+"\n";
                	     
                	 }
                	 msg +="Latitude: "+LocationTracker.coordinateFormat.format(latitude)+"\nLongitude: "+LocationTracker.coordinateFormat.format(longitude);
                	
                	 MapSelect.this.nextButton.setText(""+msg);	
          		
          		// Clearing removes every marker, so only one pin is ever shown. The point, address
          		// and gpsInfo are then stored together, so submitData always sends values from the
          		// same long-press.
          		googleMap.clear();
          		      			   
           			
           	     MarkerOptions markerOptions = new MarkerOptions().position(newLatLng).title(addressString);
           	     marker = googleMap.addMarker(markerOptions);
           	      
           	    MapSelect.this.selectedLatLng = newLatLng;
           	   MapSelect.this.address = addressString;
           	   MapSelect.this.gpsInfo = gpsMap;
           	   
           	   MapUtils.moveCamera(googleMap, latitude, longitude, zoomLevel, true);
                 }
             }       	
           }
        });
    }

    private void initMapFragment(){
    	// The map fragment comes from the layout. getMapAsync later calls onMapReady on this
    	// activity.
    	this.mapFragment = (SupportMapFragment)MapSelect.this.getSupportFragmentManager().findFragmentById(IdRes.fragment_map);
    	if(this.mapFragment==null){
    		AppUtils.showShortToast(this, "error, map fragment is miss.");
    		Log.e("RentHouse", "error, map fragment is miss."); 
    		return;
    	}
    	
    	this.mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
      finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_map_select);

		// If any precondition fails, a dialog is shown and the method returns before the Next
		// button and the map are set up.
		if(AppUtils.isNetworkConnected(MapSelect.this)==false){
    		AppUtils.showOptionsDialog(MapSelect.this, false, true, getString(StringResources.no_internet_connection));
    		return;
    	}
    	
    	if(AuthSession.signedIn==false || AuthSession.getUserNo()<=0 || FirebaseAuth.getInstance()==null || FirebaseAuth.getInstance().getCurrentUser()==null){
    		AppUtils.showOptionsDialog(MapSelect.this, false, true, getString(StringResources.str_no_login));
    		return;
    	}
    	
    	this.caseNo = Addnew_or_Modify.savedCaseNo;
    	// A saved case number of 0 or less stops setup here with the "rs_no<=0" dialog.
    	if(this.caseNo<=0){
    		AppUtils.showOptionsDialog(MapSelect.this, false, true, "rs_no<=0");
    		return;
    	}
    	
    	Bundle extras = getIntent().getExtras();
    	if(extras!=null){
			this.action = extras.getString("action", "addnew"); 
		}
    	
    	updateActionBar();	
		
    	//show next button
	    nextButton = (Button) findViewById(IdRes.btn_next);
		MapSelect.this.nextButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				submitData();
			}
		});
		
	    //Setup map.
	    initMapFragment();
    	
	    // Fills selectedLatLng, address and gpsInfo, which setupMap draws as the saved pin once
	    // the map is ready.
	    loadExistingData();
	 		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	     getMenuInflater().inflate(MenuRes.main_content_view_edit, menu);	
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location==null){
			return;
		}
		
		AppUtils.showToast(MapSelect.this, false, getString(StringResources.onLocationChanged)+"("+LocationTracker.retryCount+")");
		
		// The camera follows the fix only while no marker exists, so a chosen pin stays in view.
		if(marker==null){
		    MapUtils.moveCamera(googleMap, location.getLatitude(), location.getLongitude(), zoomLevel, true);
		}
		
		LocationTracker.lastLocation = location;
		LocationTracker.retryCount++;
		LocationTracker.stopUpdates(this);
	}

    @Override
    public void onMapReady(GoogleMap map) {
        if (map == null) {
            Log.e("RentHouse", "error! map==null."); 
            
            AppUtils.showShortToast(MapSelect.this, "error! map==null.");
            return;
        }
              
        this.googleMap = map;

        // Hands the map to LocationTracker.setupMap with fixed flags before this screen's own
        // setupMap adds its pin and its long-press listener.
        LocationTracker.setupMap(this, googleMap,false, true, false, true);
       
        //setup
        setupMap();
        
        showClickMapHint();
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
        
        if (id == IdRes.menu_back || id == android.R.id.home ){
        	MapSelect.this.onBackPressed();
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onPause() {
		// Location updates stop while the screen is paused. onResume restarts them through
		// LocationTracker.refreshLocation.
		super.onPause();
		
		//Stop location update.
		LocationTracker.stopUpdates(this);
		
	}

  	@Override
  	public void onProviderDisabled(String provider) {
        
	}

	@Override
	public void onProviderEnabled(String provider) {
	
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
      	// After a grant, setupMap runs again. In modify mode, the marker check keeps an existing
      	// pin from being cleared.
      	case 2457://location permission request
        // If request is cancelled, the result arrays are empty.
      	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              // permission was granted
            setupMap();  
            
        }
        return;
       }
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Passes googleMap even though it may still be null on the first resume. The keep-alive
		// reply is handled by the handler's keep-alive case.
		LocationTracker.refreshLocation(this,this,googleMap, -1);
		//keep google signin
		GoogleSignInHelper.keepAlive(this, handler);
		
		updateActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The zoom preference is read on every start, so a changed setting applies after the
		// screen comes back.
		zoomLevel = AppUtils.getPrefInt(this, "map_zoom_level", 15);
		// onStop cleared the map, so the chosen pin is drawn again.
		if(googleMap!=null && selectedLatLng!=null){
			marker = googleMap.addMarker(new MarkerOptions().position(selectedLatLng).title(address));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Clearing the map on stop removes the pin, which onStart then redraws from
		// selectedLatLng. Any open progress dialog is closed as well.
		if(googleMap!=null){
			googleMap.clear();	
		}
		
		hideProgress();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        
	 }
	
}
