// Stand-in for HeaderItem of the MaterialSettings library (com.kenumir.materialsettings): a section title.
package com.kenumir.materialsettings.items;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.kenumir.materialsettings.MaterialSettings;
import com.kenumir.materialsettings.MaterialSettingsItem;

public class HeaderItem extends MaterialSettingsItem {
    private String title;

    public HeaderItem(MaterialSettings activity) {
        super(activity, null);
    }

    public HeaderItem setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected View createView() {
        TextView view = textView(title, 14);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(dp(16), dp(16), dp(16), dp(8));
        return view;
    }
}
