/*
 * Holds the reply the server sends back, mapped by fastjson from the short keys err, msg, rno and
 * ltm. An instance carries an error code, a message, a record count and a time value.
 */
package com.obvarex.android.familytrackergg.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ResponseBean {
	//returned from server
	@JSONField(name = "err")
	private int errorCode;
	@JSONField(name = "msg")
	private String message;
	@JSONField(name = "rno")
	private int recordsNumber;
	@JSONField(name = "ltm")
	private long latestTime;

	/**
	 * fastjson uses this constructor, then sets each field from the JSON through the setters.
	 */
	public ResponseBean() {

	}

	/**
	 * Fills all four fields in declaration order: error code, message, record count, latest time.
	 */
	public ResponseBean(int returnCode, String returnMsg, int recordsNo,
                        long latestT) {
		errorCode = returnCode;
		message = returnMsg;
		recordsNumber = recordsNo;
		latestTime = latestT;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public long getLatestTime() {
		return latestTime;
	}

	public String getMessage() {
		return message;
	}

	public int getRecordsNumber() {
		return recordsNumber;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setLatestTime(long latestTime) {
		this.latestTime = latestTime;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRecordsNumber(int recordsNumber) {
		this.recordsNumber = recordsNumber;
	}

}
