/*
 * Turns a list of string-valued maps, one per listing, into list rows. Each row view is inflated
 * once, and its subviews are cached in a ViewHolder stored as the view's tag; recycled rows are
 * refilled through that holder. getView parses the map fields into two text lines, a distance from
 * the last known location, a price and a cached thumbnail. It then picks the row background from
 * the open state, whether the current user owns the listing, and row parity. One random colour
 * from a shared resource array is chosen per adapter for even rows.
 */
package rentlist;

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

public class RentListAdapter extends BaseAdapter {
	private ArrayList items;
	private static int creted_view_count;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * One colour string chosen per adapter; it is used only on even rows that are open and not the
	 * user's own.
	 */
	private String row_color;
	private static String[] colors;

	private static class ViewHolder {
		ImageView thumbnail;
		TextView line1;
		TextView line2;
		TextView price;
		LinearLayout rowLayout;
		TextView distance;
	}

	public RentListAdapter(Activity activity, ArrayList items, boolean sell) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.items = items;
		this.creted_view_count = 0;

		// The colour array is read from resources by the first adapter built and reused by every
		// later one.
		if (colors == null) {
			colors = activity.getResources().getStringArray(ArrayIds.colors_listitem);
		}
		Random random = new Random();
		// An empty colour array makes nextInt throw IllegalArgumentException; with five colours
		// the index is 0 to 4.
		int index = random.nextInt(colors.length);
		row_color = colors[index % colors.length];
	}

	@Override
	public HashMap getItem(int position) {
		// A null list or a null entry gives null instead of an exception; an out-of-range position
		// still throws from ArrayList.get.
		if (items == null) {
			return null;
		}
		if (items.get(position) == null) {
			Log.e("RentHouse", "alist.get(" + position + ")==null");
			return null;
		}
		return (HashMap) this.items.get(position);
	}

	@Override
	public int getCount() {
		return (this.items == null) ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cnvtV, ViewGroup parent) {
		ViewHolder holder = null;
		View itemView = null;
		// These are declared outside the try so that values parsed before a failure still drive
		// the price and background afterwards.
		boolean you = false;
		long rent_int = 0;
		int house_floor = 0;
		int open = 0;

		// A new row inflates the layout and caches its subviews; a recycled row reuses the cached
		// holder and skips findViewById.
		if (cnvtV == null) {
			creted_view_count++;
			itemView = inflater.inflate(LayoutRes.listitem_rent_sale, parent, false);
			holder = new ViewHolder();
			holder.rowLayout = (LinearLayout) itemView.findViewById(IdRes.ll_all);
			holder.line1 = (TextView) itemView.findViewById(IdRes.tv_line1);
			holder.line2 = (TextView) itemView.findViewById(IdRes.tv_line2);
			holder.price = (TextView) itemView.findViewById(IdRes.tv_price);
			holder.distance = (TextView) itemView.findViewById(IdRes.tv_km);
			holder.thumbnail = (ImageView) itemView.findViewById(IdRes.iv);

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) cnvtV.getTag();
			itemView = cnvtV;
		}

		// Resetting to the launcher icon keeps a recycled row from showing the previous listing's
		// photo.
		if (holder.thumbnail != null) {
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageResource(MipmapRes.ic_launcher);
		}

		String strLine1 = "";
		String strLine2 = "";
		String distance = "";
		int no = -1;
		try {
			HashMap map = getItem(position);
			no = Integer.parseInt((String) map.get("no"));
			String uid = (String) map.get("uid");
			// line 1 is only shown once it has been built completely
			String number = (position + 1) + ".";
			int rent_type = Integer.parseInt((String) map.get("rent_type"));
			int house_type = Integer.parseInt((String) map.get("house_type"));
			open = Integer.parseInt((String) map.get("open"));
			int house_size = 0;
			if (map.get("size") != null) {
				// The size is floored, so "85.7" becomes 85.
				house_size = (int) Math.floor(Double.parseDouble((String) map.get("size")));
			}
			house_floor = Integer.parseInt((String) map.get("floor"));
			int house_floor_total = Integer.parseInt((String) map.get("floor_total"));
			String strCountryCode = "";
			if (map.get("countryCode") != null) {
				strCountryCode = (String) map.get("countryCode");
			}

			String strCountryName = "";
			if (map.get("countryName") != null) {
				strCountryName = (String) map.get("countryName");
			}
			String strAdminArea = "";
			if (map.get("adminArea") != null) {
				strAdminArea = (String) map.get("adminArea");
			}
			String strLocality = "";
			if (map.get("locality") != null) {
				strLocality = (String) map.get("locality");
			}
			String strPriceUnit = "";
			if (map.get("price_unit") != null) {
				strPriceUnit = (String) map.get("price_unit");
			}
			String strSizeUnit = "";
			if (map.get("size_unit") != null) {
				strSizeUnit = (String) map.get("size_unit");
			}
			String strHouseType = "";
			// A house type index outside the table is caught here and leaves the type empty
			// instead of failing the row.
			try {
				strHouseType = DataStore.houseTypes[house_type];
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// With position 0, no 12, size 30 and floor 3 of 10, this reads like "1.[12]<code>
			// <country>:<area> <locality> 30 <unit>.(3/10<floor word>)<type>".
			strLine1 = number + "[" + no
					+ "]" + strCountryCode + " " + strCountryName + ":" + strAdminArea + " " + strLocality + " " + house_size + " "
					+ strSizeUnit + ".(" + house_floor + "/" + house_floor_total +
					activity.getString(StringResources.str_floor) + ")" + strHouseType;

			// A distance is computed only when a last location exists and both listing coordinates
			// are nonzero; a coordinate of exactly 0 counts as missing.
			if (LocationTracker.lastLocation != null) {
				double latitude = 0.0;
				double longitude = 0.0;
				try {
					if (map.get("latitude") != null) {
						latitude = Double.parseDouble((String) map.get("latitude"));
					}
					if (map.get("longitude") != null) {
						longitude = Double.parseDouble((String) map.get("longitude"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (latitude != 0 && longitude != 0) {
					double dist = MapUtils.distanceKm(latitude,
							longitude,
							LocationTracker.lastLocation.getLatitude(),
							LocationTracker.lastLocation.getLongitude());
					// At 1000 km or more the value is floored, so 1234.56 gives "1234"; below that
					// the full double text is kept, so 12.345 gives "12.345".
					distance = (dist >= 1000) ? (int) Math.floor(dist) + "" : dist
							+ "";
					distance += activity.getString(StringResources.str_km);
				}
			}

			// An empty distance hides the view with GONE, so it takes no space in the row.
			if (distance != null && !distance.trim().isEmpty()) {
				holder.distance.setText(distance + "");
				holder.distance.setVisibility(View.VISIBLE);
			} else {
				holder.distance.setText("");
				holder.distance.setVisibility(View.GONE);
			}

			// The listing's uid is compared with the user number as text; a match tags the row and
			// later selects the own-listing background.
			if (uid.equals(AuthSession.getUserNo() + "")) {
				strLine2 += "[" + activity.getString(StringResources.you) + "]";
				you = true;
			}

			if (open != 1) {
				strLine2 += "[" + activity.getString(StringResources.close) + "]";
			}

			String rent_type_str = "";

			// This lookup has no local guard, so a bad rent type index falls to the outer catch.
			rent_type_str = DataStore.rentTypes[rent_type];
			strLine2 += activity.getString(StringResources.rent) + ": " + rent_type_str +
					AppUtils.decodeUrl((String) map.get("title")).trim();
			// The price is parsed last; any earlier failure leaves it at 0, which is formatted as
			// the shown price.
			rent_int = Long.parseLong((String) map.get("price"));

		} catch (Exception ex) {
			ex.printStackTrace();
			strLine2 = "error:" + ex.getLocalizedMessage();
		}

		// The photo path is built from the listing number, which stays -1 if "no" could not be
		// parsed; the thumbnail is hidden when there is no path or loading reports false.
		String filename = PhotoCache.getCachePath("rent", no, 0, true);
		if (filename == null || filename.isEmpty()
				|| !PhotoCache.loadImage(activity, filename, holder.thumbnail, false)) {
			holder.thumbnail.setVisibility(View.GONE);
		}

		String price_str = AppUtils.formatCurrency(rent_int);

		holder.line1.setText("" + strLine1);
		holder.line2.setText("" + strLine2);
		holder.price.setText("" + price_str);

		// Each text view is asked to be measured again for its new content.
		holder.line1.requestLayout();
		holder.line2.requestLayout();
		holder.price.requestLayout();
		holder.distance.requestLayout();

		// Background priority: closed listings are gray, then the user's own listings, then
		// alternating colours.
		if (open != 1) {
			holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.gray));
		} else {
			if (you) {
				holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity,
						ColorIds.chat_user_reply_background_color));
			} else {
				// Positions 0, 2 and 4 get the adapter's random colour; positions 1 and 3 are
				// white.
				if (position % 2 == 0) {
					holder.rowLayout.setBackgroundColor(Color.parseColor(row_color));
				} else {
					holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.white));
				}
			}
		}

		return itemView;
	}
}
