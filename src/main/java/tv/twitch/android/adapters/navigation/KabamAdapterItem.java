/*
 * Drawer row for an ad model. It caches the label and image views in a holder on the row's tag and
 * binds the model's label text and icon URL on each call. A click passes the model's tracking id
 * and target URL to KabamUtil.openAdLink.
 */
package tv.twitch.android.adapters.navigation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.Models.KabamAdModel;
import tv.twitch.android.adapters.core.AdapterRowType;
import tv.twitch.android.adapters.core.ModelViewAdapter;
import tv.twitch.android.util.KabamUtil;
import tv.twitch.android.widget.NetworkImageWidget;

public class KabamAdapterItem extends ModelViewAdapter {
	
	public KabamAdapterItem(Context context, KabamAdModel kabamAdModel) {
		super(context, kabamAdModel);
	}

	@Override
	public int getViewType() {
		return AdapterRowType.KABAM_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		KabamViewHolder viewHolder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.kabam_cell, null);
			viewHolder = new KabamViewHolder();
			viewHolder.textView = (TextView)v.findViewById(R.id.kabamText);
			viewHolder.imageWidget = (NetworkImageWidget) v.findViewById(R.id.kabamImage);
			v.setTag(viewHolder);
		}
		else {
			// The image URL is replaced directly, without the null reset the search rows do before
			// rebinding.
			viewHolder = (KabamViewHolder)v.getTag();
		}
		
		viewHolder.textView.setText(((KabamAdModel)this.getModel()).getLabelText());
		viewHolder.imageWidget.setImageURL(((KabamAdModel)this.getModel()).getIconUrl());
		
		return v;
	}

	@Override
	public void onItemClick(String itemRef) {
		// getContext() must return an Activity here; any other Context makes this cast throw
		// ClassCastException.
		KabamUtil.openAdLink((Activity)getContext(), ((KabamAdModel)this.getModel()).getTrackingId(),
				((KabamAdModel)this.getModel()).getTargetUrl());
	}

}
