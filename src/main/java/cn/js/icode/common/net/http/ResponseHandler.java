/*
 * Holds a reply's HTTP status and raw body; toJSONObject parses the body with fastjson on every
 * call, so the caller decides when and whether to parse.
 */
package cn.js.icode.common.net.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * HTTP 应答
 */
public class ResponseHandler {
	private int httpStatus;
	private String body;

	public ResponseHandler(int httpStatus, String body) {
		this.httpStatus = httpStatus;
		this.body = body;
	}

	public int getHttpStatus() {
		return this.httpStatus;
	}

	public JSONObject toJSONObject() {
		return JSON.parseObject(this.body);
	}
}
