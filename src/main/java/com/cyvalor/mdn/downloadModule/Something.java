package com.cyvalor.mdn.downloadModule;

/**
 * Generates a data object.
 * 
 * 
 * @param <T>
 *            Data expected from implementing object.
 */
public interface Something<T> {
	/**
	 * Generate data object.
	 * 
	 * @return Data object.
	 */
	public T whichDoes() throws Exception;
}
