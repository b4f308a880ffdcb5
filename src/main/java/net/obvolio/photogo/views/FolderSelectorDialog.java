/*
 * Lets the user browse directories under external storage and pick one, in a dialog that stays
 * open while they navigate. currentFolder, subfolders and canGoUp hold the shared state.
 * onSelection moves into a subfolder or up to the parent, lists the subfolders again and rebuilds
 * the title and items in place. OK hands currentFolder to the activity that onAttach stored as the
 * listener.
 */
package net.obvolio.photogo.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderSelectorDialog extends DialogFragment implements MaterialDialog.ListCallback {

	private OnFolderSelectedListener listener;
	// true when a "Parent Folder" entry is shown at the top of the list
	private boolean canGoUp = false;

	private final MaterialDialog.ButtonCallback pickerCallback = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog dialog) {
			dialog.dismiss();
			listener.onFolderSelected(currentFolder);
		}

		@Override
		public void onNegative(MaterialDialog dialog) {
			dialog.dismiss();
		}
	};

	/**
	 * This field must stay above subfolders, because field initializers run in textual order and
	 * listSubfolders reads currentFolder.
	 */
	private File currentFolder = Environment.getExternalStorageDirectory();
	private File[] subfolders = listSubfolders();

	String[] buildItemNames() {
		// When the parent entry is shown, the names are shifted by one: three subfolders with
		// canGoUp give four names, with subfolder 0 at index 1.
		String[] names = new String[subfolders.length + (canGoUp ? 1 : 0)];
		if (canGoUp)
			names[0] = "Parent Folder";
		for (int i = 0; i < subfolders.length; i++) {
			int idx = canGoUp ? i + 1 : i;
			names[idx] = subfolders[i].getName();
		}
		return names;
	}

	private static class FileNameComparator implements Comparator<File> {
		@Override
		public int compare(File file, File file2) {
			return compareNames(file, file2);
		}

		public int compareNames(File f1, File f2) {
			// String.compareTo is case-sensitive, so names that start with capitals sort before
			// lowercase ones.
			return f1.getName().compareTo(f2.getName());
		}
	}

	File[] listSubfolders() {
		File[] files = currentFolder.listFiles();
		List<File> filtered = new ArrayList<>();
		// files is null when the folder can't be read; it then lists no subfolders
		if (files != null)
			for (File file : files)
				if (file.isDirectory())
					filtered.add(file);
		Collections.sort(filtered, new FileNameComparator());
		return filtered.toArray(new File[filtered.size()]);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With autoDismiss(false), the dialog stays open on item taps so browsing can go on; the
		// button callback dismisses it explicitly.
		return new MaterialDialog.Builder(getActivity())
				.title(currentFolder.getAbsolutePath())
				.items(buildItemNames())
				.itemsCallback(this)
				.callback(pickerCallback)
				.autoDismiss(false)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.build();
	}

	@Override
	public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
		if (!canGoUp || position != 0) {
			// The position is shifted back past the parent entry: with canGoUp, tapping position 2
			// opens subfolders[1].
			int selected = canGoUp ? position - 1 : position;
			currentFolder = subfolders[selected];
			canGoUp = true;
		} else {
			currentFolder = currentFolder.getParentFile();
			String parent = currentFolder.getParent();
			String storageParent = Environment.getExternalStorageDirectory()
					.getParentFile().getAbsolutePath();
			// The parent entry is hidden when the new folder's parent equals the storage root's
			// parent.
			canGoUp = !(parent.equals(storageParent));
		}
		// When the path reaches the storage root, the folder is reset to the storage directory
		// object and the parent entry is hidden, so the list offers no step above it.
		if (currentFolder.getAbsolutePath().equals(
				Environment.getExternalStorageDirectory().getAbsolutePath())) {
			currentFolder = Environment.getExternalStorageDirectory();
			canGoUp = false;
		}
		subfolders = listSubfolders();

		MaterialDialog dialogRef = (MaterialDialog) getDialog();
		dialogRef.setTitle(currentFolder.getAbsolutePath());
		dialogRef.setItems(buildItemNames());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFolderSelectedListener, or this cast throws
		// ClassCastException.
		listener = (OnFolderSelectedListener) activity;
	}

	public interface OnFolderSelectedListener {
		void onFolderSelected(File folder);
	}

	public void show(FragmentActivity activity) {
		show(activity.getSupportFragmentManager(), "FOLDER_SELECTOR");
	}
}
