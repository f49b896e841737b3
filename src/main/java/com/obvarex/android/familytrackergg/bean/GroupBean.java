/*
 * Holds one group as fastjson maps it: each field is read from and written under the short JSON
 * key in its JSONField annotation, for example gnm for the group name and lmb for the member list.
 * Members are nested MemberBean objects, and the password travels as a plain String field like the
 * rest.
 */
package com.obvarex.android.familytrackergg.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class GroupBean {
	@JSONField(name = "gnm")
	private String groupName;
	@JSONField(name = "gno")
	private String groupNo;
	@JSONField(name = "pwd")
	private String password;
	@JSONField(name = "lmb")
	private ArrayList<MemberBean> listMember;
	@JSONField(name = "mkt")
	private long makeTime;
	@JSONField(name = "sgid")
	private long sgid;
	@JSONField(name = "aid")
	private String aid;


	/**
	 * fastjson needs this no-argument constructor to create an instance before it fills the fields
	 * through the setters.
	 */
	public GroupBean() {

	}

	/**
	 * Only the name, number and password are set here; the member list and aid stay null, and
	 * makeTime and sgid stay 0.
	 */
	public GroupBean(String groupName, String groupNo, String pwd) {
		this.groupName = groupName;
		this.groupNo = groupNo;
		password = pwd;
	}

	public String getAid() {
		return aid;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupNo() {
		return groupNo;
	}

	public ArrayList<MemberBean> getListMember() {
		return listMember;
	}

	public long getMakeTime() {
		return makeTime;
	}

	public String getPassword() {
		return password;
	}

	public long getSgid() {
		return sgid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}

	public void setListMember(ArrayList<MemberBean> listMember) {
		this.listMember = listMember;
	}

	public void setMakeTime(long makeTime) {
		this.makeTime = makeTime;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSgid(long sgid) {
		this.sgid = sgid;
	}

}
