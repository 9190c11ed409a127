/*
 * Sent for a commercial message; length is its length property, 0 if absent.
 */
package tv.twitch.telegraph;

public class PlayCommercialMessage extends Message
{
  public float length;

  public PlayCommercialMessage(float serverTime, float length) {
    super(serverTime);
    this.length = length;
  }
}
