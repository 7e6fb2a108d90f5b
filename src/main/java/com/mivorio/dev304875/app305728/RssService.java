/*
 * Handles each queued intent on the IntentService worker thread. It reads the channel id, URL and
 * flags from the extras, broadcasts FEED_STARTING, downloads the URL over HTTP and hands the
 * stream, gunzipped if needed, to a FeedParser built from ParserFactory rules, with an ItemSaver
 * receiving the parsed items. Errors go through showError, which posts to a Handler made in
 * onCreate so messages reach the main thread. A static request counter gates the FEED_PROCESSED
 * broadcast, and the static sharedParser lets onDestroy stop a parse still running.
 */
package com.mivorio.dev304875.app305728;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.feed.parser.FeedParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Downloads and parses a feed, broadcasting when processing starts and ends
 */
public class RssService extends IntentService {
	
	// Parser currently in use, stopped when the service is destroyed
	static private FeedParser 	sharedParser = null;
	/**
	 * Static, so it is shared by every instance; raised before a request and lowered after it, and
	 * FEED_PROCESSED is sent only when it falls back to zero.
	 */
	static private int			activeRequests = 0;
	
	private long				channelId = -1;
	private String				feedUrl = "";
	
	/**
	 * Null until onCreate runs; while null, showError drops the message.
	 */
	private Handler 			handler = null;
	
	private ItemSaver 			listener = null;
	private ParserFactory 		parserFactory = new ParserFactory();

	public RssService() {
		super("RssService");
	}

