/*
 * Keeps, for the whole process, the news items that the RSS readers find and the keyword source
 * that the news screen uses. loadSource records the type and picks the keyword string at
 * currentIndex. Feed threads add items through putNews, and clearNews empties the map; both lock
 * on the map. getNewsMap returns the live map itself, so readers see later additions.
 */
package news;

import app.resources.ArrayIds;

import android.content.Context;

import java.util.HashMap;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The news found by the RSS searches, kept for the whole process: a map from the item's time to
 * its fields ("Title", "news_date", "Link"), newest last.
 */
public class NewsStore
{
	/** The item type whose keyword source was last loaded, so the type the map holds. */
	public static int selectedType = 0;
	private static int currentIndex = 0;
	/**
	 * Keys are times in milliseconds, so of two items with the same time only the one put last is
	 * kept.
	 */
	private static final TreeMap<Long, HashMap> newsMap = new TreeMap<>();

	/**
	 * The ";"-separated keywords at the current index of news_keyword_define_renthouse, or "" (no
	 * source) when the index is outside it.
	 */
	public static String loadSource(Context context, int type)
	{
		selectedType = type;
		String[] sources = context.getResources().getStringArray(ArrayIds.news_keyword_define_renthouse);
		if (currentIndex < 0 || currentIndex >= sources.length)
			return "";
		return sources[currentIndex];
	}

	public static int getCurrentIndex()
	{
		return currentIndex;
	}

	public static void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	public static NavigableMap<Long, HashMap> getNewsMap()
	{
		return newsMap;
	}

	/** Called from the feed threads. */
	public static void putNews(long time, HashMap item)
	{
		synchronized (newsMap) {
			newsMap.put(time, item);
		}
	}

	public static void clearNews()
	{
		synchronized (newsMap) {
			newsMap.clear();
		}
	}
}
