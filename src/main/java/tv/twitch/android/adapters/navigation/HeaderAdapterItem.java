/*
 * Drawer header row that inflates drawer_header_cell once and writes the text given at
 * construction on each bind.
 */
package tv.twitch.android.adapters.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.adapters.core.AdapterItem;
import tv.twitch.android.adapters.core.AdapterRowType;

public class HeaderAdapterItem extends AdapterItem {

	private String text;
	
	public HeaderAdapterItem(Context context, String text) {
		super(context);
		this.text = text;
	}

	@Override
	public int getViewType() {
		return AdapterRowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		if (v == null) {
			// The layout's root must itself be a TextView, because the whole row is cast to
			// TextView below.
			v = inflater.inflate(R.layout.drawer_header_cell, null);
		}
		((TextView)v).setText(text);
		return v;
	}

}
