/*
 * Base of every Telegraph event; serverTime is server_time, 0 when absent.
 */
package tv.twitch.telegraph;

public abstract class Message
{
  public float serverTime;

  public Message(float serverTime)
  {
    this.serverTime = serverTime;
  }
}
