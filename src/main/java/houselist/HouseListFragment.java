/*
 * Shows the listings held in DataStore in a ListView. onCreateView inflates the layout and finds
 * the list, and onStart binds the adapter on every start, creating one only when none exists.
 * onDestroyView drops the adapter, so the next start builds a fresh one for the new view. An item
 * click opens Content_Salehouse with the position and records the position, so a later bind can
 * scroll back to it.
 */
package houselist;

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

import xyz.obviren.renthouse.salehouse.manage.MainActivity_Map_Manage_sale;
import xyz.obviren.renthouse.salehouse.view.Content_Salehouse;

public class HouseListFragment extends Fragment {

    private HouseListAdapter adapter;
    /**
     * Stays -1 until an item is clicked; it is read only when a new adapter is created.
     */
    private int selectedPosition = -1;

    private ListView listView;

    public HouseListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_list_common, container, false);
        listView = view.findViewById(IdRes.lv_frag1);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void bindAdapter() {
        // Nothing is bound without data or before the view exists; the next onStart tries again.
        if (DataStore.getItems() == null || listView == null) {
            return;
        }

        if (adapter == null) {
            adapter = new HouseListAdapter(getActivity(), DataStore.getItems(), true);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Positions 0 and below both select the first row.
            if (selectedPosition <= 0) {
                listView.setSelection(0);
            } else {
                listView.setSelection(selectedPosition);
            }
        } else {
            // With an adapter already set, the list is only redrawn.
            listView.invalidate();
        }

        // The click listener is set again on every bind, replacing the earlier one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter is null after onDestroyView, so a click that arrives after that does
                // nothing.
                if (adapter == null || DataStore.getItems() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), Content_Salehouse.class);
                intent.putExtra("pos", position);
                // The manage screen's list shows the user's own listings: the detail opens in "my" mode.
                if (getActivity() instanceof MainActivity_Map_Manage_sale) intent.putExtra("type", "my");
                startActivity(intent);
                // Recorded so that the next adapter created for this fragment scrolls to the
                // clicked row.
                selectedPosition = position;
            }
        });
    }

}
