/*
 * Filtering runs in two halves. getFilter's performFiltering calls match, off the main thread as
 * Android's Filter does, and publishResults then swaps the shown list on the main thread. The
 * users map is written by addUser and read by match from different threads, so every method that
 * touches it is synchronized. Suggestions are computed from the map only when the input asks for
 * them. Adding a user never changes the list on screen by itself.
 */
package tv.twitch.android.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Names for @-completion in the chat input: the users met in the chat, each with the time it
 * was last met; suggestions are the names starting with the typed text, the latest first.
 */
public class ChatAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    /**
     * Maps a user name to the time it was last seen. Adding a name again overwrites its time, so
     * each name keeps one entry, at its latest time.
     */
    private final Map<String, Long> users = new HashMap<String, Long>();
    /**
     * This list is replaced as a whole and never changed in place, so the list the view is reading
     * stays whole until notifyDataSetChanged.
     */
    private List<String> suggestions = new ArrayList<String>();

    public ChatAutoCompleteAdapter(Activity activity) {
        this.activity = activity;
    }

    public synchronized void addUser(String name, long time) {
        users.put(name, time);
    }

    public synchronized void clear() {
        users.clear();
        // Empties the shown list straight away instead of waiting for the next filter pass.
        suggestions = new ArrayList<String>();
        notifyDataSetChanged();
    }

    synchronized List<String> match(CharSequence typed) {
        // A null input gives an empty prefix, which every name starts with, so all names are
        // suggested. Both sides are lowercased with Locale.US, so matching ignores case and does
        // not depend on the device's language.
        String prefix = typed == null ? "" : typed.toString().toLowerCase(Locale.US);
        List<String> found = new ArrayList<String>();
        for (String name : users.keySet()) {
            if (name.toLowerCase(Locale.US).startsWith(prefix)) {
                found.add(name);
            }
        }
        // Example: typed "ka", with "kappa" seen at 5 and "KAT" seen at 9. Both names match, and
        // they are sorted as "KAT", "kappa".
        Collections.sort(found, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Compares b to a, so the newest time comes first. The lookups are safe here
                // because match still holds the adapter's lock.
                return users.get(b).compareTo(users.get(a));
            }
        });
        return found;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // match is synchronized, so a name added while filtering runs waits and cannot
                // disturb the pass over the map.
                List<String> found = match(constraint);
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                suggestions = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        view.setText(getItem(position));
        return view;
    }
}
