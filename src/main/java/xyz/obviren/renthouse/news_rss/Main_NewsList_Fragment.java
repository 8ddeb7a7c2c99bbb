/*
 * Shows a list of RSS news for one item type, taking its search keywords from NewsStore as a
 * ';'-separated source string. fetchNews starts at most two RssFeedTask instances, which report
 * back through MainHandler. Once enough have finished, the handler builds items from NewsStore's
 * shared map, newest first, and shows them with NewsAdapter. The fetched news and the selected
 * type live in NewsStore statics, so a view recreated for the same type reuses them without
 * fetching. onStop cancels running tasks and saves the current index for each type, and onResume
 * restarts a fetch that was cut short.
 */
package xyz.obviren.renthouse.news_rss;

import ads.AdManager;

import app.auth.GoogleSignInHelper;

import app.resources.AppConstants;
import app.resources.AppUtils;
import app.resources.ArrayIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringResources;

import app.rss.RssFeedTask;

import news.NewsStore;
import news.StringListAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.obviren.renthouse.welcome.WelcomeActivity;

public class Main_NewsList_Fragment extends Fragment implements WelcomeActivity.EventCallback
{
	private static String lastNewsSource = "";
	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;

	/**
	 * The handler shows the list once completedCount reaches totalCount or 2, which matches the
	 * two tasks fetchNews starts.
	 */
	private int totalCount = 0;
	private int completedCount = 0;
	private MainHandler handler = new MainHandler();
	private RssFeedTask[] fetchTasks = null;
	/**
	 * Replaced in onCreate by the intent extra "str_item_type" when extras exist.
	 */
	private int itemType = 6;
	private List newsItems = new ArrayList();
	private List titleItems = new ArrayList();

	private void updateActionBarTitle()
	{
		ActionBar actionBar = ((AppCompatActivity) getActivity()).
		getSupportActionBar();
		if (actionBar == null)
			return;

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		// Builds the title only for the selected type; otherwise the title is set empty. Example:
		// source "rent+house;flat" with current index 2 becomes "(3)rent house flat".
		if(adapter!=null)
		{
			String title = "";
			if(NewsStore.selectedType == this.itemType)
			{
				title = NewsStore.loadSource(getActivity(), this.itemType);
				title = title.replaceAll("\\+"," ");
				title = "("+(NewsStore.getCurrentIndex()+1)+")"
				+title.replaceAll("\\;"," ");
				title = title.trim();
			}
			actionBar.setTitle(title);
		}
	}
	private void buildNewsItems()
	{
		// Returns early on an empty map, leaving the previous items in place.
		if(NewsStore.getNewsMap()==null
		|| NewsStore.getNewsMap().size()==0)
			return;

		if(newsItems != null)
			newsItems.clear();

		if(titleItems != null)
			titleItems.clear();

		String date,title;
		HashMap map;
		Long key;
		NewsItem item=null;
		int index=0;
		// newest first
		Iterator it =
		NewsStore.getNewsMap()
		.descendingKeySet()
		.iterator();
		while(it.hasNext())
		{
			index++;
			key = (Long)it.next();
			map = NewsStore.getNewsMap().get(key);
			// Numbering follows the descending key order, so with keys 10, 20 and 30 the item for
			// 30 is titled "(1)...".
			title = "("+index+")"+(String) map.get("Title");
			date = (String) map.get("news_date");
			item = new NewsItem(title, null, date, null, null, key);
			newsItems.add(item);
		}
	}

	private void clearRecyclerAdapter()
	{
		if(recyclerView != null)
			recyclerView.setAdapter(null);

		if(adapter != null)
		adapter.notifyDataSetChanged();
	}

	private synchronized void fetchNews(boolean needClear)
	{
		// Checked before any clearing, so without a network the current list stays on screen.
		if(!AppUtils.isNetworkConnected(getActivity()))
		{
			AppUtils.showMessage(getActivity(), 
				getString(StringResources.no_internet_connection));

			return;
		}

		if(needClear)
		{
			clearRecyclerAdapter();
			NewsStore.clearNews();
		}

		lastNewsSource = NewsStore.loadSource(getActivity(), itemType);
		if(lastNewsSource==null || lastNewsSource.isEmpty())
		{
			return;
		}
		
		// Example: "a;b;c" gives totalCount 3, but only tasks 0 and 1 start below. A source made
		// only of ";" splits to no keywords, and the fetch stops.
		String[] keywords = lastNewsSource.split(";");
		totalCount = keywords.length;

		completedCount = 0;
		if(keywords.length == 0)
			return;

		fetchTasks = new RssFeedTask[keywords.length];
		for (int i = 0; i < keywords.length; ++i)
		{
			// showProgress runs once per started task, while the handler hides the progress only
			// once.
			if(i < 2)
			{
				((WelcomeActivity)getActivity()).showProgress();
				fetchTasks[i] = new RssFeedTask(handler, keywords[i], i);
				fetchTasks[i].execute();
			}
		}
	}
	private synchronized void showNewsList()
	{
		// With no news or no source, a fixed test string array is shown with a message instead.
		if (NewsStore.getNewsMap() == null
				|| NewsStore.loadSource(getActivity(), itemType)==null
				|| NewsStore.loadSource(getActivity(), itemType).isEmpty())
		{
			String[] entries = getResources().getStringArray(ArrayIds.testEntries);
			List<String> strings = new ArrayList<>(Arrays.asList(entries));
			adapter = new StringListAdapter(strings, getActivity());
			recyclerView.setAdapter(adapter);
			AppUtils.showMessage(getActivity(),
					getString(StringResources.str_any_news_result));

			return;
		}

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			adapter = null;
		}

