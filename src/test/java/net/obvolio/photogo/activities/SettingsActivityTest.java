/*
 * Drives SettingsActivity through the text it shows. findText searches the view tree for an exact
 * label, click climbs to the nearest clickable ancestor and taps it, and every tap is followed by
 * idling the main looper. Dialogs are read through ShadowDialog.getLatestDialog, and choose and
 * clickRow pick rows by their text. The tests cover opening with storage denied, each item writing
 * its preference, the folder chooser feeding saveBitmapToGallery, and a folder that vanishes
 * before it is listed.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import net.obvolio.photogo.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensWithoutStoragePermission() {
        // The denial is set before the activity is created, so its first permission check sees it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Save path"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachItemStoresItsValue() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        File folder = new File(Environment.getExternalStorageDirectory(), "MyPhotos");
        // mkdirs returns true only if the folder was absent, which also checks that the test
        // starts clean.
        assertTrue(new File(folder, "2024").mkdirs());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        View screen = activity.getWindow().getDecorView();

        click(screen, "Save on share");
        assertTrue(prefs.getBoolean("save_on_share", false));
        // A second tap toggles the value back.
        click(screen, "Save on share");
        assertFalse(prefs.getBoolean("save_on_share", true));

        // Each expected value differs from the default passed to getInt, for example 0 against 3
        // for photo_quality, so a missing write fails the check.
        assertEquals(1, choose(screen, "Photo type", 1));
        assertEquals(1, prefs.getInt("photo_type", 0));
        assertEquals(0, choose(screen, "Photo quality", 0));
        assertEquals(0, prefs.getInt("photo_quality", 3));
        assertEquals(1, choose(screen, "Photo size", 1));
        assertEquals(1, prefs.getInt("photo_size", 3));

        click(screen, "Save path");
        MaterialDialog folders = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Entering MyPhotos, then 2024, then going up one level leaves the chooser on MyPhotos,
        // and the title shows that path.
        clickRow(folders, "MyPhotos");
        clickRow(folders, "2024");
        clickRow(folders, "Parent Folder");
        assertEquals(folder.getAbsolutePath(), folders.getTitleView().getText().toString());
        folders.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the dismissal and the preference write finish.
        ShadowLooper.idleMainLooper();
        assertFalse(folders.isShowing());
        assertEquals(folder.getAbsolutePath(), prefs.getString("save_path", null));
        // The row's summary shows the chosen path.
        assertNotNull(findText(screen, folder.getAbsolutePath()));
        // the gallery save reads the stored folder
        String saved = ImageUtils.saveBitmapToGallery(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 90, true, "png");
        // The gallery save writes into a PhotoGo folder under the stored save_path.
        assertEquals(new File(folder, "PhotoGo"), new File(saved).getParentFile());
        assertTrue(new File(saved).isFile());
    }

    /** Taps the item row, picks row `which` in its dialog and confirms; returns the dialog's selection. */
    private static int choose(View screen, String item, int which) {
        click(screen, item);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The row is found by its item text, so the index only chooses which label to look up.
        clickRow(dialog, dialog.getItems().get(which).toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog.getSelectedIndex();
    }

    private static void clickRow(MaterialDialog dialog, String text) {
        // Idling first lets the list lay out its rows before they are searched.
        ShadowLooper.idleMainLooper();
        RecyclerView list = dialog.getRecyclerView();
        View row = findText(list, text);
        assertNotNull(text, row);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(View screen, String text) {
        View view = findText(screen, text);
        assertNotNull(text, view);
        // a tap lands on the nearest clickable view around the text: the item's row
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        // Depth-first search in child order that returns the first view whose whole text matches
        // exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void aFolderThatCannotBeReadOpensEmpty() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Gone");
        assertTrue(folder.mkdirs());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        click(activity.getWindow().getDecorView(), "Save path");
        MaterialDialog folders = (MaterialDialog) ShadowDialog.getLatestDialog();
        // the folder is removed while the list still shows it, so it can't be listed
        assertTrue(folder.delete());
        clickRow(folders, "Gone");
        assertEquals(folder.getAbsolutePath(), folders.getTitleView().getText().toString());
        // Opening the missing folder still moves the title to its path and leaves just one row,
        // rather than failing.
        assertEquals(1, folders.getItems().size());
    }
}
