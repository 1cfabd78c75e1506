/*
 * Feeds a vertical list in which each row is a category holding a horizontal strip of video cells.
 * getView builds each row once, keeps it in savedViews under the category title, and asks the data
 * manager for that category's videos with response type 2. onTaskCompleted handles the replies:
 * types 2 and 20 fill or extend a row through loadVods, and types 8, 12 and 13 run the favorite
 * check, add and remove. Each filled row ends with a "More videos" cell that asks for type 20.
 * selRow holds the row of the last opened video so that updateListFocus can scroll back to it.
 */
package com.dorridex.HollywoodTicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the view for the home screen list
 */
public class HomeScreen_list_Adapter extends ArrayAdapter implements AsyncTaskListner,SettimeoutListener {

	private LayoutInflater inflater;
	private ListView listUIRef;
	/**
	 * Keyed by category title, so two categories with the same title share one cached row.
	 */
	private Map<String,Object> savedViews = null;
	private Utilities.SetTimeout setTimeOutHandler = null;
	/**
	 * The last tapped favorite video and its cell; each tap overwrites both, and replies 12 and 13
	 * read them.
	 */
	private Object_Vods favVodObj = null;
	private RelativeLayout favView = null;
	/**
	 * Used inside the anonymous click listeners, where this refers to the listener.
	 */
	public HomeScreen_list_Adapter selfRef = null;
	private int selRow = 0;
	private int selCol = -1;
	/**
	 * Set when a favorite tap happens with no user signed in, and cleared by a tap made while
	 * signed in.
	 */
	private boolean loginBeforeFavFlag = false;
	private ArrayList<Object_Categories> values; 
	
	public HomeScreen_list_Adapter(ArrayList<Object_Categories> values,ListView listRef) {
		super(MainActivity.ActivityContext, R.layout.homescreen_rows, values);
		this.values = values;
		listUIRef = listRef;
		selfRef = this;
		inflater = (LayoutInflater) MainActivity.ActivityContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initSavedViews();
	}
	
	private void initSavedViews()
	{
		// A null value means no filled row has been cached yet for that title.
		savedViews = new HashMap();
		for(int i=0;i<values.size();i++)
			savedViews.put(values.get(i).title, null);
	}
	
	/**
	 * After this, loadVods sees a null listUIRef and returns without touching any views.
	 */
	public void freeUpAdapter()
	{
		values = null;
		listUIRef = null;
		inflater = null;
		savedViews.clear();
		savedViews = null;
	}
	
	public void updateListFocus()
	{
		listUIRef.setSelection(selRow);
	}
	
	public int getSelectedRow()
	{
		return selRow;
	}
	
	public void setSelectedRow(int val)
	{
		selRow = val;
	}
	
	private class ViewHolder {
		LinearLayout cellObj;
		TextView rowTitleView;
		String title;
		public int position;	
	}
	