		buildNewsItems();
		newsItems = getNewsItems();
		if (recyclerView == null)
		{
			Log.e("RentHouse", "bypass! mRecyclerView == null.");
			return;
		}

		adapter = new NewsAdapter(getActivity(),newsItems);
		recyclerView.setAdapter(adapter);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((WelcomeActivity)getActivity()).setEventCallback(this);
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Each item type reads and saves its own current index under "pref_RentHouse" plus the
		// type; the key is kept in the shared AppConstants.newsTag.
		if(getActivity().getIntent()!=null 
		&& getActivity().getIntent().getExtras() != null)
		{
			itemType = getActivity().getIntent()
				.getExtras().getInt("str_item_type", 6);
		}
		AppConstants.newsTag = "pref_RentHouse"+itemType;
		NewsStore.setCurrentIndex(
			AppUtils.getPrefInt(getActivity(),AppConstants.newsTag,0));
		
		updateActionBarTitle();
		AdManager.showBannerFromActivity(getActivity(),true,false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutRes.fragment_main_news, container, false);
		recyclerView = view.findViewById(IdRes.recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(mLayoutManager);
		
		loadContent();
		
		return view;
	}
	
	private void loadContent()
	{
		// Reuses stored news only when NewsStore.selectedType equals this type; otherwise it
		// clears the store and fetches again.
		if(NewsStore.getNewsMap() != null
			&& NewsStore.selectedType == itemType)
			showNewsList();
		else
			fetchNews(true);

		updateActionBarTitle();
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * fragment.
	 */
	private class MainHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(getActivity() == null || getActivity().isFinishing())
			{
				Log.e("RentHouse","bypass because getActivity() activity was finished.");
				return;
			}

			switch (msg.what)
			{
			case 7340801: // a fetch task finished
				// arg1 is the task index. Clearing its slot counts each task once, and a message
				// that arrives after onStop has nulled the array is not counted. Example: with
				// totalCount 5, the second completion shows the list.
				if(msg.arg1 < 0)
					break;

				if(fetchTasks != null && fetchTasks[msg.arg1]!=null)
				{
					fetchTasks[msg.arg1] = null;
					completedCount++;
				}
				
				if(completedCount >= totalCount || completedCount >= 2)
				{
					showNewsList();
					((WelcomeActivity)getActivity()).hideProgress();
					return;
				}
			break;

			case -1862270958: // snackbar message
			{
				if(msg.obj != null)
				{
					String message = (String)msg.obj;
					AppUtils.showSnackbar(getActivity(), message,
						getActivity().findViewById(
							IdRes.rel_all));
				}
			}
			break;

			case 152043537: // plain message
			{
				if(msg.obj != null)
				{
					String message = (String)msg.obj;
					AppUtils.showMessage(getActivity(), message);
				}
			}
			break;

			case 9437237:
				((WelcomeActivity)getActivity()).showProgress();
			break;
				
			case 9437238:
				((WelcomeActivity)getActivity()).hideProgress();
			break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Example for the restart check below: totalCount 3 with one completion before onStop
		// starts a new fetch. Before any fetch totalCount is 0, so nothing starts.
		GoogleSignInHelper.keepAlive(getActivity(), handler);
		// A fetch that onStop cancelled before it completed starts again.
		if(fetchTasks == null && completedCount < totalCount && completedCount < 2)
			fetchNews(true);
		updateActionBarTitle();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Dropping queued messages and cancelling the tasks keeps late results from updating a
		// stopped fragment.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);

		AppUtils.putPrefInt(getActivity(),AppConstants.newsTag,
			NewsStore.getCurrentIndex());
		
		if(fetchTasks != null)
		{
			for(int i=0;i<fetchTasks.length;i++)
			{
				if(fetchTasks[i]!=null && !fetchTasks[i].isCancelled())
				{
					fetchTasks[i].cancel(true);
					fetchTasks[i] = null;
				}
			}
			fetchTasks = null;
		}
	}

	@Override
	public void onEvent(int what, int value)
	{
		// An event with the same code as a finished fetch task makes the fragment reload its
		// content.
		if(what == 7340801)
			loadContent();
	}
	public List getNewsItems()
	{
		return newsItems;
	}
}
