/*
 * Pairs a user name with an array of emoticon set identifiers.
 */
package tv.twitch.chat;

public class ChatEmoticonSets {
	public String username;
    public int[] emoticonSets;
}
