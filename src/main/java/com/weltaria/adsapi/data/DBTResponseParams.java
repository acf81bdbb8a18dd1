/*
 * Names of the fields in an ad-server reply: per-ad entries such as title, size, countdown,
 * background and close-button size, the tracking and action entries, and the top-level status,
 * error, count, ad list and debug flag.
 */
package com.weltaria.adsapi.data;

public class DBTResponseParams {

	public final static String DBTTrackURL = "tku";
	public final static String DBTTrackType = "tkt";
	public final static String DBTActionType = "att";
	/**
	 * atu is the key DBTCommon looks up in an ad's urlAction map to find the click URL.
	 */
	public final static String DBTActionURL = "atu";


	public final static String DBTRotate = "rotate";  //旋转
	public final static String DBTH5Data = "h5data";  //h5data
	public final static String DBTMeasure = "size";
	public final static String DBTCountDown = "countdown";  //倒计时
	public final static String DBTBackground = "bgcolor"; //背景颜色
	public final static String DBTAction = "action";
	public final static String DBTType="adtype";
	public final static String DBTTitle="title";
	public final static String DBTSubhead="subhead";
	public final static String DBTText="text";
	public final static String DBTURL="url";
	/**
	 * h and w match DBTRequestParames.DBTH and DBTW.
	 */
	public final static String DBTHeight="h";
	public final static String DBTWidth="w";
	public final static String DBTTrackTime="trackTime";

	public final static String DBTChangeTime="DBTChange";

	/**
	 * Keys for track URL lists; DBTCommon.getTrackURL takes such a key as trackType and returns
	 * the list stored under it in an ad's tracking map.
	 */
	public final static String DBTShowTrackURL="Track_Show";
	public final static String DBTClickTrackURL="Track_Click";
	public final static String DBTColseTrackURL="Track_Colse";
	public final static String DBTreserveTrackURL="Track_reserve";

	public final static String  LogoUrl="LogoUrl";
	public final static String  DBTIconURL="Iconurl";

	public final static String DBTTrack ="tracking";
	public final static String CloseBtnWidth = "cbw"; //关闭按钮大小
	public final static String CloseBtnHeight = "cbh"; //关闭按钮大小

	public final static String PositionType="type";

	/** mustTrackAll,必须全部上报 ,1上报,0,不上报
	 * */
	public final static String mustTrackAll="musttrackall";

	public final static String ResultStatus = "status"; // success or failure
	public final static String ResultErrCode = "errcode"; // 错误码
	public final static String ResultMes = "msg";

	public final static String ResultAdCount = "count"; //个数
	public final static String ResultAdDatas = "adsinfo";
	public final static String isDeBug = "dbug";  //是否为debug版本，1为是
}
