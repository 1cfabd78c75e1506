/*
 * Builds the home list from the category list in the launching intent's "rootData" extra and runs
 * the action bar menu. Menu actions open an activity, show a login or registration dialog from
 * Utilities, or send a DataManager request. Each reply comes back to onTaskCompleted on the main
 * thread, chosen by its request code. After a login, logout or registration, reloadRows refreshes
 * the menu titles and rebuilds the rows.
 */
package com.dorridex.HollywoodTicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

/**
 * The home screen: one row of videos per category of the "rootData" extra that SplashActivity
 * sends.
 */
public class MainActivity extends ActionBarActivity implements AsyncTaskListner {

	/**
	 * Set to this activity in onCreate, so both fields point at the most recently created home
	 * screen.
	 */
	public static Activity ActivityRef = null;
	public static Context ActivityContext = null;
	// set to make the adapter build its rows anew, e.g. after a login or logout
	public static boolean reloadViews = false;
	public static boolean reloadCategory = false;
	private HomeScreen_list_Adapter listAdapter = null;
	// set when the favorites button needs a login first
	private boolean login_before_fav_flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActivityRef = this;
		ActivityContext = this;
		GlobalObject.init(this);

		// Unchecked cast: the extra must be a serialized ArrayList of Object_Categories, one per
		// home row.
		ArrayList<Object_Categories> data = (ArrayList<Object_Categories>) getIntent().getSerializableExtra("rootData");
		ListView list = (ListView) findViewById(R.id.homeList);
		listAdapter = new HomeScreen_list_Adapter(data, list);
		list.setAdapter(listAdapter);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// uid 0 means nobody is logged in, so the item reads "Login" and the greeting "Hi Guest";
		// otherwise they read "Logout" and "Hi " plus the user name.
		menu.findItem(R.id.action_login).setTitle(GlobalObject.uid == 0 ? "Login" : "Logout");
		menu.findItem(R.id.login_status).setTitle("Hi " + (GlobalObject.uid == 0 ? "Guest" : GlobalObject.uname));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			startActivity(new Intent(getBaseContext(), SearchActivity.class));
			break;
		case R.id.action_fav:
			if (GlobalObject.uid == 0) {
				login_before_fav_flag = true;
				Utilities.handleLoginFeature(this).show();
			} else {
				Utilities.showProgressDialog("", "", this);
				GlobalObject.dataManagerObj.getData("", 11, this);
			}
			break;
		case R.id.action_login:
			// Cleared so that a plain login does not also open the favourites afterwards.
			login_before_fav_flag = false;
			Utilities.handleLoginFeature(this).show();
			break;
		case R.id.action_register:
			if (GlobalObject.uid == 0)
				Utilities.handleRegistrationFeature(this).show();
			else
				Utilities.showErrorMsg(Utilities.ALREADY_REG_USER, this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args) {
		// Closes the progress dialog before any reply is handled; a null reply of any code, a
		// failed login included, means the request failed and shows the connection error.
		Utilities.closeProgressDialog();
		if (data == null) {
			Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, this);
			return;
		}
		switch (rspType) {
		case 9: // user logged in
			// DataManager answers a login with "true" or "false"; on "false" the server's message,
			// kept in GlobalObject.loginMsg, is shown.
			if (((String) data).equalsIgnoreCase("true")) {
				reloadRows();
				if (login_before_fav_flag) {
					Utilities.showProgressDialog("", "", this);
					GlobalObject.dataManagerObj.getData("", 11, this);
					login_before_fav_flag = false;
				}
			} else
				Utilities.showMsg(GlobalObject.loginMsg, this);
			break;
		case 10: // user logged out
			if (((String) data).equalsIgnoreCase("true"))
				reloadRows();
			else
				Utilities.showErrorMsg(Utilities.REQUEST_NOT_COMLETED, this);
			break;
		case 11: // favorites loaded
			Intent dataIntent = new Intent(getBaseContext(), SearchResultsActivity.class);
			// An empty list still opens the results screen, since DataManager returns null for
			// favourites only when the request failed.
			dataIntent.putExtra("dataObj", (ArrayList<Object_Vods>) data);
			dataIntent.putExtra("key", 11);
			dataIntent.putExtra("title", "Favorites");
			startActivity(dataIntent);
			break;
		case 14: // user registered
			Utilities.showMsg((String) data, this);
			// Registration sets uid only when the server reply carried one, so the rows reload
			// only when the user is now logged in.
			if (GlobalObject.uid != 0)
				reloadRows();
			break;
		default:
		}
	}

	// refreshes the menu and builds the rows again, so the favourite marks follow the user
	private void reloadRows() {
		// Makes the menu prepare itself again, so onPrepareOptionsMenu shows the new login state.
		supportInvalidateOptionsMenu();
		reloadViews = true;
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		listAdapter.updateListFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter.freeUpAdapter();
	}
}
