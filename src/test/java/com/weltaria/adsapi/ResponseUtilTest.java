/*
 * Unit tests for DBTResponseUtil.getResponseData and the DBTCommon readers, run on parsed ads with
 * no server. ad() wraps the JSON of one ad in a successful banner answer and returns its first
 * parsed result. The tests cover track lists, the times that come with them, the countdown and its
 * defaults, and what each kind of malformed answer yields.
 */
package com.weltaria.adsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.util.DBTResponseUtil;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

public class ResponseUtilTest {

	/**
	 * The answers use single quotes, which org.json's parser accepts.
	 */
	private static DBTAPIResult ad(String json) throws Exception {
		return DBTResponseUtil.getResponseData("{'status':'success','type':'ban','adsinfo':[" + json + "]}")
				.getData().get(0);
	}

	@Test
	public void tracksAreListedByTypeWithTheirTimes() throws Exception {
		DBTAPIResult ad = ad("{'tracking':["
				+ "{'tkt':'Track_Show','trackTime':'3','tku':['a','b']},"
				+ "{'tkt':'Track_Click','trackTime':'soon','tku':['c']},"
				+ "{'tkt':'Track_Colse','tku':[]}],"
				+ "'action':{'att':'1','atu':'http://x/page'}}");
		// Both URLs of the Track_Show entry come back, in order.
		assertEquals(List.of("a", "b"), DBTCommon.getTrackURL(ad, "Track_Show", 0));
		// The show entry's trackTime of "3" gives a show time of 3.
		assertEquals(3, ad.getShowTime());
		assertEquals(1, ad.getClicktime()); // not a number: the default
		assertNull(DBTCommon.getTrackURL(ad, "Track_Colse", 0)); // an empty list counts as none
		assertNull(DBTCommon.getTrackURL(ad, "Track_reserve", 0));
		assertEquals("1", ad.getActionType());
		assertEquals("http://x/page", DBTCommon.getClickActionURL(ad));
	}

	@Test
	public void countdownMinusOneHidesTheCountdown() throws Exception {
		// A countdown of "-1" sets the hidden flag.
		assertTrue(ad("{'countdown':'-1'}").getHiddenCountDown());
		DBTAPIResult timed = ad("{'countdown':'3000'}");
		assertFalse(timed.getHiddenCountDown());
		assertEquals(3000, timed.getCountDown());
		// A countdown that is not a number falls back to 5000.
		assertEquals(5000, ad("{'countdown':'soon'}").getCountDown());
	}

	@Test
	public void badJsonThrowsAndMissingFieldsReadAsAnError() throws Exception {
		// Truncated JSON throws, while an empty answer gives null instead of throwing.
		assertThrows(JSONException.class, () -> DBTResponseUtil.getResponseData("{'status':"));
		assertNull(DBTResponseUtil.getResponseData(""));
		// "{}" gives an error status and an empty, non-null data list.
		DBTAPIBean bean = DBTResponseUtil.getResponseData("{}");
		assertEquals("error", bean.getStatus());
		assertTrue(bean.getData().isEmpty());
	}
}
