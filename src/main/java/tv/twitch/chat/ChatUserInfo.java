/*
 * Describes one chat user: display name, mode and subscription sets, name color and ignore flag.
 * Its role checks test set membership, and toString gives a compact text form of the name and
 * roles.
 */
package tv.twitch.chat;

import java.util.HashSet;

public class ChatUserInfo {
    public String displayName = null; ///< Display name of the user.
    public HashSet modes = new HashSet(); ///< Set of ChatUserMode values.
    public HashSet subscriptions = new HashSet(); ///< Set of ChatUserSubscription values.
    public int nameColorARGB = 0; ///< ARGB color value of the user's display name. Alpha is in the highest 8 bits.
    public boolean ignore = false; ///< True if the user is ignored.


    // Make a copy
    public ChatUserInfo copy() {
        // Shallow copy: the new object shares the same modes and subscriptions sets, so adding or
        // removing an entry through either object shows in both.
        ChatUserInfo userinfo = new ChatUserInfo();
        userinfo.displayName = displayName;
        userinfo.modes = modes;
        userinfo.subscriptions = subscriptions;
        userinfo.nameColorARGB = nameColorARGB;
        userinfo.ignore = ignore;
        return userinfo;
    }

    // compare equality
    @Override
    public boolean equals(Object obj) {
        // Equality uses displayName alone, so two entries with the same name but different modes
        // compare equal; this object's displayName must not be null.
        if (obj != null && obj instanceof ChatUserInfo) {
            ChatUserInfo other = (ChatUserInfo)obj;
            return displayName.equals(other.displayName);
        }

        return false;
    }

    public boolean getIsAdministrator() {
    	return modes.contains(ChatUserMode.TTV_CHAT_USERMODE_ADMINISTRATOR);
    }

    public boolean getIsBanned() {
    	return modes.contains(ChatUserMode.TTV_CHAT_USERMODE_BANNED);
    }

    public boolean getIsBroadcaster() {
    	return modes.contains(ChatUserMode.TTV_CHAT_USERMODE_BROADCASTER);

    }

    public boolean getIsIgnored() { return ignore; }

    public boolean getIsModerator() {
    	return modes.contains(ChatUserMode.TTV_CHAT_USERMODE_MODERATOR);
    }
    
    public boolean getIsStaff() {
    	return modes.contains(ChatUserMode.TTV_CHAT_USERMODE_STAFF);
    }
    
    /**
     * Subscriber and turbo status come from the subscriptions set, while the other roles come from
     * modes.
     */
    public boolean getIsSubscriber() {
	    return subscriptions.contains(ChatUserSubscription.TTV_CHAT_USERSUB_SUBSCRIBER);	
    }
    
    public boolean getIsTurbo() {
    	return subscriptions.contains(ChatUserSubscription.TTV_CHAT_USERSUB_TURBO);
    }
    
    public boolean getIsViewer() {
    	return modes.contains(ChatUserMode.TTV_CHAT_USERMODE_VIEWER);
    }

    @Override
    public String toString() {
        StringBuilder stringRep = new StringBuilder();
        // Role tags follow in fixed order with no separator, so a moderator who subscribes prints
        // as "name [ModSub]" and a user with no flags as "name []"; a null displayName appends the
        // text null.
        stringRep.append(displayName).append(" [");
        if(getIsAdministrator()){
            stringRep.append("Admin");
        }
        if(getIsBroadcaster()){
            stringRep.append("Broad");
        }
        if(getIsBanned()){
            stringRep.append("Ban");
        }
        if(getIsModerator()){
            stringRep.append("Mod");
        }
        if(getIsStaff()){
            stringRep.append("Staff");
        }
        if(getIsViewer()){
            stringRep.append("Viewer");
        }
        if(getIsSubscriber()){
            stringRep.append("Sub");
        }
        if(getIsTurbo()){
            stringRep.append("Turbo");
        }
        if(getIsIgnored()){
            stringRep.append("Ignore");
        }
        stringRep.append("]");
        return stringRep.toString();
    }
}
