/*
 * Callbacks to reload, or to sort by date or by section.
 */
package com.cyvalor.mdn.store;

public interface StoreSortByListener {
	    void reload();
	    void sortByDate();
	    void sortBySection();
}
