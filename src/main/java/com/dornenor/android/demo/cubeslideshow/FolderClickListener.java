/*
 * Item click handler that saves the folder selection through FSChooseFolders on every click,
 * whichever item was touched.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.view.View;
import android.widget.AdapterView;

final class FolderClickListener implements AdapterView.OnItemClickListener {
	private final FSChooseFolders folders;
	FolderClickListener(FSChooseFolders f) {
		this.folders = f;
	}
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		folders.saveFolders();
	}
}
