/*
 * Holds one video's fields as DataManager parses them; it is Serializable so video lists can
 * travel in intent extras.
 */
package com.dorridex.datamanager;

import java.io.Serializable;

// a video on demand
public class Object_Vods implements Serializable {
	public String id = "";
	public String nodeId = "";
	public String type = "";
	public String title = "";
	public String url = "";
	public String imageUrl = "";
	public String video_format = "";
}
