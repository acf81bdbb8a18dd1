/*
 * Names of the parameters of an ad request: the API version and endpoint, app identity, ad slot
 * ids, device and network details, location and orientation, and the requested size, count,
 * interval and position type. It holds only string constants.
 */
package com.weltaria.adsapi.data;

public class DBTRequestParames {

		public final static String DBTAPIVersion = "dbtver";
		/**
		 * The one constant that is an address rather than a parameter name.
		 */
		public final static String DBTAPIURL ="http://ads.example/AdsApiServer/api.do";

		public final static String AppPackageName = "pk";
		public final static String AppName = "pn";
		public final static String AppVersion = "pv";
		public final static String AppIsDebug = "debug";

		//internal ADS ID.
		public final static String APIPublishId = "pid";
		public final static String APILocationId = "lid";
		public final static String APIOrtherId = "oid";

		public final static String  DeviceMode = "mode";
		public final static String DeviceBrand="brd";
		public final static String DeviceOperators="ope";
		public final static String DeviceNetWork="net";
		public final static String DeviceLanguage="lan";
		public final static String DeviceSceenWidth="sw";
		public final static String DeviceSceenHeight="sh";
		public final static String DeviceNumber="number";

		public final static String DeviceOS = "os";
		public final static String DeviceOSVersion = "osv";
		public final static String DeviceAndroidID = "aid";
		public final static String DeviceIMEI = "imei";
		public final static String DeviceIMSI = "imsi";
		public final static String DeviceAndroidICCID = "iccid";
		public final static String DeviceUUID = "uuid";
		public final static String DeviceSIM = "sim";
		public final static String DeviceIP = "ip";
		public final static String DeviceUA = "ua";
		public final static String DeviceType = "devtype";
		public final static String DeviceMac = "mac";
		public final static String DeviceWifiRssi = "rssi";
		public final static String DeviceBSSID = "bssid";
		public final static String DeviceSSID = "ssid";
		public final static String DeviceDensity = "den";

		public final static String DeviceLongitude = "lng";
		public final static String DeviceLatitude= "lat";
		public final static String DeviceOrientation= "ori";


		/**
		 * w and h are the same strings DBTResponseParams uses for DBTWidth and DBTHeight.
		 */
		public final static String DBTW = "w";
		public final static String DBTH = "h";
		public final static String DBTRequestCount = "rqcount";
		public final static String DBTRequestTime = "rqtime";
		public final static String DBTRequestPositionType = "rqtype";

		/**
		 * adtype is also DBTResponseParams.DBTType, so the same name appears in request and
		 * response.
		 */
		public final static String DBTType = "adtype";
		public final static String DBTClickAdsType = "clktype";

		/**
		 * Unlike the others, the value is spelled the same as the constant's name.
		 */
		public static final String AdapterID="AdapterID";

	}
