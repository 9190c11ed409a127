/*
 * Models a VAST linear ad: its duration, its click-through and click-tracking URLs, and the media
 * files offered for it. Media files are added one at a time and filtered once into a cached
 * playable list. pickBestMediaFile sorts a copy of that list with a comparator chosen from the
 * active network type and the screen width. describe renders the duration, tracking events and
 * every media file as tab-indented text for logging.
 */
package tv.twitch.android.util.VAST;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.twitch.android.util.Logger;

public class LinearCreative extends Creative
{

    /**
     * Milliseconds when set from an hh:mm:ss string; the int setter stores whatever unit it is
     * given.
     */
    private int duration;
    private String clickThrough;
    private List mediaFiles;
    private List clickTrackings;
    /**
     * Null until getPlayableMediaFiles first runs, then cached; media files added after that call
     * are not in it.
     */
    private List playableMediaFiles;
    
    public LinearCreative()
    {
        mediaFiles = new ArrayList();
        clickTrackings = new ArrayList();
        playableMediaFiles = null;
    }
    
    @Override
    public VASTCreativeType getType()
    {
        return VASTCreativeType.LINEAR;
    }
    
    /**
     * Returns the first playable file after sorting, or null when none is playable. On a connected
     * mobile network, files sort by ascending bitrate, so the lowest bitrate wins. On wifi, with
     * no active or connected network, or on any other network type, the file whose width is
     * closest to the screen width in pixels wins.
     */
    public Mediafile pickBestMediaFile(Activity activity)
    {
        // Sorting a copy keeps the cached playable list in its original order.
        List filesToConsider = new ArrayList(getPlayableMediaFiles());
        
        // gather display info
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // gather connectivity info
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        Comparator c = null;
        
        if (info != null && info.isConnected())
        {
            switch (info.getType())
            {
            case ConnectivityManager.TYPE_MOBILE:
                Logger.logDebug("Finding best media file for cellular data");
                c = new BitrateComparator(this);
                break;

            case ConnectivityManager.TYPE_WIFI:
                Logger.logDebug("Finding best media file for wifi");
                c = new WidthComparator(this, metrics.widthPixels);
                break;
            }
        }
        
        if (c == null)
            c = new WidthComparator(this, metrics.widthPixels);
        
        Collections.sort(filesToConsider, c);
        
        // Collections.sort is stable, so ties keep media file order. Example: a screen width of
        // 1080 and widths 640, 1280 and 1920 give distances 440, 200 and 840, so the 1280 file is
        // returned.
        return !filesToConsider.isEmpty() ? (Mediafile) filesToConsider.get(0) : null;
        
    }  
    public class BitrateComparator implements Comparator
    {
        final LinearCreative creative;
        
        public BitrateComparator(LinearCreative creative)
        {
            this.creative = creative;
        }
        
        @Override
        public int compare(Object first, Object second)
        {
            return compareBitrate((Mediafile) first, (Mediafile) second);
        }

        public int compareBitrate(Mediafile mediafile1, Mediafile mediafile2)
        {
            // Ascending order: bitrates 800 and 300 give 500, so the 300 file sorts first.
            return mediafile1.getBitrate() - mediafile2.getBitrate();
        }
        
    }

    public class WidthComparator implements Comparator
    {
        final LinearCreative creative;
        private int targetWidth;
        
        public WidthComparator(LinearCreative creative, int targetWidth)
        {
            this.creative = creative;
            this.targetWidth = targetWidth;
        }
        
        @Override
        public int compare(Object first, Object second)
        {
            return compareWidth((Mediafile) first, (Mediafile) second);
        }

        public int compareWidth(Mediafile mediafile1, Mediafile mediafile2)
        {
            // Compares distance from the target width, not the width itself, so a file 100 pixels
            // too narrow ties with one 100 pixels too wide. A width of 0 counts as the full target
            // width away.
            return Math.abs(mediafile1.getWidth() - targetWidth) - Math.abs(mediafile2.getWidth() - targetWidth);
        }
    }

    
    public void setDuration(int duration)
    {
        this.duration = duration;
    }
    
    /**
     * Example: "00:01:30" gives 30 + 1*60 + 0*3600 = 90 seconds, stored as 90000. A null string,
     * one without exactly three colon-separated fields, or any field parseInt rejects, such as
     * "00:00:15.5", leaves the duration unchanged.
     */
    public void setDuration(String duration)
    {
        
        // format is hh:mm:ss
        if(duration != null){
            String[] timeSplit = duration.split("\\:"); 
            if(timeSplit.length == 3){
                int ms = 0;
                try{
                    ms += Integer.parseInt(timeSplit[2]); // seconds
                    ms += Integer.parseInt(timeSplit[1]) * 60; // minutes
                    ms += Integer.parseInt(timeSplit[0]) * 60 * 60; // hours                    
                }
                catch(NumberFormatException e){
                    return;
                }
                ms *= 1000; // multiply by 1000 to get the time in milliseconds               
                this.duration = ms;
            }
        }
    }
    
    public void addMediafile(Mediafile mediafile)
    {
        mediaFiles.add(mediafile);
    } 
    
    public void setClickThrough(String clickThrough)
    {
        this.clickThrough = clickThrough;
    }
    
    public List getMediaFiles()
    {
        return mediaFiles;
    }
    
    public void addClickTracking(String clickTracking)
    {
        clickTrackings.add(clickTracking);
    }
    
    public int getDuration()
    {
        return duration;
    }
    
    public String getClickThrough()
    {
        return clickThrough;
    }
    
    public List getClickTrackings()
    {
        return clickTrackings;
    }
    
    /**
     * Filters mediaFiles through Mediafile.isPlayable on the first call and returns that same list
     * on later calls, so callers get the live cached list.
     */
    public List getPlayableMediaFiles() 
    {
        if(playableMediaFiles == null)
        {
            playableMediaFiles = new ArrayList();
            for(Iterator i = mediaFiles.iterator(); i.hasNext();)
            {
                Mediafile mediafile = (Mediafile)i.next();
                if(mediafile.isPlayable())
                    playableMediaFiles.add(mediafile);
            }

        }
        return playableMediaFiles;
    }

    /**
     * Tracking events come out in HashMap order, not in the order they were added.
     */
    public String describe()
    {
    	StringBuilder builder = new StringBuilder();
        builder.append(String.format("Type:LINEAR\tDuration:%d\n", duration));
        builder.append("Tracking Events URLs:\n");
        for(Iterator i = trackingEvents.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry)i.next();
            builder.append(String.format("\tEvent: %s\n", entry.getKey()));
            for(Iterator urls = ((List)entry.getValue()).iterator(); urls.hasNext();)
                builder.append(String.format("\t%s\n", urls.next()));
        }

        builder.append("Media files:\n");
        for(Iterator i = mediaFiles.iterator(); i.hasNext();)
        {
            Mediafile mediafile = (Mediafile)i.next();
            builder.append(String.format("%s\n", mediafile.describe()));
        }

        return builder.toString();
    }
}
