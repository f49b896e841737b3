/*
 * Holds one group member as fastjson maps it, each field under the short JSON key in its JSONField
 * annotation. The member's location and phone details are nested objects, LocationBean under lct
 * and PhoneBean under pbn, so they are serialized inside the member. GroupBean carries a list of
 * these under lmb.
 */
package com.obvarex.android.familytrackergg.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberBean {
	@JSONField(name = "aid")
	private String aid;
	@JSONField(name = "mnm")
	private String myName;
	@JSONField(name = "phn")
	private String phoneNo;
	@JSONField(name = "lct")
	private LocationBean location;
	/**
	 * Stored as a plain long; nothing in this class checks or interprets the value.
	 */
	@JSONField(name = "dll")
	private long deadlineLocation;
	@JSONField(name = "dlr")
	private long deadlineReplay;
	@JSONField(name = "mkt")
	private long makeTime;
	@JSONField(name = "sgid")
	private long sgid;
	@JSONField(name = "pbn")
	private PhoneBean phoneBean;

	/**
	 * fastjson creates the member through this constructor and then fills each field through its
	 * setter.
	 */
	public MemberBean() {

	}

	/**
	 * Leaves location and phoneBean null and the three deadline and time fields at 0, so a reader
	 * of a member built this way must handle a missing location.
	 */
	public MemberBean(String aid, String name, String phn) {
		this.aid = aid;
		myName = name;
		phoneNo = phn;
	}

	public String getAid() {
		return aid;
	}

	public long getDeadlineLocation() {
		return deadlineLocation;
	}

	public long getDeadlineReplay() {
		return deadlineReplay;
	}

	public LocationBean getLocation() {
		return location;
	}

	public long getMakeTime() {
		return makeTime;
	}

	public String getMyName() {
		return myName;
	}

	public PhoneBean getPhoneBean() {
		return phoneBean;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public long getSgid() {
		return sgid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setDeadlineLocation(long deadlineLocation) {
		this.deadlineLocation = deadlineLocation;
	}

	public void setDeadlineReplay(long deadlineReplay) {
		this.deadlineReplay = deadlineReplay;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public void setMakeTime(long makeTime) {
		this.makeTime = makeTime;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public void setPhoneBean(PhoneBean phoneBean) {
		this.phoneBean = phoneBean;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setSgid(long sgid) {
		this.sgid = sgid;
	}
}