	/**
     * This method populates the view for the home screen list
     * @param position    index of the particular view to be returned
     * @param convertView stores the subview which can be inflated to use in this view
     * @param parent      stores the parent view of this view 
     * 
     * @see  	  android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		Utilities.logDebug("Homescreen_list_adapter: getView() called: "+position+" "+convertView+" type = "+getItemViewType(position));
		View rowView = null;
		Object_Categories dataObj = values.get(position);
		// MainActivity.reloadViews throws away every cached row once and is then reset, so every
		// row is built again.
		if(MainActivity.reloadViews)
		{
			savedViews.clear();
			initSavedViews();
			MainActivity.reloadViews = false;
		}
		// A cached row is returned whatever convertView holds, so the list never recycles rows
		// from other categories.
		rowView = (View) savedViews.get(dataObj.title);
		ViewHolder holder = null;
		if(rowView != null)
		{
			holder = (ViewHolder) rowView.getTag();
			Utilities.logDebug("Homescreen_list_adapter: getView(): returning saved instance");
		}
		else
		{
			Utilities.logDebug("Homescreen_list_adapter: getView(): View doesnt exist for position "+position);
			rowView = inflater.inflate(R.layout.homescreen_rows,null);
			holder = new ViewHolder();
			holder.rowTitleView = (TextView) rowView.findViewById(R.id.rowTitle);
			holder.cellObj = (LinearLayout) rowView.findViewById(R.id.cell);
			// While MainActivity.reloadCategory is set, the row gets no title and no fetch, and it
			// is not cached, so it is built again on the next getView call.
			if(!MainActivity.reloadCategory)
				holder.rowTitleView.setText(dataObj.title);
			holder.position = position;
			holder.title = dataObj.title;
			rowView.setTag(holder);
			if(!MainActivity.reloadCategory)
				GlobalObject.dataManagerObj.getDataForView(dataObj.url, 2,this,rowView,parent);
		}
		
		return rowView;
	}
	
	public void onTaskCompleted(int rspType, Object data,Object rowViewObj,ViewGroup parent,Map args) {
		Toast shortToast = null;
		// a favorite reply without data means that the request failed
		if(data == null && (rspType == 8 || rspType == 12 || rspType == 13))
		{
			Utilities.closeProgressDialog();
			Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, MainActivity.ActivityRef);
			return;
		}
		switch(rspType)
		{
			case 2:
				loadVods(data, rowViewObj,parent, false);
				break;
			case 8:
				{
					String res = (String)data;				
					// "false" means the video is not yet a favorite, so an add (12) is sent. Any
					// other reply sends a remove (13), unless the tap came before a login, in
					// which case an existing favorite is kept.
					if(res.equalsIgnoreCase("false"))
					{
						GlobalObject.dataManagerObj.getData(favVodObj,12,selfRef);
					}
					else if(!loginBeforeFavFlag)
					{
						GlobalObject.dataManagerObj.getData(favVodObj,13,this);
					}
				}
				break;
			case 12:
				{
					Utilities.closeProgressDialog();
					String res = (String)data;
					String msg = res;
					// Only a reply of "true" (any case) changes the icon; any other text is shown
					// as-is in the toast.
					if(res.equalsIgnoreCase("true"))
                    {
						msg = "This video has been added to your favorites";
						favView.findViewById(R.id.favInd).setBackgroundResource(R.drawable.remove);
                    }
					shortToast=Toast.makeText(MainActivity.ActivityContext, "", Toast.LENGTH_LONG);
					shortToast.setText(msg);
					shortToast.show();
				}
				break;
			case 13:
				{
					Utilities.closeProgressDialog();
					String res = (String)data;
					String msg = res;
					if(res.equalsIgnoreCase("true"))
                   	{
						favView.findViewById(R.id.favInd).setBackgroundResource(R.drawable.add);
						msg = "This video has been removed from your favorites list";
			        }
	                shortToast=Toast.makeText(MainActivity.ActivityContext, "", Toast.LENGTH_LONG);
	                shortToast.setText(msg);
	                shortToast.show();
				}
				break;
			case 20:
				loadVods(data, rowViewObj,parent, true);
				break;
			default:
		}
		
	}
	
	private void loadVods(Object data,Object rowViewObj,ViewGroup parent,boolean fetchMoreFlag)
	{
		View rowView = (View) rowViewObj;
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Counted before anything changes; for a first load this is how many cells already exist.
		int curChild = holder.cellObj.getChildCount();
		ArrayList<Object_Vods> vods = (ArrayList) data;
		if(listUIRef != null)
		{
				if(data == null)
				{
					// For fetch-more, the last child is the "More videos" cell, and it is removed
					// because nothing more can be loaded. A failed first load leaves the row
					// empty.
					if(fetchMoreFlag)
					{
						Toast shortToast=Toast.makeText(MainActivity.ActivityContext, "", Toast.LENGTH_LONG);
						shortToast.setText("Sorry, No more videos available at this time");
						shortToast.show();
						holder.cellObj.removeViewAt(curChild-1);
					}
					return;
				}					
				// Only rows that are on screen are filled. Off-screen rows are not cached, so they
				// fetch again the next time getView runs for them.
				if((holder.position <= listUIRef.getLastVisiblePosition()) && (holder.position >= listUIRef.getFirstVisiblePosition()))
				{
					Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): Updating data for "+holder.title+" holder pos"+holder.position);
					if(vods != null)
					{
						if(fetchMoreFlag)
						{
							// The old "More videos" cell is removed before the new page is
							// appended, and the count is taken again.
							holder.cellObj.removeViewAt(curChild-1);
							curChild = holder.cellObj.getChildCount();
						}
						int vodsCount = vods.size();
						int newchilds = 0;
						// Fetch-more appends the whole page; a first load inflates only the
						// missing cells. For example, 3 existing cells and 10 videos give 7 new
						// cells at positions 3 to 9.
						if(fetchMoreFlag)
							newchilds = vodsCount;
						else if(curChild < vodsCount)
							newchilds = vodsCount - curChild;
						Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): inflating new views: "+newchilds);
						for (int k = 0; k < newchilds; k++)
						{
							RelativeLayout rowGrid = (RelativeLayout) inflater.inflate(R.layout.homescreen_cols,parent,false);	
							// pos is the cell's index in the row. It also becomes the view id that
							// later lookups use, and the start position sent to the player.
							final int pos = curChild+k;
							rowGrid.setId(pos);
							if(fetchMoreFlag)
								rowGrid.findViewById(R.id.favInd).setTag(vods.get(k));
							else
								rowGrid.findViewById(R.id.favInd).setTag(vods.get(pos));
							rowGrid.findViewById(R.id.favInd).setOnClickListener(new View.OnClickListener() {
				                @Override
				                public void onClick(View v) {
				                    Object_Vods obj = (Object_Vods) v.getTag();
		                    		selfRef.favVodObj = obj;
		                    		selfRef.favView = (RelativeLayout) v.getParent();
									// A uid of 0 means a guest, so the user is asked to log in
									// before the favorite request is sent.
									if(GlobalObject.uid != 0)
									{
										// no check follows a login here, so a flag left by a logged-out tap is cleared
										loginBeforeFavFlag = false;
										Utilities.showProgressDialog("","Please Wait", MainActivity.ActivityRef);										
										GlobalObject.dataManagerObj.getData(obj, 8,selfRef);
									}
									else
									{
										loginBeforeFavFlag = true;
										AlertDialog.Builder dialog = Utilities.handleLoginFeature(MainActivity.ActivityRef);
										dialog.show();
									}
					              }
				           	});
							
							rowGrid.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The player gets the tapped index, the whole video list the
									// data manager has gathered for this category's URL, and that
									// URL.
									selRow = holder.position;
									Intent i = new Intent(MainActivity.ActivityContext, MediaPlayerActivity.class);
									i.putExtra("position", pos);
									i.putExtra("vodList",GlobalObject.dataManagerObj.fetchCompleteVodList(values.get(holder.position).url));
									i.putExtra("url",values.get(holder.position).url);
									MainActivity.ActivityRef.startActivity(i);
								}
							});
							holder.cellObj.addView(rowGrid);
						}
						
						Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): child count: "+holder.cellObj.getChildCount());
						int idx = 0;
						// Fetch-more cells start after the existing ones; for example, 10 existing
						// cells and 5 new videos give ids 10 to 14.
						if(fetchMoreFlag)
							idx = curChild;
						for(int i =0;i<vodsCount;i++)
						{
							// Cells are looked up by their numeric ids, which were set to their
							// positions when they were inflated.
							RelativeLayout rowCell = (RelativeLayout) holder.cellObj.findViewById(i+idx);
							((TextView)rowCell.findViewById(R.id.vodTitle)).setText(vods.get(i).title);
							if(GlobalObject.dataManagerObj.isUserFavorite(vods.get(i)).equals("true"))
							{
								rowCell.findViewById(R.id.favInd).setBackgroundResource(R.drawable.remove);
							}
							else
								rowCell.findViewById(R.id.favInd).setBackgroundResource(R.drawable.add);
							// images past the first few cells are loaded after a delay
							if(i>6)
								setTimeOutHandler = new Utilities.SetTimeout( 6000L, this , vods.get(i).imageUrl,(ImageView)rowCell.findViewById(R.id.vodImg));
							else
								GlobalObject.imageLoader.displayImage(vods.get(i).imageUrl, (ImageView)rowCell.findViewById(R.id.vodImg));
						}
						// The action cell always goes last, and its id is the number of videos in
						// this reply.
						RelativeLayout rowGrid = (RelativeLayout) inflater.inflate(R.layout.homescreen_col_action,parent,false);
						((TextView)rowGrid.findViewById(R.id.actionTitle)).setText("More videos");
						int pos = vods.size();
						rowGrid.setId(pos);
						rowGrid.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Asks for the next page of the same category, reusing this row
								// view, and the reply comes back as type 20.
								GlobalObject.dataManagerObj.getDataForView(values.get(holder.position).url, 20,selfRef,rowViewObj,parent);
							}
						});
						
						holder.cellObj.addView(rowGrid);
						Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): saving for title "+holder.title+" saved title: "+((ViewHolder)rowView.getTag()).title);
						// A row is cached only after it has been filled successfully.
						savedViews.put(holder.title, rowView);
					}
					else
					{
						// A non-null but empty list clears the whole row, including any action
						// cell.
						holder.cellObj.removeAllViews();
						Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): No vods present so");
						
					}
				}
		}
	}
	
	/**
	 * The timeout without arguments is not used by this adapter.
	 */
	@Override
	public void onTimeOut() {
		
	}
	
	/**
	 * The delayed image load started by SetTimeout for cells from index 7 on.
	 */
	@Override
	public void onTimeOut(String url,ImageView imgHolder)
	{
		GlobalObject.imageLoader.displayImage(url,imgHolder);
	}
}
