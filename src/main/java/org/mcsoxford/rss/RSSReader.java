/*
 * Downloads one RSS feed over HTTP, parses it with a pull parser and stores each dated item in
 * NewsStore. load opens the connection, checks the status and hands the stream to parse. It
 * signals the handler in finally, whether it returned or threw. The connection is kept in a field
 * so that close can disconnect it afterwards.
 */
package org.mcsoxford.rss;

import news.NewsStore;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's own RSS reader: fetches one feed, puts its items into NewsStore's map keyed by their
 * publication time, and tells the handler (7340801, arg1 = mode) when it is done, also when the
 * fetch failed; the failure itself is thrown to the caller.
 */
public class RSSReader
{
	private HttpURLConnection connection = null;

	public boolean load(Handler handler, String url, int mode) throws Exception
	{
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int code = connection.getResponseCode();
			// Any status other than 200 ends the fetch with an IOException, and the handler
			// message still goes out.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());

			InputStream in = connection.getInputStream();
			try {
				parse(in);
			} finally {
				in.close();
			}
			return true;
		} finally {
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(7340801, mode, 0));
		}
	}

	/** Each <item>'s title, link and pubDate; items without a readable pubDate are skipped. */
	private static void parse(InputStream in) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take the encoding from the XML itself.
		parser.setInput(in, null);
		// Locale.US makes English day and month names parse whatever the device's locale is.
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		HashMap<String, String> item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// getName is null for text events, so tag is compared only after the event is known to
			// be a start or end tag.
			String tag = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				// Title, link and pubDate are read only inside an item, so the channel's own title
				// and link are skipped.
				if (tag.equals("item"))
					item = new HashMap<>();
				else if (item != null && tag.equals("title"))
					item.put("Title", parser.nextText().trim());
				else if (item != null && tag.equals("link"))
					item.put("Link", parser.nextText().trim());
				else if (item != null && tag.equals("pubDate"))
					item.put("news_date", parser.nextText().trim());
			} else if (event == XmlPullParser.END_TAG && tag.equals("item")) {
				// Items whose pubDate does not parse are dropped silently, and an item with a time
				// already stored replaces the earlier one.
				if (item.get("news_date") != null) {
					try {
						NewsStore.putNews(rfc822.parse(item.get("news_date")).getTime(), item);
					} catch (java.text.ParseException ignored) {
					}
				}
				item = null;
			}
		}
	}

	public void close()
	{
		if (connection != null)
			connection.disconnect();
		connection = null;
	}
}
