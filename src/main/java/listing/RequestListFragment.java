/*
 * Binds RentDataStore's list to a ListView when the fragment starts, and drops the adapter when
 * its view is destroyed, so each new view builds a fresh adapter. A tapped row's position goes out
 * as the pos extra and is kept in selectedPosition, which restores the scroll position on the next
 * bind.
 */
package listing;

import adapter.RequestListAdapter;

import app.resources.IdRes;
import app.resources.LayoutRes;

import data.RentDataStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import xyz.obviren.renthouse.userrequest.manage.MainActivity_Map_Manage_userrequest;
import xyz.obviren.renthouse.userrequest.view.Content_Renthouse_request;

/**
 * Shows RentDataStore's request list, and a tap opens the detail screen for that row. The browse
 * and the manage screens both show it; from the manage screen the detail opens as "my".
 */
public class RequestListFragment extends Fragment {
	private ListView listView;
	private RequestListAdapter adapter;

	/**
	 * Stays -1 until a row is tapped, and any value of 0 or less scrolls to the top.
	 */
	private int selectedPosition = -1;

	public RequestListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutRes.fragment_list_common, container, false);
		listView = (ListView) v.findViewById(IdRes.lv_frag1);
		return v;
	}

	private void loadList() {
		// With no loaded list or no view, nothing is bound and nothing is queried here; a later
		// onStart binds once both exist.
		if (RentDataStore.getList() == null || listView == null) {
			return;
		}
		if (adapter == null) {
			adapter = new RequestListAdapter(getActivity(), RentDataStore.getList(), true);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setSelection(selectedPosition <= 0 ? 0 : selectedPosition);
		} else {
			// An existing adapter is kept, and the view is only asked to redraw.
			listView.invalidate();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Ignores a tap that comes after the adapter or the list was dropped.
				if (adapter == null || RentDataStore.getList() == null) return;

				Intent intent = new Intent(getActivity(), Content_Renthouse_request.class);
				intent.putExtra("pos", position);
				if (getActivity() instanceof MainActivity_Map_Manage_userrequest) intent.putExtra("type", "my");
				startActivity(intent);
				// Saved so that a view rebuilt after returning from the detail scrolls back to the
				// tapped row.
				selectedPosition = position;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// notifyDataSetInvalidated tells the ListView the data is gone, and nulling the adapter
		// makes the next onStart build a new one for the new view.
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
}
