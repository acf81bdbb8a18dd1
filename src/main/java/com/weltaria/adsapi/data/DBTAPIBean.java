/*
 * Holds one ad-server reply for a position: status, error message, position type, ad count, pull
 * interval, debug flag and the list of DBTAPIResult ads. It is a plain mutable holder; the
 * constructor sets every field and each setter replaces one.
 */
package com.weltaria.adsapi.data;

import java.util.List;

public class DBTAPIBean {

	private String status; // 返回状态
	private String errMsg; // 错误信息
	private List<DBTAPIResult> data; // 返回广告数据
	private String positionType;
	/**
	 * count is a separate int and is not derived from data, so it can differ from
	 * getData().size().
	 */
	private int count;
	private int changeTime;
	private int isDeBug;

	/**
	 * 
	 * @param status(请求状态)
	 * @param errMsg(错误信息)
	 * @param positionType(返回广告类型)
	 * @param count(返回广告数量)
	 * @param changeTime（拉取广告时间间隔）
	 * @param isDeBug(是否debug广告)
	 * @param listData(广告数据)
	 */
	public DBTAPIBean(String status, String errMsg, String positionType, int count, int changeTime, int isDeBug, List<DBTAPIResult> listData) {
		super();
		this.status = status;
		this.errMsg = errMsg;
		// The list is the constructor's last argument although the field is declared third, and
		// the reference is stored as given, so later changes to the caller's list show through
		// getData.
		this.data = listData;
		this.positionType = positionType;
		this.count = count;
		this.changeTime = changeTime;
		this.isDeBug = isDeBug;
	}



	public int getIsDeBug() {
		return isDeBug;
	}



	public void setIsDeBug(int isDeBug) {
		this.isDeBug = isDeBug;
	}



	public int getChangeTime() {
		return changeTime;
	}


	public void setChangeTime(int changeTime) {
		this.changeTime = changeTime;
	}


	public String getErrMsg() {
		return errMsg;
	}


	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}


	public int getCount() {
		return count;
	}




	public void setCount(int count) {
		this.count = count;
	}




	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public String getPositionType() {
		return positionType;
	}

	public void setPositionType(String type) {
		this.positionType = type;
	}

	public List<DBTAPIResult> getData() {
		return data;
	}
	
	public void setData(List<DBTAPIResult> data) {
		this.data = data;
	}
	

}
