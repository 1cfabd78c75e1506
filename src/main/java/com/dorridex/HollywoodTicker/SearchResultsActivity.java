/*
 * Shows a grid of Object_Vods passed in the launching Intent under the title it supplies, and
 * keeps the action bar in step with the login state held in GlobalObject. Menu actions start other
 * activities, open login or registration dialogs from Utilities, or ask
 * GlobalObject.dataManagerObj for favorites. Those results come back through onTaskCompleted,
 * keyed by response type. A static flag carries a favorites request across a login. onPause and
 * onResume compare GlobalObject.uid so the menu is rebuilt after a login change made in another
 * screen.
 */
package com.dorridex.HollywoodTicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultsActivity extends ActionBarActivity implements AsyncTaskListner{
	
	private Context ctx;
	/**
	 * Set in onCreate and returned by getContext, so it holds the most recently created instance.
	 */
	private static SearchResultsActivity selfRef=null;
	private ListAdapter dataAdapter = null;
		/**
		 * Records GlobalObject.uid at onPause so onResume can tell whether the user logged in or
		 * out meanwhile.
		 */
		private static int prev_user_status=0;
		/**
		 * Set when favorites is tapped as a guest, so that a successful login (response 9) goes on
		 * to fetch favorites; cleared after that fetch starts.
		 */
		private static boolean login_before_fav_flag=false;
	// keep the track of original key sent to this activity
	private int loadedDataFlag = -1;
	@Override
	 public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// hide title bar and status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.search_results);
		
		ctx = this;
		selfRef=this;
		
		Intent intent = getIntent();
		// take out the title
		String loadedTitle=intent.getStringExtra("title");
		// take out the loaded url if any
		String loadedUrl = intent.getStringExtra("url");
		Utilities.logDebug("SearchResultsActivity: loadedUrl" + loadedUrl);
		// A missing url becomes an empty string, so the adapter always receives a non-null string.
		if(loadedUrl==null)
		{
			// set empty loaded url
			loadedUrl= "";
		}
		// The key changes menu behaviour: 4 makes the search button just finish, and 11 means
		// favorites are already shown, so they are not requested again; -1 when absent.
		loadedDataFlag =  intent.getIntExtra("key",-1);
		
		// getSerializableExtra returns null when no "dataObj" extra was sent.
		ArrayList<Object_Vods> data = (ArrayList<Object_Vods> )intent.getSerializableExtra("dataObj");
		
		TextView title=(TextView)findViewById(R.id.searchResTitle);
		title.setText(loadedTitle);
		
		// load and display data
		GridView grid=(GridView)findViewById(R.id.searchGrid);
		dataAdapter=new searchResAdapter(this, data, loadedUrl);
		grid.setAdapter(dataAdapter);
	}
	

	public Context getContext()
	{
		return selfRef;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		ActionBar actionbar=getSupportActionBar();
		// hide the action bar title
		actionbar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setDisplayHomeAsUpEnabled(true);
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem btn=menu.findItem(R.id.action_login);
		MenuItem title=menu.findItem(R.id.login_status);
		// A uid of 0 is treated as a guest throughout this class.
		if(GlobalObject.uid==0)
		{
			btn.setTitle("Login");
			title.setTitle("Hi Guest");
		}
		else
		{
			btn.setTitle("Logout");
			title.setTitle("Hi "+GlobalObject.uname);
		}
		return true;
	}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				return true;
			case R.id.action_search:
				// With key 4, finishing returns to the screen below instead of stacking a new
				// SearchActivity.
				if(loadedDataFlag == 4)
				{
					finish();
				}
				else
				{
					Intent dataIntent=new Intent(getBaseContext(),SearchActivity.class);
					startActivity(dataIntent);
				}
				break;
			case R.id.action_fav:
				if(GlobalObject.uid==0)
				{
					login_before_fav_flag=true;
					AlertDialog.Builder dialog=Utilities.handleLoginFeature(this);
					dialog.show();
				}
				else
				{

					if(loadedDataFlag != 11)
					{
						// display favorites
						Utilities.showProgressDialog("", "", this); 
						// Response type 11 arrives in onTaskCompleted, which opens another copy of
						// this activity holding the list.
						GlobalObject.dataManagerObj.getData("", 11 , this);
					}
				}
				break;
			case R.id.action_login:
				// a login from here asks for no favorites, whatever an earlier tap left
				login_before_fav_flag=false;
				AlertDialog.Builder dialog=Utilities.handleLoginFeature(this);
				dialog.show();
				break;
				
			case R.id.action_register:
				if(GlobalObject.uid==0)
				{
					AlertDialog.Builder regDialog=Utilities.handleRegistrationFeature(this);
					regDialog.show();
				}
				else
				{
					Utilities.showErrorMsg(Utilities.ALREADY_REG_USER, this);
				}
			default:
				break;
			}
			// Every case, handled or not, also reaches the superclass.
			return super.onOptionsItemSelected(item);
		}
		@Override
		public void onTaskCompleted(int rspType, Object data, Object holderObj,
				ViewGroup parent, Map args) {
			Utilities.logDebug("SearchresultsActivity: onTaskCompleted(): called");
			// Null data of any response type closes the progress dialog and shows the connection
			// error.
			if (data == null) {
				Utilities.closeProgressDialog();
				Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, this);
			} else {
				switch (rspType) {
				
				case 9: 
					// user logged in
					// close the progress dialog first
					Utilities.closeProgressDialog();
					// flag=true login successful
					if(((String)data).equalsIgnoreCase("true"))
					{
						// Invalidating the menu reruns onPrepareOptionsMenu, which swaps
						// Login/Logout and the greeting. The grid is redrawn so its cells reflect
						// the new user.
						this.supportInvalidateOptionsMenu();
						GridView grid=(GridView)findViewById(R.id.searchGrid);
						grid.invalidateViews();
						if(login_before_fav_flag)
						{
							Utilities.showProgressDialog("", "", this);
							GlobalObject.dataManagerObj.getData("",
									11, this);
							login_before_fav_flag=false;
						}
					}
					else
					{
						// flag=false login unsuccessful
						Utilities.showMsg(GlobalObject.loginMsg, this);
					}
					break;
				case 10: // user has logged out
					// now flag is treated as status report like false=error, true= success
					Utilities.closeProgressDialog();
					// flag=true logout successful
					if(((String)data).equalsIgnoreCase("true"))
					{
						this.supportInvalidateOptionsMenu();
						GridView grid=(GridView)findViewById(R.id.searchGrid);
						grid.invalidateViews();
					}
					else
					{
						// user logout unsuccessful for some reason
						Utilities.showErrorMsg( Utilities.REQUEST_NOT_COMLETED,this);
					}
					break;
				case 11:
					Utilities.closeProgressDialog();
					if (data == null) {
						Utilities.showErrorMsg( Utilities.FAVORITE_LIST_ERROR,this);
					} else {
						Intent dataIntent = new Intent(getBaseContext(),
								SearchResultsActivity.class);
						dataIntent.putExtra("dataObj", (ArrayList<Object_Vods>) data);
						// Key 11 stops the new screen's favorites button from requesting the same
						// list again.
						dataIntent.putExtra("key", 11);
						dataIntent.putExtra("title", "Favorites");
						startActivity(dataIntent);
					}
					break;
				case 14: // user has registered
					Utilities.closeProgressDialog();
					if(data != null)
					{
						Utilities.showMsg((String)data, this);
						// Only a registration that also logged the user in, leaving uid non-zero,
						// needs the menu rebuilt.
						if(GlobalObject.uid!=0)
						{
							this.supportInvalidateOptionsMenu();
						}
					}
					break;
				default: 
					Utilities.logDebug("SearchresultsActivity: onTaskCompleted(): Incorrect data type");
				}
			}
		}
		@Override
		protected void onPause() {
			super.onPause();
			prev_user_status=GlobalObject.uid;
		}
		/**
		 * Refreshes the menu if the login state changed and redraws the grid
		 * */
		protected void onResume() {
			super.onResume();
			// Example: a guest pauses here with uid 0, logs in elsewhere and comes back with uid
			// 5, so the menu is rebuilt. The grid is redrawn every time.
			if(prev_user_status!=GlobalObject.uid )
			{
				this.supportInvalidateOptionsMenu();
			}
			GridView grid=(GridView)findViewById(R.id.searchGrid);
			grid.invalidateViews();
		}
}
