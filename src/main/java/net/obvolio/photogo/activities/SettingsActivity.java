package net.obvolio.photogo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kenumir.materialsettings.a.b_2;
import com.kenumir.materialsettings.a.c_2;
import com.kenumir.materialsettings.a.d_2;
import com.kenumir.materialsettings.a.e_2;

import java.io.File;

import net.obvolio.photogo.R;
import net.obvolio.photogo.views.FolderSelectorDialog;

/**
 * Settings screen built in code. Every choice is written at once to the default SharedPreferences,
 * under the same key the item is registered with.
 */
public class SettingsActivity extends com.kenumir.materialsettings.a_2 implements FolderSelectorDialog.OnFolderSelectedListener {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is shared by all listeners for the activity's lifetime. Each commit() writes
        // synchronously on the main thread.
        prefsEditor = prefs.edit();

        c_2 category = new c_2(this);
        category.a(getResources().getString(R.string.save_photo));
        a(category);

        d_2 savePhotoMedia = new d_2(this, "save_on_share");
        savePhotoMedia.c(getResources().getString(R.string.save_on_share_title));
        savePhotoMedia.d(getResources().getString(R.string.save_on_share_summary));
        // The initial checked state comes from the stored value, which is false when it was never
        // set.
        savePhotoMedia.b(prefs.getBoolean("save_on_share", false));
        savePhotoMedia.a(new com.kenumir.materialsettings.a.a_2.a_3() {
            @Override
            public void a(com.kenumir.materialsettings.a.a_2 preference, boolean value) {
                prefsEditor.putBoolean("save_on_share", value);
                prefsEditor.commit();
            }
        });

        a(savePhotoMedia);

        b_2 divider = new b_2(this);
        a(divider);

        e_2 photoType = new e_2(this, "photo_type");
        photoType.c(getResources().getString(R.string.photo_type_title));
        photoType.d(getResources().getString(R.string.photo_type_summary));
        photoType.a(new e_2.a_2() {


            @Override
            public void a(e_2 preference) {
                MaterialDialog.a_2 dialog = new MaterialDialog.a_2(SettingsActivity.this);

                // Stores the index of the chosen row in photoTypeValues, not its text. The default
                // index is 0.
                dialog.a(R.string.photo_type_title)
                        .f(R.array.photoTypeValues)
                        .a(prefs.getInt("photo_type", 0), new MaterialDialog.g() {
                            @Override
                            public boolean a(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                prefsEditor.putInt("photo_type", which);
                                prefsEditor.commit();

                                return true;
                            }
                        })
                        .h(R.string.ok)
                        .d();
            }
        });
        a(photoType);

        //Photo Quality
        a(new b_2(this));

        e_2 photoQualityBtn = new e_2(this, "photo_quality");
        photoQualityBtn.c(getResources().getString(R.string.photo_quality_title));
        photoQualityBtn.d(getResources().getString(R.string.photo_quality_summary));
        photoQualityBtn.a(new e_2.a_2() {
            @Override
            public void a(e_2 preference) {
                MaterialDialog.a_2 dialog = new MaterialDialog.a_2(SettingsActivity.this);

                dialog.a(R.string.photo_quality_title)
                        .f(R.array.photoQuality)
                        .a(prefs.getInt("photo_quality", 3), new MaterialDialog.g() {
                            @Override
                            public boolean a(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                prefsEditor.putInt("photo_quality", which);
                                prefsEditor.commit();

                                return true;
                            }
                        })
                        .h(R.string.ok)
                        .d();
            }
        });

        a(photoQualityBtn);

        //Photo Size
        a(new b_2(this));
        e_2 photoSizeBtn = new e_2(this, "photo_size");
        photoSizeBtn.c(getResources().getString(R.string.photo_size_title));
        photoSizeBtn.d(getResources().getString(R.string.photo_size_summary));
        photoSizeBtn.a(new e_2.a_2() {
            @Override
            public void a(e_2 preference) {
                MaterialDialog.a_2 dialog = new MaterialDialog.a_2(SettingsActivity.this);

                dialog.a(R.string.photo_size_title)
                        .f(R.array.photoSize)
                        .a(prefs.getInt("photo_size", 3), new MaterialDialog.g() {
                            @Override
                            public boolean a(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                prefsEditor.putInt("photo_size", which);
                                prefsEditor.commit();

                                return true;
                            }
                        })
                        .h(R.string.ok)
                        .d();
            }
        });

        a(photoSizeBtn);

        //Save Paths
        a(new b_2(this));
        e_2 savePaths = new e_2(this, "save_path");
        savePaths.c(getResources().getString(R.string.save_path_title));
        // The public Pictures path is only the displayed default. Nothing is written under
        // save_path until a folder is picked.
        savePaths.d(prefs.getString("save_path",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()));
        savePaths.a(new e_2.a_2() {
            @Override
            public void a(e_2 preference) {
                FolderSelectorDialog dialog = new FolderSelectorDialog();

                // Errors opening the folder picker are swallowed, and the setting stays as it was.
                try {
                    dialog.show(SettingsActivity.this);
                } catch (Exception e) {
                }
            }
        });

        a(savePaths);
    }
	@Override
    public com.kenumir.materialsettings.b.c_2 m() {
        return new com.kenumir.materialsettings.b.a_2(this);
    }

    /**
     * Called by FolderSelectorDialog. It stores the absolute path, then passes the same path to
     * the item registered under "save_path".
     */
    @Override
    public void onFolderSelected(File file) {
        prefsEditor.putString("save_path", file.getAbsolutePath());
        prefsEditor.commit();

        e_2 savePaths = (e_2) a("save_path");
        savePaths.b(file.getAbsolutePath());
    }
}
