// Stand-in for SwitcherItem of the MaterialSettings library (com.kenumir.materialsettings): a CheckboxItem shown
// with a switch.
package com.kenumir.materialsettings.items;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.kenumir.materialsettings.MaterialSettings;

public class SwitcherItem extends CheckboxItem {
    public SwitcherItem(MaterialSettings activity, String name) {
        super(activity, name);
    }

    @Override
    protected CompoundButton createButton() {
        return new Switch(activity);
    }
}
