package com.dorridex.HollywoodTicker;

/**
 * A listener interface only for the tab selection
 *
 */
public interface TabListenerInterface {

	/**
	 * method gets invoked when a tab is selected.
	 * @param tab selected tab object
	 */
	public void onTabSelected(Object tab);
}
