/*
 * Fetches users, their organization permissions and user lists from the console service over HTTP.
 * A shared cache sits in front of the single-user and user-list lookups. Entries are stored as
 * JSON text and parsed again on every hit, so each caller gets a new object. getOrganizationScope
 * combines the permitted organization ids with all ids from OrganizationService and keeps
 * whichever side is smaller. Failures are logged and end in null or an empty collection, not an
 * exception.
 */
package cn.js.icode.system.service;

import cn.js.icode.basis.service.OrganizationService;
import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.data.ICodeCache;
import cn.js.icode.common.exception.ICodeException;
import cn.js.icode.common.log.Logger;
import cn.js.icode.common.net.http.HttpClient;
import cn.js.icode.common.net.http.ResponseHandler;
import cn.js.icode.common.utility.SetUtility;
import cn.js.icode.system.data.OrganzationScope;
import cn.js.icode.system.data.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.ehcache.Cache;

/**
 * 用户API接口调用实现类
 * 
 * <li>调用所有接口的方法内部从{@link CommonMPI}中获取控制台的接口基地址。</li>
 * <li>getObject方法支持缓存数据实现，缓存过期时间为五分钟。</li>
 * <li>getUserList方法支持缓存数据实现，缓存过期时间为五分钟。</li>
 * 
 */
public final class UserService {
	private static Logger log = Logger.getInstance(UserService.class);
	/**
	 * May be null; every use checks for that and then skips caching.
	 */
	private static Cache<String, Object> cache = ICodeCache.createCache("UserService", 300);
	private static HttpClient hc = new HttpClient();

	/**
	 * 查询单条记录
	 * 
	 * @param userId 用户ID
	 * @return 用户对象
	 */
	public static User getObject(Long userId) {
		// For example, userId 42 gives the key "User:42". The cache is checked before the root and
		// the id are validated.
		String cacheKey = "User:" + userId;
		if (cache != null && cache.containsKey(cacheKey)) {
			try {
				String s = (String) cache.get(cacheKey);
				// The cached value is the "dto" JSON string stored below, so it is turned back
				// into a User here.
				return JSONObject.parseObject(s).toJavaObject(User.class);
			} catch (Exception ex) {
				// A corrupt cache entry gives null. It is neither refetched nor evicted, so the
				// same key keeps failing while the entry stays.
				return null;
			}
		}

		String consoleRoot = CommonMPI.getConsoleRoot();
		// A root that is null or shorter than five characters stops the call before any request is
		// made.
		if (consoleRoot == null || consoleRoot.length() < 5) {
			return null;
		}
		if (userId == null || userId == 0) {
			return null;
		}
		String service = consoleRoot + "api/user/getObject";
		try {
			// The form body is built by hand; a Long needs no URL encoding.
			ResponseHandler rh = hc.post(service, "userId=" + userId, "application/x-www-form-urlencoded");
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return null;
			}
			json = json.containsKey("dto") ? json.getJSONObject("dto") : null;
			if (cache != null && json != null) {
				// Only a present "dto" is cached. Failures and empty answers are asked for again
				// on the next call.
				cache.put(cacheKey, json.toJSONString());
			}
			return json != null ? json.toJavaObject(User.class) : null;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return null;
	}

	/**
	 * 查询用户有权限的组织ID
	 * 
	 * @param userId 用户ID
	 * @return 用户有权限的组织ID集合
	 */
	public static Set<Long> getPermissionOrganizationIds(Long userId) {
		String consoleRoot = CommonMPI.getConsoleRoot();
		if (consoleRoot == null || consoleRoot.length() < 5) {
			return Collections.emptySet();
		}
		if (userId == null || userId == 0) {
			return Collections.emptySet();
		}
		String service = consoleRoot + "api/user/getPermissionOrganizationIds";
		try {
			ResponseHandler rh = hc.post(service, "userId=" + userId, "application/x-www-form-urlencoded");
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				// Every failure gives an empty set, since getOrganizationScope needs a non-null set.
				return Collections.emptySet();
			}
			JSONArray arr = json.containsKey("dto") ? json.getJSONArray("dto") : null;
			// Unlike the other lookups, a missing "dto" also gives an empty set, never null.
			return arr != null ? arr.toJavaObject(new TypeReference<Set<Long>>() {
			}) : Collections.emptySet();
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		return Collections.emptySet();
	}

	/**
	 * 查询用户组织范围
	 * 
	 * @param userId 用户ID
	 * @return 组织范围对象
	 */
	public static OrganzationScope getOrganizationScope(Long userId) {
		Set<Long> allIds = (Set<Long>) SetUtility.toType(OrganizationService.getAllIds(true), Long.class);
		Set<Long> inIds = getPermissionOrganizationIds(userId);
		// The size rule below relies on the sizes of both sets returned here.
		Set<Long> notInIds = SetUtility.remove(allIds, inIds);
		OrganzationScope os = new OrganzationScope();
		// With 3 ids in inIds and 7 in notInIds, the scope becomes the 3 permitted ids with
		// in=true. On a tie, the excluded ids are kept with in=false. An empty inIds from a failed
		// lookup gives in=true with an empty scope, unless notInIds is also empty.
		if (inIds.size() < notInIds.size()) {
			os.setIn(true);
			os.setScope(inIds);
		} else {
			os.setIn(false);
			os.setScope(notInIds);
		}
		return os;
	}

	/**
	 * 根据组织ID和角色查询用户列表
	 * 
	 * @param orgId 组织ID
	 * @param roleId 角色ID
	 * @return 用户对象列表
	 * @throws ICodeException
	 */
	public static List<User> getUserList(Long orgId, Long roleId) throws ICodeException {
		// Null arguments appear in the key as the text "null". For example, orgId 5 with no role
		// gives "UserList:5:null".
		String cacheKey = "UserList:" + orgId + ":" + roleId;
		if (cache != null && cache.containsKey(cacheKey)) {
			try {
				String s = (String) cache.get(cacheKey);
				return JSONArray.parseArray(s).toJavaList(User.class);
			} catch (Exception ex) {
				return null;
			}
		}
		String consoleRoot = CommonMPI.getConsoleRoot();
		if (consoleRoot == null || consoleRoot.length() < 5) {
			return Collections.emptyList();
		}
		String service = consoleRoot + "api/user/getUserList";
		// Only non-null filters are added. orgId 5 with roleId 3 gives "orgId=5&roleId=3", and if
		// both are null an empty body is posted.
		String p = "";
		if (orgId != null) {
			if (p.length() > 0) {
				p += "&";
			}
			p += "orgId=" + orgId;
		}
		if (roleId != null) {
			if (p.length() > 0) {
				p += "&";
			}
			p += "roleId=" + roleId;
		}

		try {
			ResponseHandler rh = hc.post(service, p, "application/x-www-form-urlencoded");
			JSONObject json = rh.toJSONObject();
			if (rh.getHttpStatus() != 200) {
				log.log(9993, "调用 " + service + " 出现异常：" + json);
				return null;
			}
			JSONArray arr = json.containsKey("dto") ? json.getJSONArray("dto") : null;
			// The raw "dto" array text is cached, and the hit path above parses it back.
			if (cache != null && arr != null) {
				cache.put(cacheKey, arr.toJSONString());
			}
			return arr != null ? arr.toJavaObject(new TypeReference<List<User>>() {
			}) : null;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(9993, "调用 " + service + " 出现异常：" + e.getMessage());
		}
		// Reached only after an exception. A non-200 status or a missing "dto" returns null
		// instead.
		return Collections.emptyList();
	}
}
