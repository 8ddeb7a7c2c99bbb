/*
 * Forwards rent-request calls to AppRequests with the kind "request", giving /request/all,
 * /request/my, /request/save, /request/gps and /request/delete. Each method returns AppRequests'
 * boolean unchanged. True means the task was started. False means a null activity, or a null
 * LatLng for the calls that take a position.
 */
package app.house;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/** Rent requests on the app's web server; see AppRequests. */
public abstract class RentRequests {
    public static boolean getAllData(Activity activity, Handler handler, LatLng center, int count) {
        return AppRequests.near(activity, handler, "request", center, count);
    }

    public static boolean getMyData(Activity activity, Handler handler, int userNo) {
        return AppRequests.mine(activity, handler, "request", userNo);
    }

    /** Adds (caseNo -1) or updates a request; note the case number comes before the user number. */
    public static boolean addOrUpdate(Activity activity, Handler handler, int caseNo, int userNo, int open, int urgent,
                                      int requestType, int rentType, String title, String description,
                                      String trafficDescription, float size, String sizeUnit, long price, String priceUnit,
                                      String countryName, String countryCode, String addressRequest, String intoDateBefore,
                                      int furniture, int elevator, int window, int bed, int wardrobe, int table,
                                      int washingMachine, int refrigerator, int tv, int airConditioner, int waterHeater,
                                      int network, int cook, int cat, int dog, int locomotiveParking, int shareElecFee,
                                      int boyOnly, int girlOnly) {
        // Packs the request's fields as strings, with numbers as decimal text, so a price of 12000
        // becomes "12000". Flags go under keys that start with b_. intoDateBefore and
        // addressRequest pass through as the caller's text. Title and description go unencoded
        // here because AppRequests.save encodes them.
        HashMap form = AppRequests.form("open", "" + open, "urgent", "" + urgent, "request_type", "" + requestType,
                "rent_type", "" + rentType, "title", title, "description", description,
                "traffic_description", trafficDescription, "size", "" + size, "size_unit", sizeUnit,
                "price", "" + price, "price_unit", priceUnit, "countryName", countryName, "countryCode", countryCode,
                "address_request", addressRequest, "into_date_before", intoDateBefore, "b_furniture", "" + furniture,
                "b_elevator", "" + elevator, "b_window", "" + window, "b_bed", "" + bed, "b_wardrobe", "" + wardrobe,
                "b_table", "" + table, "b_washing_machine", "" + washingMachine, "b_refrigerator", "" + refrigerator,
                "b_tv", "" + tv, "b_air_conditioner", "" + airConditioner, "b_water_heater", "" + waterHeater,
                "b_network", "" + network, "b_cook", "" + cook, "b_cat", "" + cat, "b_dog", "" + dog,
                "b_locomotive_parking", "" + locomotiveParking, "b_share_elec_fee", "" + shareElecFee,
                "b_boy_only", "" + boyOnly, "b_girl_only", "" + girlOnly);
        // Passes userNo before caseNo, the reverse of this method's own parameter order. Unlike
        // the rent and sale savers, it returns the boolean and not an error text.
        return AppRequests.save(activity, handler, "request", userNo, caseNo, form);
    }

    public static boolean setGpsLocation(Activity activity, Handler handler, int userNo, int caseNo, LatLng latLng,
                                         String addressGps, HashMap gpsInfo) {
        return AppRequests.gps(activity, handler, "request", userNo, caseNo, latLng, addressGps, gpsInfo);
    }

    public static boolean deleteMyData(Activity activity, Handler handler, int userNo, int caseNo) {
        return AppRequests.delete(activity, handler, "request", userNo, caseNo);
    }
}
