// Stand-in for appcompat-v7's ActionBarActivity, which no reachable registry serves: an Activity
// whose support calls are handed on to the platform's action bar and options menu.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(getActionBar());
	}

	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}
}
