/*
 * Builds a video-on-demand entry from one JSON object of an API response and keeps both the raw
 * fields and ready-made display text. The JSON constructor parses recorded_at as UTC and turns it
 * into a local-day label: today, yesterday, a weekday or month and day. It then formats that
 * label, the view count and the duration into Spanned text through string resources, and copies
 * the preview, resolution and fps objects into maps. Models sort newest first by recording time,
 * with undated ones last. They are written to a Parcel by one shared ParcelWriter, and CREATOR
 * serves as the Parcelable creator.
 */
package tv.twitch.android.Models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;
import tv.twitch.android.util.TimeFormatter;
import tv.twitch.android.viewer.R;

public class VodModel implements Parcelable, Comparable {
   /**
    * One writer, built for this class, is shared by every instance; writeToParcel only delegates
    * to it.
    */
   static final ParcelWriter parcelWriter = new ParcelWriter(VodModel.class);
   /**
    * A shared formatter in the default locale, used for the view count in metadataHtml, so 12345
    * views read "12,345" in a US English locale.
    */
   private static NumberFormat numberFormat = NumberFormat.getInstance();
   public static final Creator CREATOR = new VodModelCreator();
   @Persisted
   private VodType type;
   @Persisted
   private String vodId;
   @Persisted
   private long broadcastId;
   @Persisted
   private String status;
   @Persisted
   private boolean paywalled;
   @Persisted
   private String channelName;
   @Persisted
   private String channelDisplayName;
   @Persisted
   private String description;
   @Persisted
   private String game;
   @Persisted
   private Date recordedAt;
   @Persisted
   private Spanned dateHtml;
   @Persisted
   private Spanned fromHtml;
   @Persisted
   private String title;
   @Persisted
   private long views;
   @Persisted
   private int length;
   @Persisted
   private Spanned metadataHtml;
   @Persisted
   private HashMap previews;
   @Persisted
   private HashMap resolutions;
   @Persisted
   private HashMap fps;


   /**
    * Leaves every field at its default: null references, false and 0, with no maps created.
    */
   public VodModel() {
   }

   public int compareRecordedAt(VodModel other) {
      // A null recordedAt (recorded_at missing or unparsable) sorts after every dated model.
      if (this.getRecordedAt() == null || other.getRecordedAt() == null) {
         // Both null gives 1 - 1 = 0; only this null gives 1, so this sorts later; only other null
         // gives -1, so other sorts later.
         return (this.getRecordedAt() == null ? 1 : 0) - (other.getRecordedAt() == null ? 1 : 0);
      }
      // Comparing other to this reverses natural date order, so newer recordings sort first: when
      // this was recorded a day before other, the result is positive and this goes after other.
      return other.getRecordedAt().compareTo(this.getRecordedAt());
   }

   public String getChannelName() {
      return this.channelName;
   }

   public String getChannelDisplayName() {
      return this.channelDisplayName;
   }

   public HashMap getPreviews() {
      return this.previews;
   }

   /**
    * Ordering rests wholly on compareRecordedAt; an argument that is not a VodModel makes the cast
    * throw ClassCastException.
    */
   public int compareTo(Object other) {
      return this.compareRecordedAt((VodModel)other);
   }

   public String getTitle() {
      return this.title;
   }

   public int describeContents() {
      return 0;
   }

   public String getGame() {
      return this.game;
   }

   public String getVodId() {
      return this.vodId;
   }

   public Spanned getDateHtml() {
      return this.dateHtml;
   }

   public Spanned getFromHtml() {
      return this.fromHtml;
   }

   public Spanned getMetadataHtml() {
      return this.metadataHtml;
   }

   public Date getRecordedAt() {
      return this.recordedAt;
   }

   public VodType getType() {
      return this.type;
   }

   public int getLength() {
      return this.length;
   }

   public String getStatus() {
      return this.status;
   }

   public boolean isPaywalled() {
      return this.paywalled;
   }

   public long getViews() {
      return this.views;
   }

   public HashMap getResolutions() {
      return this.resolutions;
   }

   public HashMap getFps() {
      return this.fps;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      // The flags argument is not passed on; all writing is left to the shared ParcelWriter.
      parcelWriter.write(this, parcel);
   }

