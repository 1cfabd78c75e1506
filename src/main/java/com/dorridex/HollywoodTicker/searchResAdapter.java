/*
 * Binds each video of the list to a homescreen_cols cell, reusing a recycled cell when one is
 * given. The favourite mark is read from DataManager each time a cell binds. A tap opens
 * MediaPlayerActivity with the whole list, the tapped position and the url passed in.
 */
package com.dorridex.HollywoodTicker;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;

/**
 * The cells of SearchResultsActivity's grid: title, image and favourite mark of each video; a tap
 * plays the list from that cell.
 */
public class searchResAdapter extends ArrayAdapter<Object_Vods> {

	private final Context ctx;
	private final ArrayList<Object_Vods> vods;
	private final String url;

	public searchResAdapter(Context ctx, ArrayList<Object_Vods> vods, String url) {
		super(ctx, R.layout.homescreen_cols, vods);
		this.ctx = ctx;
		this.vods = vods;
		this.url = url;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null)
			cell = LayoutInflater.from(ctx).inflate(R.layout.homescreen_cols, parent, false);
		Object_Vods vod = vods.get(position);
		((TextView) cell.findViewById(R.id.vodTitle)).setText(vod.title);
		GlobalObject.imageLoader.displayImage(vod.imageUrl, (ImageView) cell.findViewById(R.id.vodImg));
		// isUserFavorite answers with the string "true" or "false", matching by video id against
		// the held favourites; a guest holds none, so every cell shows the add mark.
		if (GlobalObject.dataManagerObj.isUserFavorite(vod).equals("true"))
			cell.findViewById(R.id.favInd).setBackgroundResource(R.drawable.remove);
		else
			cell.findViewById(R.id.favInd).setBackgroundResource(R.drawable.add);
		// Set again on each bind, so a recycled cell plays the position it now shows.
		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ctx, MediaPlayerActivity.class);
				i.putExtra("position", position);
				i.putExtra("vodList", vods);
				i.putExtra("url", url);
				ctx.startActivity(i);
			}
		});
		return cell;
	}
}
