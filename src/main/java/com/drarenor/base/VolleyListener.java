package com.drarenor.base;

import com.android.volley.Response;

/**
 * Volley回调接口，返回值都为String类型
 */
public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener {

}
