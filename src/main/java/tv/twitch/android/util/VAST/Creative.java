/*
 * Base for VAST ad creatives: each subclass names its kind, and all share a map from tracking
 * event name to that event's URL list.
 */
package tv.twitch.android.util.VAST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Creative {
	

    protected Map trackingEvents;
    
    
    public Creative()
    {
        trackingEvents = new HashMap();        
    }
    
    public abstract VASTCreativeType getType();
    
    /**
     * Creates the event's list on first use; URLs keep insertion order, and duplicates are kept.
     */
    public void addTrackingUrl(String event, String url)
    {
        List urls = (List)trackingEvents.get(event);
        if (urls == null)
        {
            urls = new ArrayList();
            trackingEvents.put(event, urls);
        }
        urls.add(url);
    }
    
    public Map getTrackingEvents()
    {
        return trackingEvents;
    }
    
    public static enum VASTCreativeType
    {
        LINEAR, COMPANION_ADS, NONLINEAR_ADS;
    }

}
