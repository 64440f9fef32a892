// Replacement for xUtils' RequestParams, which can't be had here: the query-string
// parameters and the files to upload of one HttpUtils request, in the order added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new SimpleImmutableEntry<String, String>(name, value));
	}

	/** A file sent as a binary part of the multipart/form-data body. */
	public void addBodyParameter(String name, File file) {
		fileParams.add(new SimpleImmutableEntry<String, File>(name, file));
	}

	public List<Map.Entry<String, String>> getQueryStringParams() {
		return Collections.unmodifiableList(queryParams);
	}

	public List<Map.Entry<String, File>> getFileParams() {
		return Collections.unmodifiableList(fileParams);
	}
}