	private void showError(String message) {
		if (handler != null) {
			handler.post(new ErrorPoster(this, message));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		// Stops a parse that is still running, so the worker's parse call can end early.
		if (sharedParser != null) {
			sharedParser.stop();
			sharedParser = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle params = intent.getExtras();

		// Reset so a request without extras does not keep the previous URL; with null extras
		// nothing below runs and no broadcast is sent.
		feedUrl = "";
		if (params != null) {
			channelId = params.getLong("CHANNEL_ID");
			feedUrl = params.getString("URL");
			boolean mediaSupport = params.getBoolean("MEDIA_SUPPORT");
			boolean flickrActivity = params.getBoolean("FLICKR_ACTIVITY", false);
			boolean youTubeFeed = params.getBoolean("YOU_TUBE_FEED", false);

			// No media support for youtube feeds
			if (youTubeFeed)
				mediaSupport = false;
			
			// Start broadcast carrying the URL and STARTING=true, sent before the counter is
			// raised.
			Intent smellsLikeSpiritIntent = new Intent();
			smellsLikeSpiritIntent.setAction("com.mivorio.dev304875.app305728.intent.action.FEED_STARTING");
			smellsLikeSpiritIntent.addCategory(Intent.CATEGORY_DEFAULT);
			smellsLikeSpiritIntent.putExtra("URL", feedUrl);
			smellsLikeSpiritIntent.putExtra("STARTING", true);
			sendBroadcast(smellsLikeSpiritIntent);
			
			++activeRequests;
			
			FeedParser parser = sharedParser;

			// This branch uses one fixed rule set (Rss20ItemRules with media on) and no
			// document-type sniffing or WrappedInputStream.
			if (flickrActivity) {
				ContentResolver cr = getContentResolver();
				String url = feedUrl;

				listener = new ItemSaver(cr, channelId, true, false);

				String userAgent = "com.mivorio.dev304875.app305728";
				// System.setProperty is process-wide, so each branch sets its own value before
				// building its client.
				System.setProperty("httpclient.useragent", userAgent);
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams = httpClient.getParams();

				InputStream content = null;
				Header contentEncoding = null;

				try {
					HttpGet request = new HttpGet(url);
					// Socket read timeout in milliseconds: 10000 ms is 10 seconds.
					httpParams.setParameter("http.socket.timeout", new Integer(
							10000));
					// Redirects are not followed, so the body of a 3xx response is what reaches
					// the parser.
					HttpClientParams
							.setRedirecting(httpParams, false);
					HttpResponse response = httpClient.execute(request);
					content = response.getEntity().getContent();
					contentEncoding = response
							.getFirstHeader("Content-Encoding");
					// Only a gzip Content-Encoding, matched case-insensitively, is unwrapped; any
					// other encoding is passed on as is.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						content = new GZIPInputStream(content);
					}

					PushbackInputStream pb = null;

					try {
						pb = new PushbackInputStream(content, 1024);
						
						ArrayList rulesList = new ArrayList();
						parserFactory.addRules(rulesList, new Rss20ItemRules(true), true, false, false);

						com.feed.parser.rules.Rule[] rules = new com.feed.parser.rules.Rule[rulesList
								.size()];
						rulesList.toArray(rules);

						parser = new FeedParser(rules);
						sharedParser = parser;

						parser.parse(pb, listener);
					} catch (com.feed.parser.FeedParseException e) {
						showError(getString(R.string.error_parsing_xml));
					} catch (Exception e) {
						showError(e.getMessage());
					} finally {
						if (pb != null)
							pb.close();
						// Closes the raw stream even when parsing failed.
						content.close();
					}

				} catch (UnknownHostException e1) {
					showError(getString(R.string.unable_to_resolve_host));
				} catch (IOException e1) {
					showError(e1.getMessage());
				} catch (IllegalArgumentException e) {
					showError(e.getMessage());
				} catch (IllegalStateException ex) {
					showError(getString(R.string.invalid_url_unable_to_process_data));
				}

			} else {
				ContentResolver cr = getContentResolver();
				String url = feedUrl;

				// True only when the URL contains the host string checked; a null or empty URL
				// gives false.
				boolean prependImages = url != null && !url.equals("") && url.contains("www.pinterest.com");
				// mediaSupport was forced false for YOU_TUBE_FEED, yet the OR still passes true to
				// ItemSaver for those feeds.
				listener = new ItemSaver(cr, channelId, mediaSupport || youTubeFeed, prependImages);

				String userAgent = "Mozilla/5.0 (com.mivorio.dev304875.app305728)";
				System.setProperty("httpclient.useragent", userAgent);
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams = httpClient.getParams();

				InputStream content = null;
				Header contentEncoding = null;

				try {
					HttpGet request = new HttpGet(url);
					httpParams.setParameter("http.socket.timeout", new Integer(
							10000));
					httpParams.setParameter("http.useragent", userAgent);
					HttpClientParams
							.setRedirecting(httpParams, false);
					HttpResponse response = httpClient.execute(request);
					content = response.getEntity().getContent();
					contentEncoding = response
							.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						content = new GZIPInputStream(content);
					}

					PushbackInputStream pb = null;

					try {
						WrappedInputStream wi = new WrappedInputStream(content);
			            // The pushback buffer is 1024 bytes, matching the restore array, so
			            // unreading up to 1024 bytes always fits.
			            pb = new PushbackInputStream(wi, 1024);
			            
						// Try and detect which document type it is
						byte[] restore = new byte[1024];
						// One read may return fewer than 1024 bytes, and detection only sees
						// those; new String(restore) also decodes the unused tail of the array.
						int read = pb.read(restore);
						String first = new String(restore);
						// These are plain substring checks, so a feed holding both "<rss" and
						// "<feed" gets both rule sets.
						boolean bRDF = first.contains("<rdf:RDF");
						boolean bAtom = first.contains("<feed");
						boolean bRSS = first.contains("<rss");
						// Pushes back exactly the bytes read, so the parser sees the document from
						// its start; at end of stream read is -1 and nothing is pushed back.
						if (read > 0)
							pb.unread(restore, 0, read);
						
						// Unknown document type, try both RSS and Atom
						if (!bRDF && !bAtom && !bRSS)
						{
							bRSS = true;
							bAtom = true;
						}
						
						ArrayList rulesList = new ArrayList();
						if (bRDF)
						{
							// RDF adds two rule sets, one for items and one for the channel.
							parserFactory.addRules(rulesList, new RdfParser(), mediaSupport, youTubeFeed, true);
							parserFactory.addRules(rulesList, new RdfChannelParser(), mediaSupport, youTubeFeed, true);
						}
						if (bRSS)
							parserFactory.addRules(rulesList, new Rss20ItemRules(mediaSupport), mediaSupport, youTubeFeed, true);
						if (bAtom)
							parserFactory.addRules(rulesList, new AtomParser(), mediaSupport, youTubeFeed, true);
						
						com.feed.parser.rules.Rule[] rules = new com.feed.parser.rules.Rule[rulesList
								.size()];
						rulesList.toArray(rules);

						parser = new FeedParser(rules);
						// Shared before parsing starts so onDestroy can stop this parse.
						sharedParser = parser;
						
						parser.parse(pb, listener);
					} catch (com.feed.parser.FeedParseException e) {
						showError(getString(R.string.error_parsing_xml));
					} catch (Exception e) {
						showError(e.getMessage());
					} finally {
						if (pb != null)
							pb.close();
						content.close();
					}

				} catch (UnknownHostException e1) {
					showError(getString(R.string.unable_to_resolve_host));
				} catch (IOException e1) {
					showError(e1.getMessage());
				} catch (IllegalArgumentException e) {
					showError(e.getMessage());
				} catch (IllegalStateException ex) {
					showError(getString(R.string.invalid_url_unable_to_process_data));
				}
			}

			// Lowered after either branch finishes; the errors caught above do not skip it.
			--activeRequests;
			
			if (activeRequests == 0)
			{
				smellsLikeSpiritIntent = new Intent();
				smellsLikeSpiritIntent.setAction("com.mivorio.dev304875.app305728.intent.action.FEED_PROCESSED");
				smellsLikeSpiritIntent.addCategory(Intent.CATEGORY_DEFAULT);
				smellsLikeSpiritIntent.putExtra("URL", feedUrl);
				smellsLikeSpiritIntent.putExtra("STARTING", false);
				sendBroadcast(smellsLikeSpiritIntent);
			}
			
			if (sharedParser != null)
			{
				// Cleared so a later onDestroy does not stop a parser whose work is done.
				sharedParser = null;
			}
				
		}
	}
}
