/*
 * Holds one forecast data point parsed from JSON and formats its values for display. The
 * constructor copies only the keys that are present, so absent readings stay 0 or null. The
 * getters either return raw values or round and scale them into strings, and the unit getters pick
 * imperial or metric labels from a boolean "units" preference. Number formatting follows the
 * default locale, and getPressure scales by the same preference as getPressureUnits.
 */
package com.dorvivio.android.font.hipbits.weather.pojos;

import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONObject;

public class DataPoint {
	String summary, icon, precipType;
	/**
	 * Times are kept as the longs given in the JSON; nothing here converts them.
	 */
	long time, sunriseTime, sunsetTime, nearestStormDistance, nearestStormBearing, precipIntensityMaxTime, temperatureMinTime, temperatureMaxTime, apparentTemperatureMinTime, apparentTemperatureMaxTime, windBearing;
	/**
	 * Values are stored exactly as read; the percentage getters multiply precipProbability,
	 * humidity and cloudCover by 100 only when formatting.
	 */
	double moonPhase, precipIntensity, precipIntensityMax, precipProbability, precipAccumulation, temperature, temperatureMin, temperatureMax, apparentTemperature, apparentTemperatureMin,
			apparentTemperatureMax, dewPoint, humidity, windSpeed, visibility, cloudCover, pressure, ozone;
	/**
	 * Sixteen 22.5-degree compass sectors starting at north; the trailing "N" repeats the first
	 * entry.
	 */
	String[] directions = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N" };
	/**
	 * The unit getters recompute these labels on every call, so the fields only hold each getter's
	 * last result.
	 */
	String nearestStormDistanceUnits, precipIntensityUnits, precipAccumulationUnits, temperatureUnits, windSpeedUnits, visibilityUnits, pressureUnits;

