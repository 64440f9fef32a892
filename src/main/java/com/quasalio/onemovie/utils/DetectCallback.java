/*
 * Callback contract that hands one JSON result object to its implementer.
 */
package com.quasalio.onemovie.utils;

import org.json.JSONObject;

public interface DetectCallback {
	void detectResult(JSONObject result);
}
