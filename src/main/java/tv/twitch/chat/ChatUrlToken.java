/*
 * A message token carrying a URL, tagged with the URL token type.
 */
package tv.twitch.chat;

public class ChatUrlToken extends  ChatMessageToken {
	public String url = null; 		///< the url
	public ChatUrlToken() {
		type = ChatMessageTokenType.TTV_CHAT_MSGTOKEN_URL;
	}
};
