/*
 * Callbacks to mark a position for deletion and to sort by date.
 */
package com.cyvalor.mdn.store;

public interface LibraryListener {
	public void updateBookToDelete(int position, boolean isDelete);
	public void sortByDate();
}
