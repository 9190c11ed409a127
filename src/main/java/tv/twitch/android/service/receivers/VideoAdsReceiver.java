/*
 * Parses a VAST XML response into a list of Ad objects and passes results on to a listener.
 * parseVast walks the pull-parser events while tracking a few cursors: the VAST version, the open
 * Ad, the open linear creative, the open media file and the pending tracking event. Start tags
 * open these objects, end tags attach them to their parent, and text is assigned by the name of
 * the most recent tag. deliverAds and deliverError forward straight to the listener, such as
 * VideoAdsPlaylistReceiver.
 */
package tv.twitch.android.service.receivers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.util.VAST.Ad;
import tv.twitch.android.util.VAST.Ad.AdType;
import tv.twitch.android.util.VAST.Creative;
import tv.twitch.android.util.VAST.LinearCreative;
import tv.twitch.android.util.VAST.Mediafile;

public class VideoAdsReceiver {
    public interface Listener {
        public void onError();
        public void onAdsLoaded(List ads);
    }

    private Listener listener;

    public VideoAdsReceiver(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns null only when no parser can be created. An Ad joins the list only at its closing
     * tag, so an XML error or read failure keeps the completed ads and drops one still open.
     * Parsing stops at the first closing VAST tag.
     */
    public List parseVast(Object data) {
        List<Ad> ads = new ArrayList<Ad>();
        XmlPullParserFactory factory;
        XmlPullParser parser;

        boolean done = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(((String) data).getBytes(Charset.forName("UTF-8")));
        // Read from the VAST root and passed to every Ad created afterwards; it stays null if no
        // VAST tag comes before the Ad.
        String version = null;
        // Event name from the last Tracking start tag, held until that tag's text arrives.
        String trackingEvent = null;
        Ad ad = null;
        // Only LinearCreative objects are created. While this is null, tags inside any other
        // creative are handled at the ad level.
        Creative creative = null;
        Mediafile mediafile = null;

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
            // Name of the most recent start or end tag, used to interpret text events
            String tagName = null;

            while (eventType != XmlPullParser.END_DOCUMENT && !done) {

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (tagName.equals("VAST")) {
                        version = parser.getAttributeValue(null, "version");
                    } else if (tagName.equals("Ad")) {
                        // A new Ad replaces any one still unclosed, which is then never added to
                        // the list.
                        ad = new Ad(version);
                        ad.setId(parser.getAttributeValue(null, "id"));
                    } else if (ad != null) {
                        // Once a Linear creative is open, only Tracking and MediaFile start tags
                        // are recognised; InLine, Wrapper and Linear are checked only before that.
                        if (creative != null) {
                            if (tagName.equals("Tracking")) {
                                trackingEvent = parser.getAttributeValue(null, "event");
                            } else if (tagName.equals("MediaFile")) {
                                mediafile = new Mediafile();
                                mediafile.setId(parser.getAttributeValue(null, "id"));
                                mediafile.setDelivery(parser.getAttributeValue(null, "delivery"));
                                mediafile.setMimeType(parser.getAttributeValue(null, "type"));
                                // Integer.parseInt throws NumberFormatException for a missing or
                                // non-numeric attribute, so that setter is skipped and the field
                                // keeps its default.
                                try { mediafile.setBitrate(Integer.parseInt(parser.getAttributeValue(null, "bitrate"))); } catch (NumberFormatException e) {}
                                try { mediafile.setWidth(Integer.parseInt(parser.getAttributeValue(null, "width"))); } catch (NumberFormatException e) {}
                                try { mediafile.setHeight(Integer.parseInt(parser.getAttributeValue(null, "height"))); } catch (NumberFormatException e) {}
                                // parseBoolean gives true only for "true" in any letter case; the
                                // null check keeps the default when the attribute is absent.
                                if (null != parser.getAttributeValue(null, "scalable"))
                                    mediafile.setScalable(Boolean.parseBoolean(parser.getAttributeValue(null, "scalable")));
                                if (null != parser.getAttributeValue(null, "maintainAspectRatio"))
                                    mediafile.setMaintainAspect(Boolean.parseBoolean(parser.getAttributeValue(null, "maintainAspectRatio")));
                            }
                        } else {
                            if (tagName.equals("InLine")) {
                                ad.setType(AdType.INLINE);
                            } else if (tagName.equals("Wrapper")) {
                                ad.setType(AdType.WRAPPER);
                            } else if (tagName.equals("Linear")) {
                                creative = new LinearCreative();
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    // The creative is attached at the closing Creative tag rather than the closing
                    // Linear tag, so tags between the two still reach it.
                    if (tagName.equals("Creative") && creative != null && ad != null) {
                        ad.addCreative(creative);
                        creative = null;
                    } else if (tagName.equals("MediaFile") && creative != null && creative.getType() == Creative.VASTCreativeType.LINEAR && mediafile != null) {
                        ((LinearCreative)creative).addMediafile(mediafile);
                        mediafile = null;
                    } else if (tagName.equals("Ad") && ad != null) {
                        ads.add(ad);
                        ad.finish();
                        ad = null;
                    } else if (tagName.equals("VAST")) {
                        done = true; // Handle primary ads, not the next one
                    }
                    break;

                case XmlPullParser.CDSECT:
                case XmlPullParser.TEXT:
                    // Text and CDATA are treated the same way
                    String text = parser.getText().trim();
                
                    // Text goes to the deepest open object: the media file, then the creative,
                    // then the ad. tagName picks the field; for example,
                    // <Duration>00:00:30</Duration> inside a Linear creative reaches
                    // setDuration("00:00:30").
                    if (text.length() > 0) {
                        if (creative != null) {
                            if (mediafile != null && tagName.equals("MediaFile")) {
                                try {
                                    // A malformed URL is ignored, and the media file is kept
                                    // without a resource URL.
                                    mediafile.setResourceUrl(new URL(text));
                                } catch (MalformedURLException e) {
                                }
                            } else if (tagName.equals("Tracking") && trackingEvent != null) {
                                // trackingEvent is cleared after one use, so each Tracking element
                                // adds one URL under its event name.
                                creative.addTrackingUrl(trackingEvent, text);
                                trackingEvent = null;
                            } else if (creative.getType() == Creative.VASTCreativeType.LINEAR) { // Well, this is the only creative we have
                                if (tagName.equals("Duration")) {
                                    ((LinearCreative)creative).setDuration(text);
                                } else if (tagName.equals("ClickThrough")) {
                                    ((LinearCreative)creative).setClickThrough(text);
                                } else if (tagName.equals("ClickTracking")) {
                                    ((LinearCreative)creative).addClickTracking(text);
                                }
                            }
                        } else if (ad != null) {
                            // Ad-level text is used only while no creative is open; Impression is
                            // added rather than set, so several impressions accumulate.
                            if (tagName.equals("AdSystem")) {
                                ad.setSystem(text);
                            } else if (tagName.equals("AdTitle")) {
                                ad.setTitle(text);
                            } else if (tagName.equals("Description")) {
                                ad.setDescription(text);
                            } else if (tagName.equals("Error")) {
                                ad.setError(text);
                            } else if (tagName.equals("VASTAdTagURI")) {
                                ad.setTagUri(text);
                            } else if (tagName.equals("Impression")) {
                                ad.addImpression(text);
                            }
                        }
                    }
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

        return ads;
    }

    /**
     * The list is passed on unchanged. When the listener is a VideoAdsPlaylistReceiver, this moves
     * its queue on to the next URL.
     */
    public void deliverAds(List ads) {
        listener.onAdsLoaded(ads);
    }

    public void deliverError(KrakenApi$ErrorType errorType) {
        listener.onError(); // XXX: We don't actually do anything with the error here
    }
}
