/*
 * Shows the shared DataStore listing list in a ListView. The view is inflated in onCreateView, and
 * onStart builds the adapter once per view lifetime and scrolls back to the last clicked row.
 * onDestroyView drops the adapter, so the next view gets a fresh one. Clicking a row opens the
 * detail screen with the row position, in "my" mode when the host is the manage activity.
 */
package rentlist;

import app.resources.IdRes;
import app.resources.LayoutRes;

import data.DataStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import xyz.obviren.renthouse.rent.manage.MainActivity_Map_Manage_rent;
import xyz.obviren.renthouse.rent.view.Content_Renthouse;

public class RentListFragment extends Fragment {
	private ListView listView;
	private RentListAdapter adapter;

	/**
	 * Stays -1 until a row is clicked; it outlives onDestroyView, so a recreated list returns to
	 * that row.
	 */
	private int selectedPosition = -1;

	public RentListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutRes.fragment_list_common,
				container, false);
		listView = (ListView) v.findViewById(IdRes.lv_frag1);
		return v;
	}

	private void loadList() {
		// If the data or the view is not ready yet, nothing happens; the next onStart tries again.
		if (DataStore.getItems() == null || listView == null) {
			return;
		}
		if (adapter == null) {
			adapter = new RentListAdapter(getActivity(), DataStore.getItems(), true);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Both -1 and 0 scroll to the top.
			if (selectedPosition <= 0) {
				listView.setSelection(0);
			} else {
				listView.setSelection(selectedPosition);
			}
		} else {
			// With an existing adapter, the list view is only redrawn.
			listView.invalidate();
		}
		// The click listener is set again on every call, replacing the earlier one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (adapter == null || DataStore.getItems() == null) return;

				Intent intent = new Intent();
				intent.setClass(getActivity(), Content_Renthouse.class);
				// The detail screen receives only the position, which indexes the same DataStore
				// list.
				intent.putExtra("pos", position);
				// The manage screen's list shows the user's own listings: the detail opens in "my" mode.
				if (getActivity() instanceof MainActivity_Map_Manage_rent) intent.putExtra("type", "my");
				startActivity(intent);
				selectedPosition = position;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter belongs to the destroyed view, so it is invalidated and dropped, and
		// loadList builds a new one for the next view.
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
			adapter = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		loadList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
