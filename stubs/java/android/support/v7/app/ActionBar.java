// Stand-in for appcompat-v7's ActionBar, which no reachable registry serves: it hands each call
// on to the platform's android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
	public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;

	private final android.app.ActionBar platformBar;

	ActionBar(android.app.ActionBar platformBar) {
		this.platformBar = platformBar;
	}

	public void setDisplayOptions(int options, int mask) {
		platformBar.setDisplayOptions(options, mask);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
}
