package tv.twitch.android.widget;

import android.view.View;
import android.widget.AdapterView;

import tv.twitch.android.chat.ChatEntry;

/**
 * A tap on a chat line opens the user dialog for its sender; system lines have none.
 */
class ChatMessageClickListener implements AdapterView.OnItemClickListener {
    private final ChatWidget widget;

    ChatMessageClickListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatEntry entry = (ChatEntry) parent.getItemAtPosition(position);
        if (entry != null && !entry.getName().isEmpty()) {
            widget.showUserDialog(entry.getName());
        }
    }
}
