/*
 * Folder entry with an id and a name; toString returns the name, so list adapters display it.
 */
package com.dornenor.android.demo.cubeslideshow;

final class FolderItem {
	private final FSChooseFolders folders;
	public int id;
	public String name;
	public FolderItem(FSChooseFolders f, int id, String name) {
		this.folders = f;
		this.id = id;
		this.name = name;
	}
	@Override
	public final String toString() {
		return name;
	}
}
