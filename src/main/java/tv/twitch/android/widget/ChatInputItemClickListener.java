package tv.twitch.android.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * A name chosen from the @-completion list moves to the top of the list.
 */
class ChatInputItemClickListener implements AdapterView.OnItemClickListener {
    private final ChatWidget widget;

    ChatInputItemClickListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        widget.autoCompleteAdapter.addUser((String) parent.getItemAtPosition(position), System.currentTimeMillis());
    }
}
