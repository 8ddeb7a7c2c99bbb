/*
 * Forwards rent-listing calls to AppRequests with the kind "rent", so the server sees /rent/all,
 * /rent/my, /rent/save, /rent/gps and /rent/delete. Replies arrive under the shared listing codes:
 * 153092097 for the nearby list, 153092098 for the user's own, 153092096 for a save, 153092101 for
 * a location and 153092102 for a delete. addRentHouse is the only method that builds a form
 * itself; AppRequests.save then adds the user, the case and the encoded text.
 */
package app.house;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/** Rent listings on the app's web server; see AppRequests. */
public abstract class RentHouseApi {
    public static boolean getAllRentHouses(Activity activity, Handler handler, LatLng latLng, int limit) {
        return AppRequests.near(activity, handler, "rent", latLng, limit);
    }

    public static boolean getMyRentHouses(Activity activity, Handler handler, int userNo) {
        return AppRequests.mine(activity, handler, "rent", userNo);
    }

    /** Returns null when the save was sent, else the error text. */
    public static String addRentHouse(Activity activity, Handler handler, int userNo, int caseNo, int rentType, int houseType,
                                      int isOpen, float size, String sizeUnit, long price, String priceUnit, int floor,
                                      int totalFloor, String title, String description, String countryName, String countryCode,
                                      String adminArea, String locality, String postalCode, int hasFeatures, int elevator,
                                      int window, int bed, int wardrobe, int sofa, int table, int chair, int washingMachine,
                                      int refrigerator, int tv, int airConditioner, int waterHeater, int network, int cableTv,
                                      int naturalGas, int cook, int cat, int dog, int locomotiveParking, int carParking) {
        // Each numeric argument goes as its decimal text, so a size of 25.5f becomes "25.5" and a
        // flag of 1 becomes "1". String arguments go as given. Feature flags use keys that start
        // with b_, and hasFeatures is sent under b_furniture.
        HashMap form = AppRequests.form("rent_type", "" + rentType, "house_type", "" + houseType, "open", "" + isOpen,
                "size", "" + size, "size_unit", sizeUnit, "price", "" + price, "price_unit", priceUnit,
                "floor", "" + floor, "floor_total", "" + totalFloor, "title", title, "description", description,
                "countryName", countryName, "countryCode", countryCode, "adminArea", adminArea, "locality", locality,
                "postalCode", postalCode, "b_furniture", "" + hasFeatures, "b_elevator", "" + elevator,
                "b_window", "" + window, "b_bed", "" + bed, "b_wardrobe", "" + wardrobe, "b_sofa", "" + sofa,
                "b_table", "" + table, "b_chair", "" + chair, "b_washing_machine", "" + washingMachine,
                "b_refrigerator", "" + refrigerator, "b_tv", "" + tv, "b_air_conditioner", "" + airConditioner,
                "b_water_heater", "" + waterHeater, "b_network", "" + network, "b_cable_tv", "" + cableTv,
                "b_natural_gas", "" + naturalGas, "b_cook", "" + cook, "b_cat", "" + cat, "b_dog", "" + dog,
                "b_locomotive_parking", "" + locomotiveParking, "b_car_parking", "" + carParking);
        // Turns save's boolean into this method's contract: false, which comes from a null
        // activity, becomes the text "not sent". A null result says nothing yet about the server's
        // answer.
        return AppRequests.save(activity, handler, "rent", userNo, caseNo, form) ? null : "not sent";
    }

    public static boolean setRentHouseGps(Activity activity, Handler handler, int userNo, int caseNo, LatLng latLng,
                                          String address, HashMap gpsInfo) {
        return AppRequests.gps(activity, handler, "rent", userNo, caseNo, latLng, address, gpsInfo);
    }

    public static boolean deleteRentHouse(Activity activity, Handler handler, int userNo, int caseNo) {
        return AppRequests.delete(activity, handler, "rent", userNo, caseNo);
    }
}
