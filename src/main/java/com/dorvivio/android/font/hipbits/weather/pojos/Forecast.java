/*
 * Parses a complete forecast response into its parts. The constructor reads the timezone, then
 * builds a DataPoint from "currently", DataBlocks from "hourly" and "daily", and Alert objects
 * from "alerts" when that key exists. Getters return the parsed objects directly.
 */
package com.dorvivio.android.font.hipbits.weather.pojos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forecast {
	String timezone;
	DataPoint currentConditions;
	DataBlock hourlyConditions, dailyConditions;
	ArrayList<Alert> alerts;

	public Forecast(JSONObject object) {
		// Steps run in this order, and a missing section stops the rest, so a missing "hourly"
		// leaves both block fields and the alerts null.
		try {
			this.timezone = object.getString("timezone");
			processCurrent(object.getJSONObject("currently"));
			processHourly(object.getJSONObject("hourly"));
			processDaily(object.getJSONObject("daily"));
			if (object.has("alerts")) {
				processAlerts(object.getJSONArray("alerts"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processCurrent(JSONObject object) throws JSONException {
		this.currentConditions = new DataPoint(object);
	}

	private void processHourly(JSONObject object) throws JSONException {
		this.hourlyConditions = new DataBlock(object);
	}

	private void processDaily(JSONObject object) throws JSONException {
		this.dailyConditions = new DataBlock(object);
	}

	private void processAlerts(JSONArray array) throws JSONException {
		// Alerts stay null when the response has no "alerts" key, but become an empty list when
		// the key holds an empty array.
		this.alerts = new ArrayList<Alert>();
		for (int i = 0; i < array.length(); i++)
			this.alerts.add(new Alert(array.getJSONObject(i)));
	}

	public String getTimezone() {
		return timezone;
	}

	public DataPoint getCurrentConditions() {
		return currentConditions;
	}

	public DataBlock getHourlyConditions() {
		return hourlyConditions;
	}

	public DataBlock getDailyConditions() {
		return dailyConditions;
	}

	public ArrayList<Alert> getAlerts() {
		return alerts;
	}
}
