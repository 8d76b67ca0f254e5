/*
 * Parses a summarized block of forecast data. The constructor reads the summary and icon strings
 * and turns each element of the "data" array into a DataPoint, in array order. getIcon maps the
 * icon string to a small integer code.
 */
package com.dorvivio.android.font.hipbits.weather.pojos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBlock {
	String summary, icon;
	ArrayList<DataPoint> dataPoints;

	public DataBlock(JSONObject object) {
		try {
			this.summary = object.getString("summary");
			this.icon = object.getString("icon");
			// The list is created only after summary and icon are read, so a missing "data" key
			// leaves it empty, while a missing summary or icon leaves it null.
			dataPoints = new ArrayList<DataPoint>();
			JSONArray data = object.getJSONArray("data");
			for (int i = 0; i < data.length(); i++)
				dataPoints.add(new DataPoint(data.getJSONObject(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSummary() {
		return summary;
	}

	public int getIcon() {
		// Unknown names and a null icon give 0. Day and night variants share a code here, so
		// "clear-night" gives 1 like "clear-day", unlike DataPoint.getIcon.
		int iconImage = 0;
		if ("clear-day".equalsIgnoreCase(icon)) {
			iconImage = 1;
		} else if ("clear-night".equalsIgnoreCase(icon)) {
			iconImage = 1;
		} else if ("rain".equalsIgnoreCase(icon)) {
			iconImage = 5;
		} else if ("snow".equalsIgnoreCase(icon)) {
			iconImage = 7;
		} else if ("sleet".equalsIgnoreCase(icon)) {
			iconImage = 8;
		} else if ("wind".equalsIgnoreCase(icon)) {
			iconImage = 9;
		} else if ("fog".equalsIgnoreCase(icon)) {
			iconImage = 4;
		} else if ("cloudy".equalsIgnoreCase(icon)) {
			iconImage = 3;
		} else if ("partly-cloudy-day".equalsIgnoreCase(icon)) {
			iconImage = 2;
		} else if ("partly-cloudy-night".equalsIgnoreCase(icon)) {
			iconImage = 2;
		} else if ("hail".equalsIgnoreCase(icon)) {
			iconImage = 5;
		} else if ("thunderstorm".equalsIgnoreCase(icon)) {
			iconImage = 6;
		} else if ("tornado".equalsIgnoreCase(icon)) {
			iconImage = 9;
		}
		return iconImage;
	}

	public ArrayList<DataPoint> getDataPoints() {
		return dataPoints;
	}
}
