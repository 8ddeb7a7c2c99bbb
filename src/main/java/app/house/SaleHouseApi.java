/*
 * Forwards sale-listing calls to AppRequests with the kind "sale", giving /sale/all, /sale/my,
 * /sale/save, /sale/gps and /sale/delete. Here uid and no are the user and case numbers that the
 * other APIs call userNo and caseNo. saveSaleHouse flattens its many arguments into one form and
 * turns save's boolean into an error text. The other methods return AppRequests' boolean
 * unchanged.
 */
package app.house;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/** Sale listings on the app's web server; see AppRequests. */
public abstract class SaleHouseApi {
    public static boolean getAllSaleHouses(Activity activity, Handler handler, LatLng center, int limit) {
        return AppRequests.near(activity, handler, "sale", center, limit);
    }

    public static boolean getMySaleHouses(Activity activity, Handler handler, int uid) {
        return AppRequests.mine(activity, handler, "sale", uid);
    }

    /** Returns null when the save was sent, else the error text. */
    public static String saveSaleHouse(Activity activity, Handler handler, int uid, int no, int saleType, int houseType,
                                       int open, float size, String sizeUnit, long price1, long price2, String priceUnit,
                                       int floor, int floorTotal, String title, String description, int years, int bedroom,
                                       int livingRoom, int wc, int kitchen, String managementFee, int carParkingType,
                                       String carParkingDescription, int decorationType, String decorationDescription,
                                       String handoverDate, int estateAgentType, String estateAgentDescription,
                                       String estateAgentFee, String countryName, String countryCode, String adminArea,
                                       String locality, String postalCode, int featured, int nearCityCenter, int nearSchool,
                                       int nearPark, int nearPolice, int mrt, int quiet, int elevator, int balcony,
                                       int airConditioning, int furniture, int landscape, int lowRatioPublicArea) {
        // Sends two prices, price1 and price2, and room counts. For car parking, decoration and
        // estate agent it pairs a type index under an i_ key with a free-text description. Numbers
        // go as decimal text, so years 12 becomes "12". managementFee, estateAgentFee and
        // handoverDate go as the caller's strings. Flags go under keys that start with b_, and
        // featured is sent as b_featured_object.
        HashMap form = AppRequests.form("sale_type", "" + saleType, "house_type", "" + houseType, "open", "" + open,
                "size", "" + size, "size_unit", sizeUnit, "price1", "" + price1, "price2", "" + price2,
                "price_unit", priceUnit, "floor", "" + floor, "floor_total", "" + floorTotal, "title", title,
                "description", description, "years", "" + years, "bedroom", "" + bedroom, "living_room", "" + livingRoom,
                "wc", "" + wc, "kitchen", "" + kitchen, "management_fee", managementFee,
                "i_car_parking", "" + carParkingType, "car_parking", carParkingDescription,
                "i_decoration", "" + decorationType, "decoration", decorationDescription, "date_handover", handoverDate,
                "i_estate_agent", "" + estateAgentType, "estate_agent_description", estateAgentDescription,
                "estate_agent_fee", estateAgentFee, "countryName", countryName, "countryCode", countryCode,
                "adminArea", adminArea, "locality", locality, "postalCode", postalCode,
                "b_featured_object", "" + featured, "b_near_city_center", "" + nearCityCenter,
                "b_near_school", "" + nearSchool, "b_near_park", "" + nearPark, "b_near_police", "" + nearPolice,
                "b_mrt", "" + mrt, "b_quiet", "" + quiet, "b_elevator", "" + elevator, "b_balcony", "" + balcony,
                "b_air_conditioning", "" + airConditioning, "b_furniture", "" + furniture,
                "b_landscape", "" + landscape, "b_low_ratio_public_area", "" + lowRatioPublicArea);
        // A no of -1 adds a listing and any other number updates that one. The result is null once
        // the task has started, or "not sent" when activity is null.
        return AppRequests.save(activity, handler, "sale", uid, no, form) ? null : "not sent";
    }

    /**
     * addressInfo is merged over the computed uid, no and coordinate keys, and address is then put
     * as address_gps.
     */
    public static boolean setSaleHouseGps(Activity activity, Handler handler, int uid, int no, LatLng location,
                                          String address, HashMap addressInfo) {
        return AppRequests.gps(activity, handler, "sale", uid, no, location, address, addressInfo);
    }

    public static boolean deleteSaleHouse(Activity activity, Handler handler, int uid, int no) {
        return AppRequests.delete(activity, handler, "sale", uid, no);
    }
}
