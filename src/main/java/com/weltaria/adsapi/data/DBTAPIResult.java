/*
 * Holds one ad: its texts, link and image URLs, display settings such as size, background colour,
 * countdown and close-button size, and two maps, urlAction and tracking, that DBTCommon reads for
 * the click target and the tracking URLs. It is a mutable holder with getters and setters only,
 * and the field initialisers give the value of any field that is never set.
 */
package com.weltaria.adsapi.data;

import java.util.Map;

public class DBTAPIResult {
	
	/**
	 * Text and URL fields start as empty strings, so their getters return null only after a setter
	 * was given null.
	 */
	private String url = "";
	private String logoUrl = "";
	private String adType = "1";
	private String Title = "";
	private String Subhead = "";
	private String Text = "";
	
	/**
	 * Each of these counts is 1 until a setter changes it.
	 */
	private int trackTime = 1;
	private int showTime = 1;
	private int clicktime = 1;
	private int closeTime = 1;
	/**
	 * Close-button size here, and width and height further down, default to 0.
	 */
	private int closeBtnWdith;
	private int closeBtnHeight;

	/**
	 * Both maps stay null until set; DBTCommon reads the DBTResponseParams.DBTActionURL entry of
	 * urlAction for the click URL and a list of URLs per track type from tracking, and returns
	 * null when the map is null.
	 */
	private Map<String, Object> urlAction;
	private Map<String, Object> tracking;

	private String actionType = "";    //广告行为
	
	private String bgcolor = "#FFFFFF";
	/**
	 * 5000 unless setCountDown gives another value.
	 */
	private int countDown = 5000;

	private String iconUrl = "";       // 扩展开屏广告ICON 图标
	private String htmlUrl = "";       // 扩展开屏广告H5 页面

	/**
	 * Boxed Boolean: the setter accepts null, and a caller that unboxes a null result of
	 * getHiddenCountDown gets a NullPointerException.
	 */
	private Boolean hiddenCountDown = false; // H5 广告是否隐藏倒计时
	

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public int getCountDown() {
		return countDown;
	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}


	public String getTitle() {
		return Title;
	}


	public void setTitle(String title) {
		Title = title;
	}


	public String getSubhead() {
		return Subhead;
	}


	public void setSubhead(String subhead) {
		Subhead = subhead;
	}


	public String getText() {
		return Text;
	}


	public void setText(String text) {
		Text = text;
	}


	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getUrlAction() {
		return urlAction;
	}

	public void setUrlAction(Map<String, Object> urlAction) {
		this.urlAction = urlAction;
	}

	public Map<String, Object> getTracking() {
		return tracking;
	}

	public void setTracking(Map<String, Object> tracking) {
		this.tracking = tracking;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getClicktime() {
		return clicktime;
	}

	public void setClicktime(int clicktime) {
		this.clicktime = clicktime;
	}

	public int getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(int closeTime) {
		this.closeTime = closeTime;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public int getTrackTime() {
		return trackTime;
	}

	public void setTrackTime(int trackTime) {
		this.trackTime = trackTime;
	}

	private int width;

	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCloseBtnWdith() {
		return closeBtnWdith;
	}

	public void setCloseBtnWdith(int closeBtnWdith) {
		this.closeBtnWdith = closeBtnWdith;
	}

	public int getCloseBtnHeight() {
		return closeBtnHeight;
	}

	public void setCloseBtnHeight(int closeBtnHeight) {
		this.closeBtnHeight = closeBtnHeight;
	}

	public Boolean getHiddenCountDown() {
		return hiddenCountDown;
	}

	public void setHiddenCountDown(Boolean hiddenCountDown) {
		this.hiddenCountDown = hiddenCountDown;
	}

}
