/*
 * Turns a list of string-valued HashMaps, one per house listing, into rows of a list view. getView
 * inflates a row or reuses a recycled one, keeping the row's views in a ViewHolder tag. It parses
 * the map into a first line (index, number, address, size, floor, room counts), a title with
 * markers for the user's own or closed listings, a price and, when LocationTracker has a last
 * location, a distance. Any parse failure in that block is caught, and the title then shows the
 * error message. The row background depends on open state, ownership and a stripe color that the
 * constructor picks at random from a string array resource.
 */
package houselist;

import app.resources.ArrayIds;
import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MipmapRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.MapUtils;
import app.resources.AuthSession;
import app.resources.LocationTracker;
import data.DataStore;
import photo.PhotoCache;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class HouseListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Raw list of HashMap rows, assigned by reference in the constructor, so getCount and getItem
     * read the caller's list as it is at each call.
     */
    private ArrayList items;
    /**
     * One color string chosen per adapter, used only for even positions of open listings that are
     * not the user's own.
     */
    private String backgroundColor;

    /**
     * Loaded from resources on first construction only, because it is static and is filled only
     * while null; later adapters reuse the same array.
     */
    private static String[] colors = null;
    /**
     * Reset to 0 by each new adapter and raised by one each time getView inflates a new row.
     */
    private static int viewCount = 0;

    public HouseListAdapter(Activity activity, ArrayList items, boolean isLoadImage) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        viewCount = 0;
        if (colors == null) {
            colors = activity.getResources().getStringArray(ArrayIds.colors_listitem);
        }
        Random random = new Random();
        // nextInt(colors.length) already returns 0 to length-1, so the modulo leaves the index
        // unchanged; with 4 colors the index is 0 to 3. An empty array makes nextInt throw
        // IllegalArgumentException.
        backgroundColor = colors[random.nextInt(colors.length) % colors.length];

    }

    @Override
    public HashMap getItem(int i) {
        // Returns null for a missing list or a null element; getView then fails on map.get, and
        // the catch block turns that into an error title.
        if (items == null) {
            return null;
        } else if (items.get(i) == null) {
            Log.e("RentHouse", "alist.get(" + i + ")==null");
            return null;
        }
        return (HashMap) items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Builds one row of the list, reusing the row's view holder.
     *
     * @param position
     * @param convertView
     * @param parent
     * @return view item of listview
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;

        // A new row is inflated only when the list has no recycled view to offer; otherwise the
        // holder stored in the tag is reused.
        if (convertView == null) {
            ++viewCount;
            view = inflater.inflate(LayoutRes.listitem_rent_sale, parent, false);
            holder = new ViewHolder();
            holder.root = view.findViewById(IdRes.ll_all);
            holder.line1 = view.findViewById(IdRes.tv_line1);
            holder.line2 = view.findViewById(IdRes.tv_line2);
            holder.price = view.findViewById(IdRes.tv_price);
            holder.distance = view.findViewById(IdRes.tv_km);
            holder.image = view.findViewById(IdRes.iv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A recycled row still shows the previous listing's photo, so the image is reset to the
        // launcher icon and made visible before the new load.
        if (holder.image != null) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(MipmapRes.ic_launcher);
        }
        // A row whose parsing fails before the distance block shows no distance of an earlier row.
        holder.distance.setText("");
        holder.distance.setVisibility(View.GONE);

        // These defaults stand when parsing fails partway through. is_open stays 0, so the row is
        // drawn gray, and no stays -1 for the photo lookup below.
        int viewType = 0;
        int no = -1;
        int is_open = 0;
        String firstLine = "";
        String title = "";
        long price = 0;
        String distance = "";
        try {
            HashMap map = getItem(position);
            // Integer.parseInt throws NumberFormatException on a missing or non-numeric value,
            // which ends the whole block at the catch.
            no = Integer.parseInt((String) map.get("no"));
            String uid = (String) map.get("uid");

            // Index shown from 1: position 0 gives "1.".
            String line = "" + (position + 1) + ".";
            int saleType = Integer.parseInt((String) map.get("sale_type"));
            int houseType = Integer.parseInt((String) map.get("house_type"));

            is_open = Integer.parseInt((String) map.get("open"));

            int size = 0;
            if (map.get("size") != null) {
                // Size is parsed as a float and floored: "85.7" gives 85.
                size = (int) Math.floor(Float.parseFloat((String) map.get("size")));
            }
            int floor = Integer.parseInt((String) map.get("floor"));
            int floor_total = Integer.parseInt((String) map.get("floor_total"));
            String size_unit = "";
            if (map.get("size_unit") != null) {
                size_unit = (String) map.get("size_unit");
            }

            // Room counts default to -1 when absent; only counts above 0 are added to typeInfo.
            int bedroom = -1;
            if (map.get("bedroom") != null) {
                bedroom = Integer.parseInt((String) map.get("bedroom"));
            }
            int livingRoom = -1;
            if (map.get("living_room") != null) {
                livingRoom = Integer.parseInt((String) map.get("living_room"));
            }
            int wc = -1;
            if (map.get("wc") != null) {
                wc = Integer.parseInt((String) map.get("wc"));
            }
            int kitchen = -1;
            if (map.get("kitchen") != null) {
                kitchen = Integer.parseInt((String) map.get("kitchen"));
            }
            String countryCode = "";
            if (map.get("countryCode") != null) {
                countryCode = (String) map.get("countryCode");
            }
            String countryName = "";
            if (map.get("countryName") != null) {
                countryName = (String) map.get("countryName");
            }
            String adminArea = "";
            if (map.get("adminArea") != null) {
                adminArea = (String) map.get("adminArea");
            }
            String locality = "";
            if (map.get("locality") != null) {
                locality = (String) map.get("locality");
            }
            // saleType and houseType index DataStore arrays; a value outside an array throws
            // ArrayIndexOutOfBoundsException, which is caught below.
            String typeInfo = DataStore.saleTypes[saleType] + ":";
            typeInfo += DataStore.houseTypes[houseType];
            if (bedroom > 0) {
                typeInfo += (bedroom + " " + activity.getString(StringResources.bedroom) + ".");
            }
            if (livingRoom > 0) {
                typeInfo += (livingRoom + " " + activity.getString(StringResources.living_room) + ".");
            }
            if (wc > 0) {
                typeInfo += (wc + " " + activity.getString(StringResources.wc) + ".");
            }
            if (kitchen > 0) {
                typeInfo += (kitchen + " " + activity.getString(StringResources.kitchen) + ".");
            }
            String address = countryCode + " " + countryName + ":" + adminArea + " " + locality + " " + size + " " + size_unit + ".";
            // Example: position 2, no 42, floor 3 and floor_total 12 give a line starting "3.[42]"
            // with "(3/12" plus the floor word after the address.
            firstLine = line + "[" + no + "]" + address + "(" + floor + "/" + floor_total + activity.getString(StringResources.str_floor) + ")" + typeInfo;

            if (LocationTracker.lastLocation != null) {
                double longitude = 0;
                double latitude = 0;
                try {
                    if (map.get("latitude") != null) {
                        latitude = Double.parseDouble((String) map.get("latitude"));
                    }
                    if (map.get("longitude") != null) {
                        longitude = Double.parseDouble((String) map.get("longitude"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    //handle it with 0,0 in next block
                }
                // A coordinate of exactly 0, whether absent or unparsable, counts as missing, and
                // no distance is shown.
                if (latitude != 0 && longitude != 0) {
                    double dis = MapUtils.distanceKm(latitude, longitude, LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude());
                    // Below 1000 km the full double text is kept (for example "12.3456..."). From
                    // 1000 up it is floored, so 1234.8 becomes "1234". The km word is then
                    // appended.
                    if (dis < 1000) {
                        distance = "" + dis;
                    } else {
                        distance = "" + (int) Math.floor(dis);
                    }
                    distance = distance + activity.getString(StringResources.str_km);
                }
            }

            if (distance == null || distance.trim().isEmpty()) {
                holder.distance.setText("");
                holder.distance.setVisibility(View.GONE);
            } else {
                holder.distance.setText("" + distance);
                holder.distance.setVisibility(View.VISIBLE);
            }

            // The listing's uid is compared as a string with the logged-in user number; a match
            // marks the row as the user's own (viewType 1). A null uid throws here and is caught.
            if (uid.equals("" + AuthSession.getUserNo())) {
                viewType = 1;
                title = "[" + activity.getString(StringResources.you) + "]";
            }

            if (is_open != 1) {
                title = title + "[" + activity.getString(StringResources.close) + "]";

            }
            // The title is URL-decoded by AppUtils and trimmed, then placed after any own or
            // closed markers.
            title = title + AppUtils.decodeUrl((String) map.get("title")).trim();
            // price1 is parsed as a double and truncated toward zero: "1500.9" gives 1500.
            price = (long) Double.parseDouble((String) map.get("price1"));
        } catch (Exception e) {
            e.printStackTrace();
            title = "" + "error:" + e.getLocalizedMessage();
        }

        // The photo lookup runs even after a parse failure, then with no equal to -1. The image is
        // hidden when no path exists or loadImage returns false.
        String url = PhotoCache.getCachePath("salehouse", no, 0, true);
        if (url == null || url.isEmpty() || !PhotoCache.loadImage(activity, url, holder.image, false)) {
            holder.image.setVisibility(View.GONE);
        }
        holder.line1.setText("" + firstLine);
        holder.line2.setText("" + title);
        holder.price.setText("" + AppUtils.formatCurrency(price));

        // Asks each text view to be measured again, since a recycled row's texts change length.
        holder.line1.requestLayout();
        holder.line2.requestLayout();
        holder.price.requestLayout();
        holder.distance.requestLayout();

        // Background precedence: a closed listing is gray, otherwise the user's own listing uses
        // the reply color, otherwise even positions get the stripe color and odd ones white.
        if (is_open != 1) {
            holder.root.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.gray));

        } else {
            if (viewType == 1) {
                holder.root.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.chat_user_reply_background_color));
            } else {
                if (position%2==0) {
                    holder.root.setBackgroundColor(Color.parseColor(backgroundColor));
                } else {
                    holder.root.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.white));
                }
            }
        }
        return view;
    }

    /**
     * Holds the views of one list row.
     */
    private static class ViewHolder {
        ImageView image;
        TextView line1;
        TextView line2;
        TextView price;
        TextView distance;
        LinearLayout root;
    }

}
