/*
 * Sent when up or viewer_count arrives while the stream was offline.
 */
package tv.twitch.telegraph;

public class StreamUpMessage extends Message
{
  public StreamUpMessage(float serverTime)
  {
    super(serverTime);
  }
}
