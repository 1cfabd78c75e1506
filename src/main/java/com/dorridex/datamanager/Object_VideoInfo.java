package com.dorridex.datamanager;

import java.io.Serializable;
import java.util.ArrayList;

// the information items of a video
public class Object_VideoInfo implements Serializable {
	/**
	 * The items appear in the order the server lists them.
	 */
	public ArrayList<Object_VideoInfoContent> infoContent = new ArrayList<Object_VideoInfoContent>();
}
