/*
 * Holds the three values a news row needs; the description, category and image name given to the
 * constructor are not kept.
 */
package xyz.obviren.renthouse.news_rss;

/**
 * One news row: its title and date, and the key of its entry in NewsStore's map. The news list
 * leaves the row's description, category and image empty (null).
 */
class NewsItem
{
	private final String title;
	private final String date;
	/**
	 * The time in milliseconds that keys the item in NewsStore's map.
	 */
	private final Long key;

	NewsItem(String title, String description, String date, String category, String imageName, Long key)
	{
		this.title = title;
		this.date = date;
		this.key = key;
	}

	String getTitle()
	{
		return title;
	}

	String getDate()
	{
		return date;
	}

	Long getKey()
	{
		return key;
	}
}
