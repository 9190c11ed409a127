package tv.twitch.android.adapters.core;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click on a grid or list row: the row's AdapterItem handles it, told where the list was.
 */
public class RowClickListener implements AdapterView.OnItemClickListener {
    private final String referer;

    public RowClickListener(String referer) {
        this.referer = referer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof AdapterItem) {
            ((AdapterItem) item).onItemClick(referer);
        }
    }
}
