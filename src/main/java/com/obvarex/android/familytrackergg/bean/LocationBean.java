/*
 * A plain mutable holder: fastjson creates it through the empty constructor and fills it by the
 * setters when parsing, and reads it through the getters when writing, using the keys the
 * annotations give. The seven-argument constructor sets every field at once for a fix made in
 * code.
 */
package com.obvarex.android.familytrackergg.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * JSON model of one location fix, sent inside a member under "lct". The keys are those of the
 * route JSON where they mean the same; the time is in milliseconds under "lt".
 */
public class LocationBean {
	@JSONField(name = "lat")
	private double latitude;
	@JSONField(name = "lng")
	private double longitude;
	private double altitude;
	@JSONField(name = "spd")
	private float speed;
	@JSONField(name = "drt")
	private float bearing;
	@JSONField(name = "acc")
	private float accuracy;
	@JSONField(name = "lt")
	private long locationTime;

	/**
	 * Lets fastjson create an instance before it sets the fields from JSON.
	 */
	public LocationBean() {

	}

	/**
	 * Arguments follow the field order: latitude, longitude, altitude, speed, bearing, accuracy,
	 * then time.
	 */
	public LocationBean(double lat, double lng, double altitude, float speed,
                        float bearing, float accuracy, long locationTime) {
		latitude = lat;
		longitude = lng;
		this.altitude = altitude;
		this.speed = speed;
		this.bearing = bearing;
		this.accuracy = accuracy;
		this.locationTime = locationTime;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public float getBearing() {
		return bearing;
	}

	public double getLatitude() {
		return latitude;
	}

	public long getLocationTime() {
		return locationTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLocationTime(long locationTime) {
		this.locationTime = locationTime;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

}
