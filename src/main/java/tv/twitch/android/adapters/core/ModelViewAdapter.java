/*
 * Gives an AdapterItem a single model object of any type; subclasses cast getModel to the type
 * their constructor accepted.
 */
package tv.twitch.android.adapters.core;

import android.content.Context;

public abstract class ModelViewAdapter extends AdapterItem {

    protected Object model;

    public ModelViewAdapter(Context context, Object model) {
        super(context);
        this.model = model;
    }

    public Object getModel() {
        return model;
    }
}
