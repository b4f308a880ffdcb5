// Stand-in for MaterialSettings of the MaterialSettings library (com.kenumir.materialsettings): an activity that
// shows its settings items in a scrolling list, built from plain views, with the storage its subclass supplies.
package com.kenumir.materialsettings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.kenumir.materialsettings.storage.StorageInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialSettings extends AppCompatActivity {
    private final List<MaterialSettingsItem> items = new ArrayList<>();
    private LinearLayout list;
    private StorageInterface storageInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageInterface = initStorageInterface();
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    public void addItem(MaterialSettingsItem item) {
        items.add(item);
        list.addView(item.createView());
    }

    public MaterialSettingsItem getItem(String name) {
        for (MaterialSettingsItem item : items) if (name.equals(item.getName())) return item;
        return null;
    }

    public StorageInterface getStorageInterface() {
        return storageInterface;
    }

    public abstract StorageInterface initStorageInterface();
}
