package com.cyvalor.mdn.downloadModule;

/**
 * Callback with two outcomes: ifOK receives the result, ifNotOK receives the exception.
 */
public interface DoThis<T> {
	/**
	 * A generic callback function wrapper by using genericity
	 */
	
	public void ifOK(T result);
	public void ifNotOK(Exception result);
}
