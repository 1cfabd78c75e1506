package com.dorridex.HollywoodTicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorridex.datamanager.AsyncTaskListner;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * displays the splash screen while the main app data is loading
 * once the data is loaded this activity starts the main activity
 *
 */
public class SplashActivity extends Activity implements AsyncTaskListner{
	 ImageView  mImageViewLogo;
	@Override
	 public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		if(Utilities.isPortrait(this))
		{
			((ImageView)findViewById(R.id.splash_bg_img)).setBackgroundResource(R.drawable.splash_bg_portrait);
		}
		else
		{
			// it will set display of splash screen in landscape mode
			((ImageView)findViewById(R.id.splash_bg_img)).setBackgroundResource(R.drawable.splash_bg);
		}
		//Set url by appening unique device id	
		if(GlobalObject.deviceId.length()==0)
			GlobalObject.MAIN_URL+=Utilities.getDeviceId(this);
        //request main app data
		GlobalObject.dataManagerObj.getData("", 1, this);
	}
	
	/*Based on the data loaded shows whether there is any error in loading the data
	 * and if service is fine then kick starts the main activity.
	*/
	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj,
			ViewGroup parent, Map extraData) {
		
		// When loading fails, the error is shown and the splash stays open; no retry is made.
		if(data==null)
		{
 			Utilities.showErrorMsg( Utilities.STARTUP_CON_ERROR,this);
		}
		else
		{
			 // kick start main activity
			 Intent dataIntent=new Intent(getBaseContext(),MainActivity.class);
			 // The response data is assumed to be an ArrayList; any other type throws
			 // ClassCastException here.
			 dataIntent.putExtra("rootData", (ArrayList)data);
			 startActivity(dataIntent);
			 //finish this activity
			 finish();
		}
	}
	
}
