package tv.twitch.telegraph;

/**
 * Viewer count; 0 when the "viewers" property is missing or unparsable.
 */
public class ViewCountMessage extends Message
{
  public int viewerCount;

  public ViewCountMessage(float serverTime, int viewerCount) {
    super(serverTime);
    this.viewerCount = viewerCount;
  }
}
