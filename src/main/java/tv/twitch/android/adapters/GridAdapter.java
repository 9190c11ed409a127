/*
 * Feeds a list of AdapterItems to an AdapterView and hands each row's view type and view creation
 * to the item itself. Header rows are reported as disabled, so they cannot be selected or clicked.
 */
package tv.twitch.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import tv.twitch.android.adapters.core.AdapterItem;
import tv.twitch.android.adapters.core.AdapterRowType;

public class GridAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public GridAdapter(Context context, List<AdapterItem> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the AdapterView ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != AdapterRowType.HEADER_ITEM.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Every AdapterRowType constant counts as a view type, so each item's ordinal falls in the
        // range from 0 to the count minus one that view recycling requires.
        return AdapterRowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = (AdapterItem)getItem(position);
        return item.getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item = (AdapterItem)getItem(position);

        // The recycled convertView comes from a row of the same view type, so the holder cast
        // inside the item's getView matches.
        return item.getView(inflater, convertView);
    }

}
