/*
 * Holds the attributes of one VAST media file as set one by one, decides whether the player can
 * use it, and renders it as text. Width, height and bitrate stay 0, and both scaling flags stay
 * true, unless set.
 */
package tv.twitch.android.util.VAST;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class Mediafile
{
    
    private String    mimeType;
    private String    delivery;
    private URL       resourceUrl;
    private String    id;

    private boolean   scalable    = true;
    private boolean   maintainAspect = true;

    private int       height      = 0;
    /**
     * Stays 0 when no width is set; WidthComparator then ranks the file as the full target width
     * away.
     */
    private int       width       = 0;
    private int       bitrate     = 0;
    
    public Mediafile()
    {
        
    }
    
    public int getBitrate()
    {
        return bitrate;
    }
    
    public void setBitrate(int bitrate) 
    {
        this.bitrate = bitrate;
    }
    
    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
    
    public void setResourceUrl(@NotNull URL resourceUrl)
    {
        this.resourceUrl = resourceUrl;
    }
    
    public void setScalable(boolean scalable)
    {
        this.scalable = scalable;
    }

    public int getWidth()
    {
        return width;
    }
    
    public void setWidth(int width) 
    {
        this.width = width;
    }
    
    public void setDelivery(String delivery) 
    {
        this.delivery = delivery;
    }
    
    public void setMaintainAspect(boolean maintainAspect)
    {
        this.maintainAspect = maintainAspect;
    }
    
    public URL getResourceUrl()
    {
        return resourceUrl;
    }
    
    public void setHeight(int height)
    {
        this.height = height;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    /**
     * Playable needs a resource URL whose getFile part, which includes any query string, does not
     * end in "flv". It also needs a MIME type exactly equal to video/mp4, video/3gpp or
     * video/webm; the match is case-sensitive, so "video/MP4" is rejected.
     */
    public boolean isPlayable(){
        
        // missing URLs and flv files are not playable
        if(resourceUrl == null || resourceUrl.getFile().endsWith("flv")){
            return false;            
        }
        
        if(!mimeType.equals("video/mp4")){
            if(!mimeType.equals("video/3gpp")){
                if(!mimeType.equals("video/webm"))
                    return false;
            }
        }                      
        return true;
    }


    /**
     * Two lines: the attributes separated by tabs, then the resource URL, printed as "null" when
     * unset.
     */
    public String describe()
    {
    	StringBuilder builder = new StringBuilder();
        builder.append(String.format("Id:%s\tDelivery:%s\tBitrate:%d\tSize:%dx%d\tType:%s\tScalable:%s\tMaintain Aspect:%s\n",
                id, delivery, bitrate, width, height, mimeType, maintainAspect ? "YES" : "NO", scalable ? "YES" : "NO"));
        builder.append(String.format("Resource URL:%s\n", resourceUrl));
        return builder.toString();
    }
}
