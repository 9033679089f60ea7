package com.cyvalor.mdn.downloadModule;

import android.os.AsyncTask;

/**
 * Runs a Something off the main thread, then hands its result, or the exception it threw, to a
 * DoThis on the main thread.
 * 
 * @param <T>
 *            Data produced by the Something.
 */
public class TinyTask<T> {

	private Something<T> something;
	private DoThis<T> doThis;

	private TinyTask(Something<T> something) {
		this.something = something;
	}

	public static <T> TinyTask<T> perform(Something<T> something) {
		return new TinyTask<T>(something);
	}

	public TinyTask<T> whenDone(DoThis<T> doThis) {
		this.doThis = doThis;
		return this;
	}

	public void go() {
		new AsyncTask<Void, Void, T>() {
			private Exception failure;

			@Override
			protected T doInBackground(Void... params) {
				try {
					return something.whichDoes();
				} catch (Exception e) {
					failure = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(T result) {
				if (failure != null) {
					doThis.ifNotOK(failure);
				} else {
					doThis.ifOK(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
