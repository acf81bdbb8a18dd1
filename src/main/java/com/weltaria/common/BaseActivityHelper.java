/*
 * Events go only to the debug log through UserApp.LogD, with the event id as the tag.
 */
package com.weltaria.common;

public class BaseActivityHelper {

	/** Records an analytics event: its id and its value go to the log under the id. */
	public static void onEvent(String eventId, String value) {
		UserApp.LogD(eventId, value);
	}
}
