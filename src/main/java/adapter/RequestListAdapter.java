/*
 * Backs a list view of rent requests: each item is a HashMap of string fields that getView parses
 * into two text lines, a price, an optional distance from the last known location, a cached photo
 * and a background color. Rows are recycled through a ViewHolder stored in the row's tag, so
 * getView resets the image and sets the distance view on every path. The color string array is
 * loaded once into a static field and shared by all adapter instances. Each instance picks one
 * random entry from it for its even, ordinary rows.
 */
package adapter;

import app.resources.AppUtils;
import app.resources.ArrayIds;
import app.resources.AuthSession;
import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.LocationTracker;
import app.resources.MapUtils;
import app.resources.MipmapRes;
import app.resources.StringResources;
import data.RentDataStore;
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

public class RequestListAdapter extends BaseAdapter {
    private static int colorIndex = 0;
    private static String[] colors = null;
    private final Activity activity;
    /**
     * Raw list whose elements getItem casts to HashMap; a null list is treated as empty by
     * getCount.
     */
    private final ArrayList requests;
    private final String backgroundColor;
    private final LayoutInflater inflater;

    public RequestListAdapter(Activity activity, ArrayList alist, boolean seller) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.requests = alist;
        this.colorIndex = 0;
        // The array is read only by the first adapter built, and later instances reuse it even
        // when created from another activity.
        if (RequestListAdapter.colors == null) colors = activity.getResources().getStringArray(ArrayIds.colors_listitem);
        // One random color per adapter: nextInt already returns a value in 0..length-1, so the
        // modulo below leaves the index unchanged.
        int randomIndex = new Random().nextInt(colors.length);
        this.backgroundColor = colors[randomIndex % colors.length];
    }

    /**
     * Caches the row's child views so findViewById runs only when a new row is inflated, not on
     * each recycle.
     */
    private static class ViewHolder {
        LinearLayout container;             // 컨테이너 색상
        TextView line1;                     // 첫줄
        TextView line2;                     // 둘째줄
        TextView price;                     // 가격
        TextView distance;                  // KM
        ImageView image;                    // 사진이 있는경우 표시
    }

    @Override
    public HashMap getItem(int position) {
        // Returns null instead of throwing for a null list or a null element; getView then fails
        // inside its try block and shows an error text.
        if (requests == null) return null;
        if (requests.get(position) == null) {
            Log.e("RentHouse", "alist.get(" + position + ")==null");
            return null;
        }
        return (HashMap) requests.get(position);
    }

    @Override
    public int getCount() {
        return requests == null ? 0 : requests.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // These defaults survive a parsing failure: line1 stays empty, price shows 0, no stays -1,
        // and isOpen false gives the gray background.
        String line1 = "", line2 = "";
        boolean isOpen = false;                        // 거래상태중
        boolean isUrgent = false;                      // 긴급
        boolean isReply = false;                       // 내가 올린 글
        long price = 0;                                    // 가격
        int no = -1;

        if (convertView == null) {
            colorIndex++;
            convertView = inflater.inflate(LayoutRes.listitem_userrequest, parent, false);
            holder = new ViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(IdRes.ll_all);
            holder.line1 = (TextView) convertView.findViewById(IdRes.tv_line1);
            holder.line2 = (TextView) convertView.findViewById(IdRes.tv_line2);
            holder.price = (TextView) convertView.findViewById(IdRes.tv_price);
            holder.distance = (TextView) convertView.findViewById(IdRes.tv_km);
            holder.image = (ImageView) convertView.findViewById(IdRes.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may have had its image hidden by the photo check further down, so it is
        // made visible again with the placeholder first.
        if (holder.image != null) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(MipmapRes.ic_launcher);
        }

        try {
            HashMap map = getItem(position);

            // Every numeric field arrives as a String; a missing or non-numeric value throws here
            // and jumps to the catch before line1 is built.
            no = Integer.parseInt((String) map.get("no"));
            String uid = (String) map.get("uid");                        // 글올린 사람 uid
            int requestTypeIndex = Integer.parseInt((String) map.get("request_type")); 		// 요청타입
            int rentTypeIndex = Integer.parseInt((String) map.get("rent_type")); 			// 임대타입
            isOpen = Integer.parseInt((String) map.get("open")) == 1;
            isUrgent = Integer.parseInt((String) map.get("urgent")) == 1;
            // Parsed as a double and then truncated, so "1500.75" gives a price of 1500.
            price = (long) Double.parseDouble((String) map.get("price"));                        // 희망금액

            String countryCode = (map.get("countryCode") == null) ? "" : (String) map.get("countryCode");
            String countryName = (map.get("countryName") == null) ? "" : (String) map.get("countryName");

            // For position 0 with code "US" and name "United States" this starts "1.US(United
            // States)", followed by the case_no text, the number and ". ".
            line1 = position + 1 + "." + countryCode + "(" + countryName + ")" + activity.getString(StringResources.case_no) + no + ". ";
            if (isUrgent) line1 += activity.getString(StringResources.urgent_on) + "!!!";                                    // 긴급여부

            // KM
            if (LocationTracker.lastLocation != null) {
                double latitude = 0, longitude = 0;
                try {
                    if (map.get("latitude") != null) latitude = Double.parseDouble((String) map.get("latitude"));
                    if (map.get("longitude") != null)
                        longitude = Double.parseDouble((String) map.get("longitude"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A coordinate of exactly 0, or one that failed to parse, counts as missing.
                if (latitude != 0 && longitude != 0) {
                    double distance = MapUtils.distanceKm(latitude, longitude,
                            LocationTracker.lastLocation.getLatitude(), LocationTracker.lastLocation.getLongitude());
                    // At 1000 km or more the value is floored to an integer, so 1234.56 shows
                    // "1234"; shorter distances keep the full double text.
                    String text = distance >= 1000 ? "" + (int) Math.floor(distance) : "" + distance;
                    text += activity.getString(StringResources.str_km);
                    holder.distance.setText("" + text);
                    holder.distance.setVisibility(View.VISIBLE);
                } else {
                    holder.distance.setText("");
                    holder.distance.setVisibility(View.GONE);
                }
            } else {
                holder.distance.setText("");
                holder.distance.setVisibility(View.GONE);
            }

            // close 면 제목
            boolean isMine = uid.equals("" + AuthSession.getUserNo());
            String closedTitle = "";
            if (isMine) {
                closedTitle += "[" + activity.getString(StringResources.you) + "]";
                isReply = true;
            }

            if (!isOpen) {
                closedTitle += "[" + activity.getString(StringResources.close) + "]";
            }
            String title = closedTitle;

            // The type tables are loaded before they are indexed; an index outside either array
            // throws and is caught below.
            RentDataStore.loadTypes(activity);
            title += RentDataStore.requestTypes[requestTypeIndex] + ": " + RentDataStore.rentTypes[rentTypeIndex];
            title += AppUtils.decodeUrl((String) map.get("title")).trim(); // 제목

            line2 = "" + title;
            // The wanted address goes on a new line only when it is present and not blank.
            if (map.get("address_request") != null && !((String) map.get("address_request")).trim().isEmpty()) {
                line2 += "\n" + activity.getString(StringResources.address_wantto) + " " + (String) map.get("address_request");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in parsing replaces line2 with the exception message; line1 keeps
            // whatever had been built before the failure.
            line2 = "error at " + e.getLocalizedMessage();
        }

        // 이미지 로딩
        String filename = PhotoCache.getCachePath("rent_userrequest", no, 0, true);
        // The image stays hidden when there is no cache path or loadImage reports failure, so only
        // rows with a loaded photo show it.
        if (filename == null || filename.isEmpty() || !PhotoCache.loadImage(activity, filename, holder.image, false)) {
            holder.image.setVisibility(View.GONE);
        }
        holder.line1.setText(line1);
        holder.line2.setText(line2);
        holder.price.setText("" + AppUtils.formatCurrency(price));
        holder.line1.requestLayout();
        holder.line2.requestLayout();
        holder.price.requestLayout();
        holder.distance.requestLayout();


        // background color
        if (!isOpen)
            holder.container.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.gray));
        else {
            // Background priority: closed rows are gray (set just above), then urgent rows red,
            // then the user's own posts, then the alternating colors.
            if (isUrgent)
                holder.container.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.red_urgent));
            else {
                if (isReply)
                    holder.container.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.chat_user_reply_background_color));
                else {
                    // Even positions (0, 2, 4, ...) take this adapter's random color and odd
                    // positions white.
                    if ((position % 2) == 0)
                        holder.container.setBackgroundColor(Color.parseColor(backgroundColor));
                    else
                        holder.container.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.white));
                }
            }
        }

        return convertView;
    }

}
