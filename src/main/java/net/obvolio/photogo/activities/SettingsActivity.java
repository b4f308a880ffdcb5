/*
 * Builds a settings screen as a list of items: a save-on-share switch, pickers for photo type,
 * quality and size, and a save-folder row, separated by dividers. Each change is written at once
 * into the default SharedPreferences through one editor that onCreate creates and that is
 * committed after each put. The pickers store the position of the chosen list entry, not its text,
 * and preselect the stored position when reopened. The folder row opens FolderSelectorDialog,
 * whose choice comes back through onFolderSelected, which updates both the stored path and the
 * row's subtitle.
 */
package net.obvolio.photogo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kenumir.materialsettings.items.DividerItem;
import com.kenumir.materialsettings.items.HeaderItem;
import com.kenumir.materialsettings.items.SwitcherItem;
import com.kenumir.materialsettings.items.TextItem;

import java.io.File;

import net.obvolio.photogo.R;
import net.obvolio.photogo.views.FolderSelectorDialog;

public class SettingsActivity extends com.kenumir.materialsettings.MaterialSettings implements FolderSelectorDialog.OnFolderSelectedListener {

    SharedPreferences prefs;
    /**
     * Created once and reused by every callback; each put is followed by commit(), which writes
     * synchronously before returning.
     */
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        HeaderItem category = new HeaderItem(this);
        category.setTitle(getResources().getString(R.string.save_photo));
        addItem(category);

        SwitcherItem savePhotoMedia = new SwitcherItem(this, "save_on_share");
        savePhotoMedia.setTitle(getResources().getString(R.string.save_on_share_title));
        savePhotoMedia.setSubtitle(getResources().getString(R.string.save_on_share_summary));
        // The switch starts from the stored value, which is false on first run.
        savePhotoMedia.setDefaultValue(prefs.getBoolean("save_on_share", false));
        savePhotoMedia.setOnCheckedChangeListener(new com.kenumir.materialsettings.items.CheckboxItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(com.kenumir.materialsettings.items.CheckboxItem preference, boolean value) {
                prefsEditor.putBoolean("save_on_share", value);
                prefsEditor.commit();
            }
        });

        addItem(savePhotoMedia);

        DividerItem divider = new DividerItem(this);
        addItem(divider);

        TextItem photoType = new TextItem(this, "photo_type");
        photoType.setTitle(getResources().getString(R.string.photo_type_title));
        photoType.setSubtitle(getResources().getString(R.string.photo_type_summary));
        photoType.setOnclick(new TextItem.OnClickListener() {


            @Override
            public void onClick(TextItem preference) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(SettingsActivity.this);

                // Preselects the stored position, 0 on first run; returning true from onSelection
                // accepts the new choice.
                dialog.title(R.string.photo_type_title)
                        .items(R.array.photoTypeValues)
                        .itemsCallbackSingleChoice(prefs.getInt("photo_type", 0), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Stores the zero-based position in the photoTypeValues array, for
                                // example 1 for the second entry.
                                prefsEditor.putInt("photo_type", which);
                                prefsEditor.commit();

                                return true;
                            }
                        })
                        .positiveText(R.string.ok)
                        .show();
            }
        });
        addItem(photoType);

        //Photo Quality
        addItem(new DividerItem(this));

        TextItem photoQualityBtn = new TextItem(this, "photo_quality");
        photoQualityBtn.setTitle(getResources().getString(R.string.photo_quality_title));
        photoQualityBtn.setSubtitle(getResources().getString(R.string.photo_quality_summary));
        photoQualityBtn.setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem preference) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(SettingsActivity.this);

                // Same pattern as photo type, but an unset value preselects position 3, the fourth
                // entry of photoQuality.
                dialog.title(R.string.photo_quality_title)
                        .items(R.array.photoQuality)
                        .itemsCallbackSingleChoice(prefs.getInt("photo_quality", 3), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                prefsEditor.putInt("photo_quality", which);
                                prefsEditor.commit();

                                return true;
                            }
                        })
                        .positiveText(R.string.ok)
                        .show();
            }
        });

        addItem(photoQualityBtn);

        //Photo Size
        addItem(new DividerItem(this));
        TextItem photoSizeBtn = new TextItem(this, "photo_size");
        photoSizeBtn.setTitle(getResources().getString(R.string.photo_size_title));
        photoSizeBtn.setSubtitle(getResources().getString(R.string.photo_size_summary));
        photoSizeBtn.setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem preference) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(SettingsActivity.this);

                // photo_size also preselects position 3 of its array when it has never been set.
                dialog.title(R.string.photo_size_title)
                        .items(R.array.photoSize)
                        .itemsCallbackSingleChoice(prefs.getInt("photo_size", 3), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                prefsEditor.putInt("photo_size", which);
                                prefsEditor.commit();

                                return true;
                            }
                        })
                        .positiveText(R.string.ok)
                        .show();
            }
        });

        addItem(photoSizeBtn);

        //Save Paths
        addItem(new DividerItem(this));
        // The "save_path" key is also how onFolderSelected finds this row again with getItem.
        TextItem savePaths = new TextItem(this, "save_path");
        savePaths.setTitle(getResources().getString(R.string.save_path_title));
        // The subtitle shows the saved folder or, if none is saved, the absolute path of the
        // shared public Pictures directory.
        savePaths.setSubtitle(prefs.getString("save_path",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()));
        savePaths.setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem preference) {
                FolderSelectorDialog dialog = new FolderSelectorDialog();

                // An error opening the folder picker is told, and the setting stays as it was.
                try {
                    dialog.show(SettingsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SettingsActivity.this, R.string.cannot_open_folders, Toast.LENGTH_SHORT).show();
                }
            }
        });

        addItem(savePaths);
    }
	@Override
    public com.kenumir.materialsettings.storage.StorageInterface initStorageInterface() {
        return new com.kenumir.materialsettings.storage.PreferencesStorageInterface(this);
    }

    @Override
    public void onFolderSelected(File file) {
        // Stores the absolute path, then refreshes the row in place so the new folder shows
        // without reopening the screen; the cast holds because the item under that key was added
        // as a TextItem.
        prefsEditor.putString("save_path", file.getAbsolutePath());
        prefsEditor.commit();

        TextItem savePaths = (TextItem) getItem("save_path");
        savePaths.updateSubTitle(file.getAbsolutePath());
    }
}
