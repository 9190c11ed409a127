/*
 * Sent when a down message arrives while the stream was online.
 */
package tv.twitch.telegraph;

public class StreamDownMessage extends Message
{
  public StreamDownMessage(float serverTime)
  {
    super(serverTime);
  }
}
