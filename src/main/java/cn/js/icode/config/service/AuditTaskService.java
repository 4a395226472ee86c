/*
 * Exposes the console's audit-task endpoints as static calls. Each method joins its endpoint path
 * to the console root from CommonMPI, packs its arguments into a string map, posts that map
 * through the one shared HttpClient and reads the reply as JSON. On success the result comes from
 * the reply's "dto" field. A non-200 status or any exception is logged and turned into a default
 * value (0, false, an empty string, null or an empty list), so no method throws to its caller.
 */
package cn.js.icode.config.service;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.log.Logger;
import cn.js.icode.common.net.http.HttpClient;
import cn.js.icode.common.net.http.ResponseHandler;
import cn.js.icode.config.data.AuditTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审核任务API接口调用实现类
 * 
 * <li>调用所有接口的方法内部从{@link CommonMPI}中获取控制台的接口基地址。</li>
 * 
 */
public final class AuditTaskService {
	private static Logger log = Logger.getInstance(AuditTaskService.class);
	/**
	 * One client, shared by every method here, sends all requests; nothing in this class sets it
	 * up per call.
	 */
	private static HttpClient hc = new HttpClient();

	/**
	 * 创建审核任务对象
	 * 
	 * @param applicantId 申请人ID
	 * @param bizCode     业务代码
	 * @param bizNo       业务单号
	 * @return 创建的审核任务对象数量
	 */
	public static int createTasks(Long applicantId, String bizCode, Object bizNo) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		// The root is concatenated with no separator added, so it has to end with "/" for the path
		// to join into a valid address.
		String service = consoleRoot + "api/config/createAuditTasks";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("applicantId", String.valueOf(applicantId));
			params.put("bizCode", bizCode);
			// String.valueOf turns a null bizNo into the four-letter text "null", which is sent as
			// the value instead of leaving the key out. The ID parameters in this class behave the
			// same way.
			params.put("bizNo", String.valueOf(bizNo));
			ResponseHandler rh = hc.post(service, params);
			// The body is parsed before the status is checked so that an error reply can be
			// written to the log. A body that is not JSON throws, and that exception is handled by
			// the catch below.
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return 0;
			}
			// A missing "dto" gives 0. The same 0 is returned when the status is not 200 or an
			// exception is caught, so callers cannot tell a failure from zero tasks created.
			return json.containsKey("dto") ? json.getIntValue("dto") : 0;
		} catch (Exception e) {
			// The stack trace goes to standard error and the message to the log. Execution then
			// falls through to the default return after the try block.
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return 0;
	}

	/**
	 * 查询我的审核任务列表
	 * 
	 * @param auditUserId 审核用户ID
	 * @param bizCode     业务代码
	 * @param hasAudited  是否已审核
	 * @param pageNo      页码，可为空
	 * @param pageSize    每页记录数，可为空
	 * @return 审核任务对象列表
	 */
	public static List<AuditTask> getMyAuditTaskList(Long auditUserId, String bizCode, boolean hasAudited,
			Integer pageNo, Integer pageSize) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getMyAuditTaskList";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("auditUserId", String.valueOf(auditUserId));
			params.put("bizCode", bizCode);
			params.put("hasAudited", String.valueOf(hasAudited));
			// The paging keys are sent only when given. A null pageNo or pageSize leaves that part
			// of paging to the server.
			if (pageNo != null) {
				params.put("pageNo", String.valueOf(pageNo));
			}
			if (pageSize != null) {
				params.put("pageSize", String.valueOf(pageSize));
			}
			ResponseHandler rh = hc.post(service, params);
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return null;
			}
			// A non-200 status or a missing or null "dto" gives null. A caught exception instead
			// gives the empty list at the end, so callers must check for both.
			JSONArray arr = json.containsKey("dto") ? json.getJSONArray("dto") : null;
			return arr != null ? arr.toJavaList(AuditTask.class) : null;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		// An immutable empty list: callers that try to add to it get an
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

	/**
	 * 判断业务单未审核完成
	 * 
	 * @param auditUserId 审核用户ID
	 * @param bizCode     业务代码
	 * @param bizNo       业务单号
	 * @return 是否存在审核任务
	 */
	public static boolean hasPendingAuditTask(Long auditUserId, String bizCode, String bizNo) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/hasPendingAuditTask";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("auditUserId", String.valueOf(auditUserId));
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			ResponseHandler rh = hc.post(service, params);
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return false;
			}
			// getBooleanValue reads a null "dto" as false, so callers see false for a null result,
			// an error or no pending task.
			return json.containsKey("dto") ? json.getBooleanValue("dto") : false;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return false;
	}

	/**
	 * 统计我的审核任务数量
	 * 
	 * @param auditUserId 审核用户ID
	 * @param bizCode     业务代码
	 * @param hasAudited  是否已审核
	 * @return 审核任务对象数量
	 */
	public static int getMyAuditTaskCount(Long auditUserId, String bizCode, boolean hasAudited) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getMyAuditTaskCount";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("auditUserId", String.valueOf(auditUserId));
			params.put("bizCode", bizCode);
			params.put("hasAudited", String.valueOf(hasAudited));
			ResponseHandler rh = hc.post(service, params);
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return 0;
			}
			// As in createTasks, 0 covers both failure and a real count of zero.
			return json.containsKey("dto") ? json.getIntValue("dto") : 0;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return 0;
	}

	/**
	 * 查询单据的审核任务列表。
	 * 
	 * @param bizCode 业务代码
	 * @param bizNo   业务单号
	 * @return 审核任务对象列表
	 */
	public static List<AuditTask> getBillAuditTaskList(String bizCode, Object bizNo) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getBillAuditTaskList";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			ResponseHandler rh = hc.post(service, params);
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return null;
			}
			// Same result rules as getMyAuditTaskList: null after a non-200 status or without a
			// "dto" list, and an empty list after an exception.
			JSONArray arr = json.containsKey("dto") ? json.getJSONArray("dto") : null;
			return arr != null ? arr.toJavaList(AuditTask.class) : null;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return Collections.emptyList();
	}

	/**
	 * 查询单据审核结果清单HTML表格。
	 * 
	 * @param bizCode 业务代码
	 * @param bizNo   业务单号
	 * @return 审核结果清单HTML表格
	 */
	public static String getBillAuditTaskHtml(String bizCode, Object bizNo) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getBillAuditTaskHtml";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			ResponseHandler rh = hc.post(service, params);
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return "";
			}
			// getString returns null when "dto" is present with a null value. An absent key or a
			// failure gives "" instead.
			return json.containsKey("dto") ? json.getString("dto") : "";
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return "";
	}

	/**
	 * 查询单据审核结果清单。
	 * 
	 * @param bizCode 业务代码
	 * @param bizNo   业务单号
	 * @return 审核结果清单
	 */
	public static String getBillAuditTaskString(String bizCode, Object bizNo) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/getBillAuditTaskString";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			ResponseHandler rh = hc.post(service, params);
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return "";
			}
			// Same result rules as getBillAuditTaskHtml, only against the plain-text endpoint.
			return json.containsKey("dto") ? json.getString("dto") : "";
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return "";
	}

	/**
	 * 删除审核任务
	 * 
	 * @param bizCode 业务代码
	 * @param bizNo   业务单号
	 * @return 删除的审核任务数量
	 */
	public static int deletePendingTasks(String bizCode, Object bizNo) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		String service = consoleRoot + "api/config/deletePendingTasks";
		try {
			Map<String, String> params = new HashMap<>();
			params.put("bizCode", bizCode);
			params.put("bizNo", String.valueOf(bizNo));
			ResponseHandler rh = hc.post(service, params);
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return 0;
			}
			// The count comes from the server's reply. 0 is also what every failure path returns.
			return json.containsKey("dto") ? json.getIntValue("dto") : 0;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return 0;
	}
}
