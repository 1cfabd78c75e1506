package com.dorridex.datamanager;

import java.io.Serializable;

// a category of videos: its title and the url of its video list
public class Object_Categories implements Serializable {
	/**
	 * Serializable, so category lists can travel in intent extras such as "rootData".
	 */
	public String title = "";
	public String url = "";
}
