/*
 * Runs a list of ad tag URLs one after another and gathers the parsed ads from each into one
 * playlist result. startPlaylist adds a correlator to URLs lacking one and requests the first
 * through VideoAdsService.requestAd, with this object as the listener. Each onAdsLoaded or onError
 * then advances index and requests the next URL, so one request is in flight at a time. When the
 * list runs out, the listener receives the successful lists, or onPlaylistError if none succeeded.
 * parsePlaylist separately pulls the URLs out of a playlist XML document.
 */
package tv.twitch.android.service.receivers;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.service.VideoAdsService;

public class VideoAdsPlaylistReceiver implements VideoAdsReceiver.Listener {

    public interface Listener {
        public void onPlaylistLoaded(List playlist);
        public void onPlaylistError();
    }

    private Listener listener;
    private Context context;
    /**
     * Set by startPlaylist. onAdsLoaded and onError read it, so they must not run before a
     * playlist has started.
     */
    private List<String> urls;
    /**
     * Holds one entry per URL that loaded, in request order; failed URLs add nothing.
     */
    private List<List> results;
    /**
     * Position in urls of the request currently in flight.
     */
    private int index;

    public VideoAdsPlaylistReceiver(Listener listener, Context ctx) {
        this.listener = listener;
        this.context = ctx;
        results = new ArrayList<List>();
        index = 0;
    }

    /**
     * Collects the trimmed, non-empty text found inside Preroll elements, in document order.
     * Returns null only when no parser can be created; a parse error partway through returns the
     * URLs gathered so far.
     */
    public List parsePlaylist(Object data) {
        ArrayList<String> urlList = new ArrayList<String>();
        XmlPullParserFactory factory;
        XmlPullParser parser;

        boolean done = false;
        boolean inPreroll = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(((String) data).getBytes(Charset.forName("UTF-8")));
        // Handles CDATA tags

        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            parser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            return null;
        }

        try {
            parser.setInput(bis, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String tagName;

                switch (eventType) {
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if (tagName.equals("Preroll"))
                        inPreroll = false;
                    break;

                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (tagName.equals("Preroll"))
                        inPreroll = true;
                    break;
                case XmlPullParser.CDSECT:
                case XmlPullParser.TEXT:
                    // Text and CDATA are treated the same way
                    String text = parser.getText().trim();
                    if (text.length() > 0 && inPreroll)
                        urlList.add(text);
                    break;
                }

                try {
                    // next reports CDATA as TEXT and joins it with resolved entity references
                    // (&amp;), so a URL arrives whole in the TEXT case.
                    eventType = parser.next();
                } catch (IOException e) {
                    done = true;
                }
            }
        } catch (XmlPullParserException e) {
        }

        return urlList;
    }

    @Override
    public void onAdsLoaded(List data) {
        results.add(data);
        index++;

        if (index < urls.size()) {
            VideoAdsService.requestAd(urls.get(index), context, this); // Pass-thru
        } else {
            listener.onPlaylistLoaded(results);
        }
    }

    @Override
    public void onError() {
        // Take three URLs where the first fails, the second loads and the third fails. onError
        // moves index to 1, onAdsLoaded stores one list and moves to 2, and the last onError
        // reaches 3 and delivers that single list.
        index++;

        if (index < urls.size()) {
            VideoAdsService.requestAd(urls.get(index), context, this); // Pass-thru
        } else {
            // Return the least worst
            if (results.size() > 0) {
                listener.onPlaylistLoaded(results);
            } else {
                listener.onPlaylistError(); // Total failure
            }
        }
    }

    /**
     * Unlike onError, this does not move on to the next URL; the whole playlist is reported as
     * failed at once.
     */
    public void onRequestError(KrakenApi$ErrorType errorType) {
        listener.onPlaylistError();
    }

    public void startPlaylist(List targetUrls) {
        for (int i = 0; i < targetUrls.size(); i++) {
            // Elements must be Strings and the list must support set. URLs without a correlator
            // are rewritten in place in the caller's list, using the same 10000000 to 109999998
            // range as tag URLs.
            if (!((String) targetUrls.get(i)).contains("&correlator=")) {
                targetUrls.set(i, targetUrls.get(i) + "&correlator=" + String.valueOf(new Random().nextInt(99999999) + 10000000));
            }
        }

        urls = targetUrls;
        // A second playlist on the same instance starts again from its first URL.
        index = 0;
        // A new list, as the previous one was handed to the listener.
        results = new ArrayList<List>();

        if (urls.size() > 0) {
            VideoAdsService.requestAd((String)urls.get(index), context, this); // Pass-thru
        } else {
            listener.onPlaylistError(); // No inputs
        }
    }
}
