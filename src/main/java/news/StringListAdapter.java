/*
 * Binds a list of strings to RecyclerView rows, inflating each row with the activity's inflater
 * and setting its text. The list is held as given, not copied, so a change to it shows only after
 * the adapter's notify methods are called.
 */
package news;

import app.resources.LayoutRes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows plain strings, one listitem_planet_row each: the news screen's fallback list.
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.RowHolder>
{
	private final List<String> items;
	private final Activity activity;

	public StringListAdapter(List<String> items, Activity activity)
	{
		this.items = items;
		this.activity = activity;
	}

	static class RowHolder extends RecyclerView.ViewHolder
	{
		RowHolder(TextView view)
		{
			super(view);
		}
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The row layout's root view must be a TextView for this cast to succeed.
		return new RowHolder((TextView) LayoutInflater.from(activity)
			.inflate(LayoutRes.listitem_planet_row, parent, false));
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position)
	{
		((TextView) holder.itemView).setText(items.get(position));
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}
}
