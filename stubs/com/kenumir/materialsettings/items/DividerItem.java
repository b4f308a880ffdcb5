// Stand-in for DividerItem of the MaterialSettings library (com.kenumir.materialsettings): a thin line between items.
package com.kenumir.materialsettings.items;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kenumir.materialsettings.MaterialSettings;
import com.kenumir.materialsettings.MaterialSettingsItem;

public class DividerItem extends MaterialSettingsItem {
    public DividerItem(MaterialSettings activity) {
        super(activity, null);
    }

    @Override
    protected View createView() {
        View view = new View(activity);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));
        return view;
    }
}
