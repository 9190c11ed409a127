/*
 * A list that keeps a set of keys beside its items, so addItem appends an item only when its key
 * is new, and clear empties both.
 */
package tv.twitch.android.adapters.items;

import java.util.ArrayList;
import java.util.HashSet;

public class ItemCollection extends ArrayList {

    private HashSet keys;

    public ItemCollection() {
        super();
        keys = new HashSet();
    }

    public boolean addItem(Object item, String itemKey) {
        // A repeated key leaves the list unchanged and returns false. Only addItem and clear touch
        // the key set; the inherited add and remove do not.
        if (keys.add(itemKey)) {
            return super.add(item);
       }
        else {
            return false;
        }
    }

    @Override
    public void clear() {
        keys.clear();
        super.clear();
    }
}
