/*
 * Checks model and parsing rules that need no network: ManifestModel's reading of a master
 * playlist, how KrakenApi.answer treats non-JSON and empty bodies, JsonUtils.getString on null and
 * missing keys, and Parcel round trips. Each round trip writes a model, rewinds the parcel with
 * setDataPosition(0), reads it back through CREATOR or ParcelWriter.read, and compares fields. The
 * nested classes give ParcelWriter a subclass with an extra field, a map and a Parcelable child,
 * to show that later fields still read back in place. The VOD time test switches the default time
 * zone and restores it in finally.
 */
package tv.twitch.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.ChannelPrivateMetaModel;
import tv.twitch.android.Models.ManifestModel;
import tv.twitch.android.Models.StreamAlternateModel;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.Models.VodType;
import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.ParcelWriter;
import tv.twitch.android.util.Persisted;

/** The rules the API layer rests on: playlist parsing, JSON answers, parcels of models. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    /**
     * Two variants listed low quality first. Each STREAM-INF is preceded by a MEDIA line naming
     * its group. "Low, 360p" has a comma inside quotes, and the Source STREAM-INF line ends in
     * \r\n, so the parser must handle quoted commas and CRLF endings.
     */
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-TWITCH-INFO:NODE=\"n1\",CLUSTER=\"ams\"\n"
            + "#EXT-X-MEDIA:TYPE=VIDEO,GROUP-ID=\"low\",NAME=\"Low, 360p\",AUTOSELECT=YES,DEFAULT=NO\n"
            + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=600000,CODECS=\"avc1.4d401e,mp4a.40.2\",VIDEO=\"low\"\n"
            + "https://host/low/index.m3u8\n"
            + "#EXT-X-MEDIA:TYPE=VIDEO,GROUP-ID=\"chunked\",NAME=\"Source\",AUTOSELECT=YES,DEFAULT=YES\n"
            + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=4000000,VIDEO=\"chunked\"\r\n"
            + "https://host/chunked/index.m3u8\n";

    @Test
    public void masterPlaylistGivesQualitiesBestFirst() {
        ManifestModel manifest = ManifestModel.parse(MASTER, "https://host/master.m3u8");
        List<StreamAlternateModel> alternates = manifest.getAlternates();
        assertEquals("#EXTM3U", manifest.getPlaylistHeader());
        // Alternates are ordered by bandwidth, highest first: 4000000 beats 600000, so Source
        // comes first even though it is listed second.
        assertEquals("Source", alternates.get(0).getName());
        assertEquals(Integer.valueOf(4000000), alternates.get(0).getBandwidth());
        // A lookup by the full quoted name, comma included, succeeds only if attributes are not
        // split at commas inside quotes.
        assertEquals("https://host/low/index.m3u8", manifest.findAlternate("Low, 360p").getStreamUrl());
        // The default is the variant whose MEDIA line says DEFAULT=YES.
        assertEquals("Source", manifest.getDefaultAlternate().getName());
        // The INFO line's two keys, NODE and CLUSTER.
        assertEquals(2, manifest.getInfo().size());
        // A STREAM-INF with no matching MEDIA entry gives no alternate.
        assertEquals(0, ManifestModel.parse("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nurl\n", "u").getAlternates().size());
    }

    @Test
    public void jsonAnswersAndNulls() throws Exception {
        final Object[] got = new Object[1];
        KrakenApi.JsonAnswer answer = new KrakenApi.JsonAnswer() {
            public void onJson(JSONObject json) {
                got[0] = json;
            }

            public void onFailure(KrakenApi$ErrorType error) {
                got[0] = error;
            }
        };
        // An HTML body cannot be parsed as JSON and is reported through onFailure as
        // JSONParseError.
        KrakenApi.answer(answer, "<html>maintenance</html>");
        assertEquals(KrakenApi$ErrorType.JSONParseError, got[0]);
        // An empty body goes to onJson as an empty object, not to onFailure.
        KrakenApi.answer(answer, "");
        assertEquals(0, ((JSONObject) got[0]).length());
        JSONObject json = new JSONObject("{\"a\":null,\"b\":\"x\",\"n\":5}");
        // A JSON null comes back as Java null and not as the text "null". A missing key also gives
        // null, and a number comes back as its text, "5".
        assertNull(JsonUtils.getString(json, "a"));
        assertNull(JsonUtils.getString(json, "missing"));
        assertEquals("5", JsonUtils.getString(json, "n"));
    }

    @Test
    public void streamSurvivesAParcelWithItsChannel() throws Exception {
        StreamModel stream = new StreamModel(new JSONObject("{\"_id\":7,\"game\":\"Chess\",\"viewers\":1200,"
                + "\"preview\":{\"small\":\"s.jpg\"},\"channel\":{\"_id\":3,\"name\":\"alice\",\"partner\":true,\"followers\":9}}"),
                RuntimeEnvironment.getApplication());
        Parcel parcel = Parcel.obtain();
        stream.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StreamModel copy = (StreamModel) StreamModel.CREATOR.createFromParcel(parcel);
        assertEquals(1200, copy.getViewers());
        assertEquals("alice", copy.getChannel().getName());
        assertTrue(copy.getChannel().isPartner());
        assertEquals(9, copy.getChannel().getFollowers());
        // The description is built from the stream's fields, so it matches only if every field it
        // uses was parcelled.
        assertEquals(stream.getFullDescriptionText().toString(), copy.getFullDescriptionText().toString());
        // Reading must consume exactly what was written; leftover bytes would mean a write/read
        // mismatch.
        assertEquals(parcel.dataSize(), parcel.dataPosition());

        // broadcast_type "archive" maps to PAST_BROADCAST. A length of 3725 seconds is 1 h 2 min 5
        // s, shown as 1:02:05.
        VodModel vod = new VodModel(new JSONObject("{\"_id\":\"v9\",\"broadcast_type\":\"archive\",\"title\":\"T\","
                + "\"recorded_at\":\"2020-02-03T04:05:06Z\",\"length\":3725,\"views\":12}"), RuntimeEnvironment.getApplication());
        Parcel vodParcel = Parcel.obtain();
        vod.writeToParcel(vodParcel, 0);
        vodParcel.setDataPosition(0);
        VodModel vodCopy = (VodModel) VodModel.CREATOR.createFromParcel(vodParcel);
        assertEquals(VodType.PAST_BROADCAST, vodCopy.getType());
        assertEquals(vod.getRecordedAt(), vodCopy.getRecordedAt());
        assertEquals("12 views \u2022 1:02:05", vodCopy.getMetadataHtml().toString());
        assertEquals(vod.getDateHtml().toString(), vodCopy.getDateHtml().toString());
    }

    /** Private settings of a channel with one more field of their own. */
    public static class RegionalMeta extends ChannelPrivateMetaModel {
        /**
         * A persisted field that only the subclass has. ChannelModel's parcel must carry it
         * without shifting the channel fields read after it.
         */
        @Persisted
        private String region = "eu";
    }

    /** What ParcelWriter writes of it, in its order (names descending): tags, size, name. */
    public static class Entry {
        /**
         * Null in one case and an empty map in the other, so both the absent and the empty forms
         * are crossed before name is read.
         */
        @Persisted
        public HashMap<String, String> tags;
        @Persisted
        public Size size;
        @Persisted
        public String name;
    }

    /** A child built only from its width. */
    public static class Size implements Parcelable {
        @Persisted
        public int width;

        public Size(int width) {
            this.width = width;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
        }
    }

    /**
     * Fills an Entry with the given tags and size and the fixed name "n", writes it with a
     * ParcelWriter for Entry, rewinds, and reads a new Entry back. Callers check that name,
     * written last, survived whatever came before it.
     */
    private static Entry parcelled(HashMap<String, String> tags, Size size) {
        Entry entry = new Entry();
        entry.tags = tags;
        entry.size = size;
        entry.name = "n";
        ParcelWriter writer = new ParcelWriter(Entry.class);
        Parcel parcel = Parcel.obtain();
        writer.write(entry, parcel);
        parcel.setDataPosition(0);
        return (Entry) writer.read(parcel);
    }

    @Test
    public void fieldsAfterAChildOrMapReadBackInPlace() throws Exception {
        ChannelModel channel = new ChannelModel(new JSONObject("{\"_id\":3,\"name\":\"alice\",\"partner\":true}"));
        channel.setPrivateMeta(new RegionalMeta());
        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChannelModel copy = (ChannelModel) ChannelModel.CREATOR.createFromParcel(parcel);
        assertEquals("alice", copy.getName());
        assertTrue(copy.isPartner());

        // A null map and a null child.
        assertEquals("n", parcelled(null, null).name);
        // An empty map and a child with a width.
        assertEquals("n", parcelled(new HashMap<>(), new Size(3)).name);
    }

    @Test
    public void vodsTakeTheirUtcRecordingTimeAndThoseWithoutOneSortLast() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a non-zero offset, so parsing the trailing Z as local time would shift the
        // result by hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            VodModel older = new VodModel(new JSONObject("{\"recorded_at\":\"2020-02-03T04:05:06Z\"}"), RuntimeEnvironment.getApplication());
            assertEquals(Instant.parse("2020-02-03T04:05:06Z").toEpochMilli(), older.getRecordedAt().getTime());

            VodModel undated = new VodModel(new JSONObject("{\"title\":\"undated\"}"), RuntimeEnvironment.getApplication());
            VodModel newer = new VodModel(new JSONObject("{\"recorded_at\":\"2020-02-04T04:05:06Z\"}"), RuntimeEnvironment.getApplication());
            List<VodModel> vods = new ArrayList<>(List.of(undated, older, newer));
            // VodModel's natural order puts newer recordings first and VODs without a recorded_at
            // last.
            Collections.sort(vods);
            assertEquals(List.of(newer, older, undated), vods);
        } finally {
            // Restored so that later tests see the original default zone.
            TimeZone.setDefault(zone);
        }
    }
}
