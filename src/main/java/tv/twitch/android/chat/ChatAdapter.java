package tv.twitch.android.chat;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list's lines, the newest last; only the latest MAX_ENTRIES are kept. After destroy
 * the adapter takes no more lines and image loads no longer refresh it.
 */
public class ChatAdapter extends BaseAdapter {
    static final int MAX_ENTRIES = 150;
    private final Activity activity;
    private final List<ChatEntry> entries = new ArrayList<ChatEntry>();
    private boolean destroyed = false;

    public ChatAdapter(Activity activity) {
        this.activity = activity;
    }

    /** A null line (one the widget did not make) is left out. */
    public void add(ChatEntry entry) {
        if (entry == null || destroyed) {
            return;
        }
        entries.add(entry);
        if (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        entries.clear();
        notifyDataSetChanged();
    }

    /** Back to an empty list for the next channel. */
    public void reset() {
        clear();
    }

    public void destroy() {
        entries.clear();
        destroyed = true;
    }

    @Override
    public void notifyDataSetChanged() {
        if (!destroyed) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public ChatEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView line = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        line.setText(getItem(position).getText());
        // Names and links in the line take taps.
        line.setMovementMethod(LinkMovementMethod.getInstance());
        return line;
    }
}
