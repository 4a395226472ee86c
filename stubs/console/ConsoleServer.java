/*
 * Stand-in for the console server, which is another program and not part of this project. It
 * serves the user, organization and audit-task APIs that the console clients call, computed from
 * a JSON data file read at start; changes stay in memory. Start: ConsoleServer <port> <data file>.
 */
package console;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class ConsoleServer {
	private final JSONObject data;

	private ConsoleServer(String dataFile) throws IOException {
		this.data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		ConsoleServer console = new ConsoleServer(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", console::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("console stand-in on port " + args[0]);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(read(ex.getRequestBody()), p);
		Object dto = null;
		int status = 200;
		switch (ex.getRequestURI().getPath()) {
		case "/api/user/getObject":
			dto = this.find("users", o -> same(o.get("id"), p.get("userId")));
			break;
		case "/api/user/getPermissionOrganizationIds":
			JSONObject user = this.find("users", o -> same(o.get("id"), p.get("userId")));
			JSONArray ids = new JSONArray();
			if (user != null) {
				ids.add(user.get("orgId"));
			}
			for (int i = 0; i < ids.size(); i++) {
				Object parent = ids.get(i);
				for (Object o : this.filter("organizations", org -> same(org.get("parentId"), String.valueOf(parent)))) {
					ids.add(((JSONObject) o).get("id"));
				}
			}
			dto = ids;
			break;
		case "/api/user/getUserList":
			dto = this.filter("users", o -> (p.get("orgId") == null || same(o.get("orgId"), p.get("orgId")))
					&& (p.get("roleId") == null || same(o.get("roleId"), p.get("roleId"))));
			break;
		case "/api/organization/getAllIds":
			JSONArray all = new JSONArray();
			for (Object o : this.filter("organizations", org -> !"true".equals(p.get("enabledOnly")) || org.getBooleanValue("enabled"))) {
				all.add(((JSONObject) o).get("id"));
			}
			dto = all;
			break;
		case "/api/config/createAuditTasks":
			JSONObject flow = this.find("flows", o -> same(o.get("bizCode"), p.get("bizCode")));
			JSONArray tasks = this.data.getJSONArray("tasks");
			int made = 0;
			for (Object auditor : flow != null ? flow.getJSONArray("auditors") : new JSONArray()) {
				JSONObject t = new JSONObject();
				t.put("id", tasks.isEmpty() ? 1 : tasks.getJSONObject(tasks.size() - 1).getLongValue("id") + 1);
				t.put("bizCode", p.get("bizCode"));
				t.put("bizNo", p.get("bizNo"));
				t.put("applicantId", Long.valueOf(p.get("applicantId")));
				t.put("auditUserId", auditor);
				t.put("audited", false);
				tasks.add(t);
				made++;
			}
			dto = made;
			break;
		case "/api/config/getMyAuditTaskList":
		case "/api/config/getMyAuditTaskCount":
			JSONArray mine = this.filter("tasks", o -> same(o.get("auditUserId"), p.get("auditUserId"))
					&& same(o.get("bizCode"), p.get("bizCode")) && same(o.get("audited"), p.get("hasAudited")));
			if (ex.getRequestURI().getPath().endsWith("Count")) {
				dto = mine.size();
			} else if (p.get("pageNo") != null && p.get("pageSize") != null) {
				int size = Integer.parseInt(p.get("pageSize"));
				int from = Math.min((Integer.parseInt(p.get("pageNo")) - 1) * size, mine.size());
				dto = new JSONArray(mine.subList(from, Math.min(from + size, mine.size())));
			} else {
				dto = mine;
			}
			break;
		case "/api/config/hasPendingAuditTask":
			dto = this.find("tasks", o -> same(o.get("auditUserId"), p.get("auditUserId")) && this.isPending(o, p)) != null;
			break;
		case "/api/config/getBillAuditTaskList":
		case "/api/config/getBillAuditTaskHtml":
		case "/api/config/getBillAuditTaskString":
			JSONArray bill = this.filter("tasks", o -> same(o.get("bizCode"), p.get("bizCode")) && same(o.get("bizNo"), p.get("bizNo")));
			boolean html = ex.getRequestURI().getPath().endsWith("Html");
			StringBuilder sb = new StringBuilder(html ? "<table>" : "");
			for (Object o : bill) {
				JSONObject t = (JSONObject) o;
				JSONObject auditor = this.find("users", u -> same(u.get("id"), t.getString("auditUserId")));
				String name = auditor != null ? auditor.getString("name") : t.getString("auditUserId");
				String state = t.getBooleanValue("audited") ? "已审核" : "待审核";
				sb.append(html ? "<tr><td>" + name + "</td><td>" + state + "</td></tr>" : name + "：" + state + "\n");
			}
			dto = ex.getRequestURI().getPath().endsWith("List") ? bill : sb.append(html ? "</table>" : "").toString();
			break;
		case "/api/config/deletePendingTasks":
			JSONArray pending = this.filter("tasks", o -> this.isPending(o, p));
			this.data.getJSONArray("tasks").removeAll(pending);
			dto = pending.size();
			break;
		default:
			status = 404;
		}
		JSONObject body = new JSONObject();
		body.put("code", status == 200 ? 100 : status);
		body.put("message", status == 200 ? "成功" : "没有这个接口：" + ex.getRequestURI().getPath());
		body.put("dto", dto);
		byte[] bytes = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private boolean isPending(JSONObject task, Map<String, String> p) {
		return !task.getBooleanValue("audited") && same(task.get("bizCode"), p.get("bizCode")) && same(task.get("bizNo"), p.get("bizNo"));
	}

	private JSONArray filter(String list, Predicate<JSONObject> test) {
		JSONArray result = new JSONArray();
		for (Object o : this.data.getJSONArray(list)) {
			if (test.test((JSONObject) o)) {
				result.add(o);
			}
		}
		return result;
	}

	private JSONObject find(String list, Predicate<JSONObject> test) {
		JSONArray found = this.filter(list, test);
		return found.isEmpty() ? null : found.getJSONObject(0);
	}

	private static boolean same(Object value, String param) {
		return value != null && String.valueOf(value).equals(param);
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		for (String pair : s != null && s.length() > 0 ? s.split("&") : new String[0]) {
			int n = pair.indexOf('=');
			p.put(URLDecoder.decode(n < 0 ? pair : pair.substring(0, n), "UTF-8"), n < 0 ? "" : URLDecoder.decode(pair.substring(n + 1), "UTF-8"));
		}
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		for (int n; (n = is.read(buff)) > 0;) {
			bos.write(buff, 0, n);
		}
		return bos.toString("UTF-8");
	}
}
