/*
 * Holds device details for a member as fastjson maps them, each field under the short JSON key in
 * its JSONField annotation. MemberBean nests it under the key pbn.
 */
package com.obvarex.android.familytrackergg.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class PhoneBean {
	@JSONField(name = "dvc")
	private String device;
	@JSONField(name = "ltp")
	private String locationType;
	@JSONField(name = "mkr")
	private String maker;
	@JSONField(name = "vcd")
	private int versionCode;

	public PhoneBean() {

	}

	/**
	 * The first argument goes to locationType, not device, so the order is type, device, maker,
	 * version code.
	 */
	public PhoneBean(String type, String dev, String maker,
                     int verionCode) {
		this.locationType = type;
		device = dev;
		this.maker = maker;
		versionCode = verionCode;
	}

	public String getDevice() {
		return device;
	}

	public String getLocationType() {
		return locationType;
	}

	public String getMaker() {
		return maker;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

}
