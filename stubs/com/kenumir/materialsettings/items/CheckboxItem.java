// Stand-in for CheckboxItem of the MaterialSettings library (com.kenumir.materialsettings): a title, a subtitle and a
// check box whose state is kept in the settings storage under the item's name.
package com.kenumir.materialsettings.items;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.kenumir.materialsettings.MaterialSettings;
import com.kenumir.materialsettings.MaterialSettingsItem;

public class CheckboxItem extends MaterialSettingsItem {
    private String title;
    private String subtitle;
    private boolean defaultValue;
    private OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChange(CheckboxItem item, boolean isChecked);
    }

    public CheckboxItem(MaterialSettings activity, String name) {
        super(activity, name);
    }

    public CheckboxItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public CheckboxItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public CheckboxItem setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public CheckboxItem setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        return this;
    }

    protected CompoundButton createButton() {
        return new CheckBox(activity);
    }

    @Override
    protected View createView() {
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(textView(title, 16));
        texts.addView(textView(subtitle, 14));
        final CompoundButton button = createButton();
        button.setChecked(activity.getStorageInterface().load(getName(), defaultValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activity.getStorageInterface().save(getName(), isChecked);
                if (onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChange(CheckboxItem.this, isChecked);
            }
        });
        LinearLayout row = new LinearLayout(activity);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(button);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.toggle();
            }
        });
        return row;
    }
}