	public DataPoint(JSONObject object) {
		// Each key is read only if present, so a missing key keeps its default, but a value of the
		// wrong type throws and skips every later key.
		try {
			if (object.has("summary"))
				this.summary = object.getString("summary");
			if (object.has("icon"))
				this.icon = object.getString("icon");
			if (object.has("precipType"))
				this.precipType = object.getString("precipType");
			if (object.has("time"))
				this.time = object.getLong("time");
			if (object.has("sunriseTime"))
				this.sunriseTime = object.getLong("sunriseTime");
			if (object.has("sunsetTime"))
				this.sunsetTime = object.getLong("sunsetTime");
			if (object.has("nearestStormDistance"))
				this.nearestStormDistance = object.getLong("nearestStormDistance");
			if (object.has("nearestStormBearing"))
				this.nearestStormBearing = object.getLong("nearestStormBearing");
			if (object.has("precipIntensityMaxTime"))
				this.precipIntensityMaxTime = object.getLong("precipIntensityMaxTime");
			if (object.has("temperatureMinTime"))
				this.temperatureMinTime = object.getLong("temperatureMinTime");
			if (object.has("temperatureMaxTime"))
				this.temperatureMaxTime = object.getLong("temperatureMaxTime");
			if (object.has("apparentTemperatureMinTime"))
				this.apparentTemperatureMinTime = object.getLong("apparentTemperatureMinTime");
			if (object.has("apparentTemperatureMaxTime"))
				this.apparentTemperatureMaxTime = object.getLong("apparentTemperatureMaxTime");
			if (object.has("windBearing"))
				this.windBearing = object.getLong("windBearing");
			if (object.has("moonPhase"))
				this.moonPhase = object.getDouble("moonPhase");
			if (object.has("precipIntensity"))
				this.precipIntensity = object.getDouble("precipIntensity");
			if (object.has("precipIntensityMax"))
				this.precipIntensityMax = object.getDouble("precipIntensityMax");
			if (object.has("precipProbability"))
				this.precipProbability = object.getDouble("precipProbability");
			if (object.has("precipAccumulation"))
				this.precipAccumulation = object.getDouble("precipAccumulation");
			if (object.has("temperature"))
				this.temperature = object.getDouble("temperature");
			if (object.has("temperatureMin"))
				this.temperatureMin = object.getDouble("temperatureMin");
			if (object.has("temperatureMax"))
				this.temperatureMax = object.getDouble("temperatureMax");
			if (object.has("apparentTemperature"))
				this.apparentTemperature = object.getDouble("apparentTemperature");
			if (object.has("apparentTemperatureMin"))
				this.apparentTemperatureMin = object.getDouble("apparentTemperatureMin");
			if (object.has("apparentTemperatureMax"))
				this.apparentTemperatureMax = object.getDouble("apparentTemperatureMax");
			if (object.has("dewPoint"))
				this.dewPoint = object.getDouble("dewPoint");
			if (object.has("humidity"))
				this.humidity = object.getDouble("humidity");
			if (object.has("windSpeed"))
				this.windSpeed = object.getDouble("windSpeed");
			if (object.has("visibility"))
				this.visibility = object.getDouble("visibility");
			if (object.has("cloudCover"))
				this.cloudCover = object.getDouble("cloudCover");
			if (object.has("pressure"))
				this.pressure = object.getDouble("pressure");
			if (object.has("ozone"))
				this.ozone = object.getDouble("ozone");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSummary() {
		return summary;
	}

	public int getIcon() {
		// Unlike DataBlock.getIcon, night variants get their own codes: "clear-night" gives 10 and
		// "partly-cloudy-night" gives 11. Unknown or null icons give 0, "hail" shares 5 with
		// "rain", and "tornado" shares 9 with "wind".
		int iconImage = 0;
		if ("clear-day".equalsIgnoreCase(icon)) { iconImage = 1; } 
		else if ("clear-night".equalsIgnoreCase(icon)) { iconImage = 10; } 
		else if ("rain".equalsIgnoreCase(icon)) { iconImage = 5; } 
		else if ("snow".equalsIgnoreCase(icon)) { iconImage = 7; } 
		else if ("sleet".equalsIgnoreCase(icon)) { iconImage = 8; } 
		else if ("wind".equalsIgnoreCase(icon)) { iconImage = 9; } 
		else if ("fog".equalsIgnoreCase(icon)) { iconImage = 4; } 
		else if ("cloudy".equalsIgnoreCase(icon)) { iconImage = 3; } 
		else if ("partly-cloudy-day".equalsIgnoreCase(icon)) { iconImage = 2; } 
		else if ("partly-cloudy-night".equalsIgnoreCase(icon)) { iconImage = 11; } 
		else if ("hail".equalsIgnoreCase(icon)) { iconImage = 5; } 
		else if ("thunderstorm".equalsIgnoreCase(icon)) { iconImage = 6; } 
		else if ("tornado".equalsIgnoreCase(icon)) { iconImage = 9; }
		return iconImage;
	}

	public String getPrecipType() {
		return precipType;
	}

	public long getTime() {
		return time;
	}

	public long getSunriseTime() {
		return sunriseTime;
	}

	public long getSunsetTime() {
		return sunsetTime;
	}

	public long getNearestStormDistance() {
		return nearestStormDistance;
	}

	public long getNearestStormBearing() {
		return nearestStormBearing;
	}

	public long getPrecipIntensityMaxTime() {
		return precipIntensityMaxTime;
	}

	public long getTemperatureMinTime() {
		return temperatureMinTime;
	}

	public long getTemperatureMaxTime() {
		return temperatureMaxTime;
	}

	public long getApparentTemperatureMinTime() {
		return apparentTemperatureMinTime;
	}

	public long getApparentTemperatureMaxTime() {
		return apparentTemperatureMaxTime;
	}

	public String getWindBearing() {
		// Adding 11.25 centres each 22.5-degree sector on its direction before dividing. For
		// example, 350 gives 361.25 % 360 = 1.25, index 0, "N", and 80 gives 91.25 / 22.5 = 4.06,
		// index 4, "E".
		return directions[(int) Math.floor(((windBearing + 11.25) % 360) / 22.5)];
	}

	public double getMoonPhase() {
		return moonPhase;
	}

	public double getPrecipIntensity() {
		return precipIntensity;
	}

	public double getPrecipIntensityMax() {
		return precipIntensityMax;
	}

	public String getPrecipProbability() {
		// The "#" pattern rounds to a whole number using half-even rounding, so 0.375 becomes 37.5
		// and is shown as "38".
		DecimalFormat df = new DecimalFormat("#");
		return df.format(precipProbability * 100);
	}

	public double getPrecipAccumulation() {
		return precipAccumulation;
	}

	public String getTemperature() {
		// Rounded to a whole degree with no unit label; under half-even rounding, both 21.5 and
		// 22.5 give "22".
		DecimalFormat df = new DecimalFormat("#");
		return df.format(temperature);
	}

	public String getTemperatureMin() {
		DecimalFormat df = new DecimalFormat("#");
		return df.format(temperatureMin);
	}

	public String getTemperatureMax() {
		DecimalFormat df = new DecimalFormat("#");
		return df.format(temperatureMax);
	}

	public String getApparentTemperature() {
		DecimalFormat df = new DecimalFormat("#");
		return df.format(apparentTemperature);
	}

	public String getApparentTemperatureMin() {
		DecimalFormat df = new DecimalFormat("#");
		return df.format(apparentTemperatureMin);
	}

	public String getApparentTemperatureMax() {
		DecimalFormat df = new DecimalFormat("#");
		return df.format(apparentTemperatureMax);
	}

	public double getDewPoint() {
		return dewPoint;
	}

	public String getHumidity() {
		// Scaled to a percentage and rounded like getPrecipProbability, so 0.64 gives "64".
		DecimalFormat df = new DecimalFormat("#");
		return df.format(humidity * 100);
	}

	public String getWindSpeed() {
		// One decimal place with no forced integer digit, so 3.46 gives "3.5" and 0.4 gives ".4".
		DecimalFormat df = new DecimalFormat("#.0");
		return df.format(windSpeed);
	}

	public String getVisibility() {
		DecimalFormat df = new DecimalFormat("#.0");
		return df.format(visibility);
	}

	public String getCloudCover() {
		// Scaled by 100 like getHumidity, so 0.5 gives "50".
		DecimalFormat df = new DecimalFormat("#");
		return df.format(cloudCover * 100);
	}

	public String getPressure(SharedPreferences settings) {
		// Follows the "units" preference, like getPressureUnits. With US units the value is
		// scaled by .0295301 and shown to two decimals, so 1013.25 gives "29.92"; otherwise it is
		// rounded to a whole number, "1013".
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			DecimalFormat df = new DecimalFormat("#.00");
			return df.format(pressure * .0295301);
		} else {
			DecimalFormat df = new DecimalFormat("#");
			return df.format(pressure);
		}
	}

	public double getOzone() {
		return ozone;
	}

	public String getNearestStormDistanceUnits(SharedPreferences settings) {
		// A stored "units" preference takes precedence. When none is stored, true is assumed only
		// if the default locale's country is US, and true selects the imperial label.
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			nearestStormDistanceUnits = "mi";
		} else {
			nearestStormDistanceUnits = "km";
		}
		return nearestStormDistanceUnits;
	}

