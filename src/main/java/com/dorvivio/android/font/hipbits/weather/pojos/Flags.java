/*
 * Holds the flags section of a forecast response. The constructor stores five JSON arrays of
 * sources and stations plus a units string, and the getters return the stored arrays themselves,
 * so changes made through them show in this object.
 */
package com.dorvivio.android.font.hipbits.weather.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flags {
	JSONArray sources, isdStations, madisStations, lampStations, darkskyStations;
	String units;

	public Flags(JSONObject object) {
		// All six keys are required; the first missing one stops parsing and leaves that field and
		// the later ones null.
		try {
			this.sources = object.getJSONArray("sources");
			this.isdStations = object.getJSONArray("isd-stations");
			this.madisStations = object.getJSONArray("madis-stations");
			this.lampStations = object.getJSONArray("lamp-stations");
			this.darkskyStations = object.getJSONArray("darksky-stations");
			this.units = object.getString("units");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONArray getSources() {
		return sources;
	}

	public JSONArray getIsdStations() {
		return isdStations;
	}

	public JSONArray getMadisStations() {
		return madisStations;
	}

	public JSONArray getLampStations() {
		return lampStations;
	}

	public JSONArray getDarkskyStations() {
		return darkskyStations;
	}

	public String getUnits() {
		return units;
	}
}
