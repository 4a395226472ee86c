/*
 * Asks the console service for organization IDs by posting the enabledOnly flag as a form body to
 * console.root plus a fixed path. It then parses the reply as JSON and returns the elements of its
 * dto array as a set. A non-200 status, a missing dto or any thrown exception is logged and yields
 * an empty, immutable set, so an empty result covers both failure and no data.
 */
package cn.js.icode.basis.service;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.log.Logger;
import cn.js.icode.common.net.http.HttpClient;
import cn.js.icode.common.net.http.ResponseHandler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 组织API接口调用实现类
 */
public final class OrganizationService {
	private static Logger log = Logger.getInstance(OrganizationService.class);
	private static HttpClient hc = new HttpClient();

	/**
	 * 查询所有组织ID
	 * 
	 * @param enabledOnly 是否只查询启用的组织
	 * @return 组织ID集合，失败时为空集合
	 */
	public static Set<Object> getAllIds(boolean enabledOnly) {
		String service = CommonMPI.getConsoleRoot() + "api/organization/getAllIds";
		try {
			ResponseHandler rh = hc.post(service, "enabledOnly=" + enabledOnly, "application/x-www-form-urlencoded");
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return Collections.emptySet();
			}
			JSONArray arr = json.containsKey("dto") ? json.getJSONArray("dto") : null;
			// Copying into a HashSet drops duplicate IDs, and the elements keep whatever numeric
			// types fastjson parsed.
			return arr != null ? new HashSet<Object>(arr) : Collections.emptySet();
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return Collections.emptySet();
	}
}
