/*
 * Holds one channel's badge images, one ChatBadgeImage per role, and is passed to
 * ChatAPI.getBadgeData.
 */
package tv.twitch.chat;

public class ChatBadgeData  {
    public String channelName;
    public ChatBadgeImage turboIcon;
    public ChatBadgeImage adminIcon;
    public ChatBadgeImage staffIcon;
    public ChatBadgeImage moderatorIcon;
    public ChatBadgeImage channelSubscriberIcon;
    public ChatBadgeImage broadcasterIcon;
}