	public String getPrecipIntensityUnits(SharedPreferences settings) {
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			precipIntensityUnits = "in/hr";
		} else {
			precipIntensityUnits = "mm/hr";
		}
		return precipIntensityUnits;
	}

	public String getPrecipAccumulationUnits(SharedPreferences settings) {
		// Metric accumulation is labelled "cm", whereas getPrecipIntensityUnits uses "mm/hr".
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			precipAccumulationUnits = "in";
		} else {
			precipAccumulationUnits = "cm";
		}
		return precipAccumulationUnits;
	}

	public String getTemperatureUnits(SharedPreferences settings) {
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			temperatureUnits = "F";
		} else {
			temperatureUnits = "C";
		}
		return temperatureUnits;
	}

	public String getWindSpeedUnits(SharedPreferences settings) {
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			windSpeedUnits = "mph";
		} else {
			windSpeedUnits = "m/s";
		}
		return windSpeedUnits;
	}

	public String getVisibilityUnits(SharedPreferences settings) {
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			visibilityUnits = "mi";
		} else {
			visibilityUnits = "km";
		}
		return visibilityUnits;
	}

	public String getPressureUnits(SharedPreferences settings) {
		if (settings.getBoolean("units", "US".equalsIgnoreCase(Locale.getDefault().getCountry()))) {
			pressureUnits = "in";
		} else {
			pressureUnits = "hPa";
		}
		return pressureUnits;
	}
}
