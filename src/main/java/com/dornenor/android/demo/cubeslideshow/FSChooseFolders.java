/*
 * Walks external storage depth-first when created and lists each folder whose own files include a
 * photo, in the sense of BitmapLoader.photos. Folders come in sorted path order, each parent
 * before its subfolders. Folders whose paths appear in pref_folders start checked, and saveFolders
 * writes the checked paths back joined by the separator.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders under external storage that hold photos; the checked ones are saved to
 * pref_folders in cubefssettings.
 */
public final class FSChooseFolders extends ListActivity {
	private final ArrayList items = new ArrayList();
	private SharedPreferences prefs;
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("cubefssettings", MODE_PRIVATE);
		findFolders(Environment.getExternalStorageDirectory());
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, items));
		ListView list = getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// An empty pref splits to [""], which matches no folder, so nothing starts checked.
		List saved = Arrays.asList(prefs.getString("pref_folders", "").split(BitmapLoader.FOLDER_SEPARATOR));
		for (int i = 0; i < items.size(); i++) {
			list.setItemChecked(i, saved.contains(((FolderItem) items.get(i)).name));
		}
		list.setOnItemClickListener(new FolderClickListener(this));
	}
	private void findFolders(File folder) {
		if (BitmapLoader.photos(folder).size() > 0) {
			// The item's index in items is its list position, the index that saveFolders reads
			// back.
			items.add(new FolderItem(this, items.size(), folder.getAbsolutePath()));
		}
		File[] children = folder.listFiles();
		if (children != null) {
			// Files sort by path, so "DCIM" is visited before "Pictures".
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					findFolders(child);
				}
			}
		}
	}
	final void saveFolders() {
		// Positions never touched read as false.
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		String paths = "";
		for (int i = 0; i < items.size(); i++) {
			if (checked.get(i) == true) {
				// Checked paths "/a" and "/c" give "/a;/c".
				paths += (paths.length() > 0 ? BitmapLoader.FOLDER_SEPARATOR : "") + ((FolderItem) items.get(i)).name;
			}
		}
		// commit writes synchronously, so a load that runs right after reads the new value.
		prefs.edit().putString("pref_folders", paths).commit();
	}
}
