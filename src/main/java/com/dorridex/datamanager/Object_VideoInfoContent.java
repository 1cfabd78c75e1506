package com.dorridex.datamanager;

import java.io.Serializable;

// one information item or player action: its type is "info" or "action"
public class Object_VideoInfoContent implements Serializable {
	public String title = "";
	public String content = "";
	public String type = "";
	public String iconUrl = "";
	/**
	 * DataManager does not set these, so info items keep 0.
	 */
	public int iconId = 0;
	public int iconSelId = 0;
}
