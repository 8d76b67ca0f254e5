/*
 * Holds one weather alert read from a JSON object; the constructor copies title, time, expires,
 * description and uri, and the getters return them unchanged.
 */
package com.dorvivio.android.font.hipbits.weather.pojos;

import org.json.JSONObject;

public class Alert {
	String title, description, uri;
	long time, expires;

	public Alert(JSONObject object) {
		// Keys are read in this order, and the first missing or mistyped one stops the rest,
		// leaving those fields null or zero.
		try {
			this.title = object.getString("title");
			this.time = object.getLong("time");
			this.expires = object.getLong("expires");
			this.description = object.getString("description");
			this.uri = object.getString("uri");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public long getTime() {
		return time;
	}

	public long getExpires() {
		return expires;
	}

	public String getDescription() {
		return description;
	}

	public String getUri() {
		return uri;
	}
}
