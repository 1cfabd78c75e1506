package com.dorridex.datamanager;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Receives the result of a DataManager request on the main thread. rspType is the request code
 * that the request was made with; data is null when the request failed.
 */
public interface AsyncTaskListner {
	/**
	 * args is always null for DataManager replies. viewObj and parent are the ones the request
	 * passed.
	 */
	void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args);
}
