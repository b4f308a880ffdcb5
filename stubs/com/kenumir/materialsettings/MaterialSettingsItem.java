// Stand-in for MaterialSettingsItem of the MaterialSettings library (com.kenumir.materialsettings): the base of the
// settings items, named by the key it is stored under.
package com.kenumir.materialsettings;

import android.view.View;
import android.widget.TextView;

public abstract class MaterialSettingsItem {
    protected final MaterialSettings activity;
    private final String name;

    protected MaterialSettingsItem(MaterialSettings activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The item's row in the list, made when the item is added. */
    protected abstract View createView();

    protected int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    protected TextView textView(String text, float sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sizeSp);
        return view;
    }
}
