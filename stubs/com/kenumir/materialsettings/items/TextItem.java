// Stand-in for TextItem of the MaterialSettings library (com.kenumir.materialsettings): a clickable title and
// subtitle; the subtitle can be changed while shown.
package com.kenumir.materialsettings.items;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kenumir.materialsettings.MaterialSettings;
import com.kenumir.materialsettings.MaterialSettingsItem;

public class TextItem extends MaterialSettingsItem {
    private String title;
    private String subtitle;
    private OnClickListener onClickListener;
    private TextView subtitleView;

    public interface OnClickListener {
        void onClick(TextItem item);
    }

    public TextItem(MaterialSettings activity, String name) {
        super(activity, name);
    }

    public TextItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public TextItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TextItem setOnclick(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public void updateSubTitle(String subtitle) {
        this.subtitle = subtitle;
        if (subtitleView != null) subtitleView.setText(subtitle);
    }

    @Override
    protected View createView() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.addView(textView(title, 16));
        subtitleView = textView(subtitle, 14);
        row.addView(subtitleView);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.onClick(TextItem.this);
            }
        });
        return row;
    }
}
