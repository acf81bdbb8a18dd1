/*
 * Turns an ad server's JSON reply into a DBTAPIBean. getResponseData parses the raw text and
 * passes the object to getResponseJsonData, which reads the top-level status fields and then
 * builds one DBTAPIResult per entry of the adsinfo array. Every key is optional and is checked
 * with has before it is read, so a missing key leaves either the defaults below or the result's
 * own unset value.
 */
package com.weltaria.adsapi.util;

import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBTResponseUtil {

	/**
	 * Returns null for a null or empty string; any other text must be a JSON object, otherwise the
	 * JSONObject constructor throws and the exception reaches the caller.
	 */
	public static DBTAPIBean getResponseData(String resultStr)
			throws Exception {
		DBTAPIBean response;
		if (resultStr != null && resultStr.length() > 0) {
			JSONObject json = new JSONObject(resultStr);
			response = getResponseJsonData(json);
		} else {
			response = null;
		}
		return response;
	}

	/**
	 * Returns null only for a null object; any other object, even an empty one, yields a bean.
	 */
	public static DBTAPIBean getResponseJsonData(JSONObject json)
			throws Exception {
		DBTAPIBean response = null;
		if (json == null) {
			return response;
		}
		String msg;
		String status;
		String type;
		int count;
		int changeTime;
		int debug;
		List<DBTAPIResult> list;

		// These defaults describe a failed reply, so an object without status, msg or type still
		// produces a bean with status and type "error", zero counters and an empty list.
		status = "error";
		msg = "没有获取到正确的服务器返回的信息";
		type = "error";
		count = 0;
		changeTime = 0;
		debug = 0;
		list = new ArrayList<DBTAPIResult>();

		if (json.has("status")) {
			status = json.getString("status");
		}
		if (json.has("msg")) {
			msg = json.getString("msg");
		}
		if (json.has("count")) {
			count = json.getInt("count");
		}
		if (json.has("type")) {
			type = json.getString("type");
		}
		if (json.has("DBTChange")) {
			changeTime = json.getInt("DBTChange");
		}
		if (json.has("cbw")) {
			json.getInt("cbw");
		}
		if (json.has("cbh")) {
			json.getInt("cbh");

		}
		if (json.has("dbug")) {
			debug = json.getInt("dbug");
		}

		if (json.has("adsinfo")) {
			JSONArray imageArray = json.getJSONArray("adsinfo");
			// Each array element must itself be an object; getJSONObject throws otherwise, which
			// aborts the whole parse instead of skipping that entry.
			for (int i = 0; i < imageArray.length(); i++) {
				DBTAPIResult data = new DBTAPIResult();
				JSONObject imageObject = imageArray.getJSONObject(i);

				if (imageObject.has("adtype")) {
					String adtype = imageObject.getString("adtype");
					data.setAdType(adtype);
				}
				if (imageObject.has("url")) {
					String url = imageObject.getString("url");
					data.setUrl(url);
				}
				if (imageObject.has("cbw")) {
					int cbw = imageObject.getInt("cbw");
					data.setCloseBtnWdith(cbw);

				}
				if (imageObject.has("cbh")) {
					int cbh = imageObject.getInt("cbh");
					data.setCloseBtnHeight(cbh);
				}
				// Width and height are read as strings and converted with -1 passed as the
				// default, unlike the close-button sizes above, which are read directly as ints.
				if (imageObject.has("w")) {
					data.setWidth(TypeUtil.ObjectToIntDef(
							imageObject.getString("w"), -1));
				}
				if (imageObject.has("h")) {
					String h = imageObject.getString("h");
					data.setHeight(TypeUtil.ObjectToIntDef(h, -1));
				}

				if (imageObject.has("LogoUrl")) {
					String logo = imageObject.getString("LogoUrl");
					data.setLogoUrl(logo);
				}
				if (imageObject.has("title")) {
					String title = imageObject.getString("title");
					data.setTitle(title);
				}
				if (imageObject.has("subhead")) {
					String subhead = imageObject.getString("subhead");
					data.setSubhead(subhead);
				}
				if (imageObject.has("text")) {
					String text = imageObject.getString("text");
					data.setText(text);
				}
				if (imageObject.has("bgcolor")) {
					String bgcolor = imageObject.getString("bgcolor");
					data.setBgcolor(bgcolor);
				}
				if (imageObject.has("Iconurl")) {
					String iconUrl = imageObject.getString("Iconurl");
					data.setIconUrl(iconUrl);
				}
				if (imageObject.has("h5data")) {
					String h5Url = imageObject.getString("h5data");
					data.setHtmlUrl(h5Url);
				}
				
				// A countdown of exactly "-1" hides the countdown and leaves its duration unset;
				// any other text shows it and is converted with 5000 passed as the default.
				if (imageObject.has("countdown")) {
					String countdown = imageObject.getString("countdown");
					if(countdown.equals("-1")){
						data.setHiddenCountDown(true);
					}else{
						data.setHiddenCountDown(false);
						data.setCountDown(TypeUtil.ObjectToIntDef(countdown,5000));
					}
				}

				if (imageObject.has("action")) {

					JSONObject action = imageObject.getJSONObject("action");
					// The url-action map is attached only when atu is present, so an action
					// holding just att sets the type but leaves the url action untouched.
					Map<String, Object> map = new HashMap<String, Object>();
					if (action.has("att")) {
						String att = action.getString("att");
						data.setActionType(att);
					}
					if (action.has("atu")) {
						String atu = action.getString("atu");
						map.put("atu", atu);
						data.setUrlAction(map);
					}
				}
				if (imageObject.has("tracking")) {
					JSONArray tks = imageObject.getJSONArray("tracking");

					// One map per ad collects tracking URLs keyed by the tkt value; an entry with
					// tkt but no tku still stores an empty list, and a repeated tkt replaces the
					// earlier list.
					Map<String, Object> map = new HashMap<String, Object>();
					for (int j = 0; j < tks.length(); j++) {
						JSONObject tk = tks.getJSONObject(j);
						List<String> trackUrlList = new ArrayList<String>();
						if (tk.has("tkt")) {
							if (tk.has("tku")) {
								JSONArray arrays = tk.getJSONArray("tku");
								// Only these four tkt values carry a trackTime, each feeding a
								// different setter with 1 as the conversion default; any other
								// type contributes only its URLs.
								if ("Track_Show".equals(tk
										.getString("tkt"))) {
									if (tk.has("trackTime")) {
										data.setShowTime(TypeUtil
												.ObjectToIntDef(
														tk.getString("trackTime"),
														1));
									}

								}
								if ("Track_Click".equals(tk
										.getString("tkt"))) {
									if (tk.has("trackTime")) {
										data.setClicktime(TypeUtil
												.ObjectToIntDef(
														tk.getString("trackTime"),
														1));
									}

								}
								if ("Track_Colse".equals(tk
										.getString("tkt"))) {
									if (tk.has("trackTime")) {
										data.setCloseTime(TypeUtil
												.ObjectToIntDef(
														tk.getString("trackTime"),
														1));
									}

								}
								if ("Track_reserve".equals(tk
										.getString("tkt"))) {
									if (tk.has("trackTime")) {
										data.setTrackTime(TypeUtil
												.ObjectToIntDef(
														tk.getString("trackTime"),
														1));
									}

								}
								for (int k = 0; k < arrays.length(); k++) {
									trackUrlList.add(arrays.getString(k));
								}
							}

							map.put(tk.getString("tkt"), trackUrlList);
						}
					}
					data.setTracking(map);
				}
				list.add(data);
			}
		}
		response = new DBTAPIBean(status, msg, type, count, changeTime, debug,	list);
		return response;
	}
}