   /**
    * A null json leaves every field at its default, maps included. Otherwise missing numbers
    * become 0, paywalled false, title "" and each map empty, and an unparsable recorded_at nulls
    * the three date fields. context must be non-null for any non-null json, since the metadata
    * text always reads a string resource.
    */
   public VodModel(JSONObject json, Context context) {
      if (json != null) {
         // Any other broadcast_type, or none at all, makes the entry a HIGHLIGHT.
         if ("archive".equals(JsonUtils.getString(json, "broadcast_type"))) {
            this.type = VodType.PAST_BROADCAST;
         } else {
            this.type = VodType.HIGHLIGHT;
         }

         this.vodId = JsonUtils.getString(json, "_id");
         this.broadcastId = json.optLong("broadcast_id");
         this.status = JsonUtils.getString(json, "status");
         this.paywalled = json.optBoolean("paywalled", false);
         JSONObject channelObject = json.optJSONObject("channel");
         // Without a channel object both channel names stay null.
         if (channelObject != null) {
            this.channelName = JsonUtils.getString(channelObject, "name");
            this.channelDisplayName = JsonUtils.getString(channelObject, "display_name");
         }

         this.description = JsonUtils.getString(json, "description");
         this.game = JsonUtils.getString(json, "game");
         // optString returns "" for a missing key, which fails to parse and lands in the catch
         // below.
         String recordedAtText = json.optString("recorded_at");
         // The literal 'Z' is matched as text, so the format is set to UTC, the zone it names. A
         // string such as "2014-03-05T18:20:00Z" parses, but one with fractional seconds or an
         // offset throws ParseException.
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
         format.setTimeZone(TimeZone.getTimeZone("UTC"));

         try {
            this.recordedAt = format.parse(recordedAtText);
            Calendar recorded = Calendar.getInstance();
            recorded.setTime(this.recordedAt);
            Calendar now = Calendar.getInstance();
            // Label: today, yesterday, weekday within the last week, otherwise month and day
            String dateLabel = "";
            // Both calendars use the default time zone, so days are compared as local calendar
            // days, not UTC days.
            if(now.get(Calendar.YEAR) == recorded.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == recorded.get(Calendar.DAY_OF_YEAR)) {
               dateLabel = dateLabel + context.getString(R.string.vod_today);
            } else {
               // now is moved back one day and compared again for the "yesterday" case.
               now.add(Calendar.DAY_OF_YEAR, -1);
               if(now.get(Calendar.YEAR) == recorded.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == recorded.get(Calendar.DAY_OF_YEAR)) {
                  dateLabel = dateLabel + context.getString(R.string.vod_yesterday);
               } else {
                  // Six more days back puts now exactly seven days before the present moment, so
                  // before() holds for recordings less than seven days old. On a Friday morning, a
                  // recording from last Sunday afternoon shows "Sunday", while one from eight days
                  // ago gets month and day.
                  now.add(Calendar.DAY_OF_YEAR, -6);
                  if(now.before(recorded)) {
                     // The full weekday name in the default locale.
                     dateLabel = dateLabel + recorded.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                  } else {
                     // Formats in the default locale and time zone, giving the full month name and
                     // the day number, with no year.
                     SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM d");
                     dateLabel = dateLabel + monthDayFormat.format(this.recordedAt);
                  }
               }
            }

            // dateHtml is the label alone in bold; fromHtml passes the type's string and the same
            // label to the vod_from_html resource.
            this.dateHtml = Html.fromHtml("<b>" + dateLabel + "</b>");
            this.fromHtml = Html.fromHtml(context.getString(R.string.vod_from_html, this.type.toString(), dateLabel));
         } catch (ParseException e) {
            // ParseException is the only failure caught here. After it, recordedAt and both date
            // texts are null, which sorts the entry last in compareRecordedAt.
            this.recordedAt = null;
            this.dateHtml = null;
            this.fromHtml = null;
         }

         this.title = JsonUtils.getString(json, "title");
         // title is never null after this constructor runs on a non-null json.
         if (this.title == null) {
            this.title = "";
         }

         this.views = json.optLong("views");
         this.length = json.optInt("length");
         // A missing views or length still yields text, built from 0 views and whatever
         // TimeFormatter gives for a length of 0.
         this.metadataHtml = Html.fromHtml(context.getString(R.string.vod_metadata_html, numberFormat.format(this.views), TimeFormatter.formatDuration(this.length)));

         // The map is created even without the matching JSON object, so callers get an empty map
         // rather than null.
         this.previews = new HashMap();
         JSONObject previewObject = json.optJSONObject("preview");
         if (previewObject != null) {
            String key;
            Iterator keys = previewObject.keys();
            while (keys.hasNext()) {
               String value;
               key = (String)keys.next();
               value = JsonUtils.getString(previewObject, key);
               // Keys whose value JsonUtils returns as null are left out of the map.
               if (value != null) {
                  previews.put(key, value);
               }
            }
         }

         this.resolutions = new HashMap();
         JSONObject resolutionsObject = json.optJSONObject("resolutions");
         if (resolutionsObject != null) {
            String key;
            Iterator keys = resolutionsObject.keys();
            while (keys.hasNext()) {
               String value;
               key = (String)keys.next();
               value = JsonUtils.getString(resolutionsObject, key);
               if (value != null) {
                  resolutions.put(key, value);
               }
            }
         }

         this.fps = new HashMap();
         JSONObject fpsObject = json.optJSONObject("fps");
         if (fpsObject != null) {
            String key;
            Iterator keys = fpsObject.keys();
            while (keys.hasNext()) {
               Double value;
               key = (String)keys.next();
               // optDouble yields 0.0 for a value that is not a number, so such keys map to 0.0
               // instead of being dropped.
               value = fpsObject.optDouble(key, 0.0);
               if (value != null) {
                  fps.put(key, value);
               }
            }
         }
      }

   }
}
