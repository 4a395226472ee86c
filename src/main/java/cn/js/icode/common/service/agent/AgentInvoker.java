/*
 * Forwards a request through a configured RestfulAgent. The caller's parameters are first remapped
 * by RequestTransform. The agent's Forward URL has its ${key} placeholders filled from Config. The
 * request then goes out as a GET with a sorted query string or as a POST of the mapped fields, and
 * ResponseTransform reshapes the JSON reply. setRequestData must be called before invoke, and
 * getRequestParameters can build that map from a servlet request.
 */
package cn.js.icode.common.service.agent;

import cn.js.icode.common.config.Config;
import cn.js.icode.common.net.http.HttpClient;
import cn.js.icode.common.service.agent.data.Forward;
import cn.js.icode.common.service.agent.data.RestfulAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgentInvoker {
	private static HttpClient hc = new HttpClient();
	private static final Log log = LogFactory.getLog(AgentInvoker.class);
	
	private RestfulAgent restfulAgent = null;
	private Map<String,String> requestData = null;
	
	public AgentInvoker(RestfulAgent restfulAgent){
		this.restfulAgent = restfulAgent;
	}
	
	public void setRequestData(Map<String,String> requestData) {
		this.requestData = requestData;
	}
	
	/**
	 * Each of the four stages is logged in order (original parameters, mapped parameters, raw
	 * reply, transformed reply), which lets a faulty mapping be traced to the stage that changed
	 * it.
	 */
	public JSONObject invoke() throws Exception {
		RequestTransform rt = new RequestTransform();
		rt.setFromData(requestData);
		
		log.info("1. 原始请求参数 ======================================= ");
		log.info(JSON.toJSONString(requestData));
		
		Map<String,String> rd2 = rt.getToData(restfulAgent);
		log.info("2. 转换后的请求参数 ==================================== ");
		log.info(JSON.toJSONString(rd2));
		
		Forward f = restfulAgent.getForward();
		String method = f.getMethod();
		String url = getUrl(f.getUrl());
		JSONObject ret = null;
		// Only the method text "GET" (any case) sends a query string; every other value, including
		// null, is sent as a POST with the mapped map as its body.
		if("GET".equalsIgnoreCase(method)){
			if(url.indexOf("?") < 0){
				url = url + "?";
			}else{
				url = url + "&";
			}
			ret = hc.get(url + makeQueryString(rd2)).toJSONObject();
		}else{
			ret = hc.post(url, rd2).toJSONObject();
		}
		
		log.info("3. 请求返回值 ========= =============================== ");
		log.info(ret);
		
		ResponseTransform rtt = new ResponseTransform();
		rtt.setFromData(ret);
		JSONObject ret2 = rtt.getToData(restfulAgent);
		
		log.info("4. 返回值变换 ======================================== ");
		log.info(ret2);

		return ret2;
	}
	
	private String getUrl(String url){
		if(url == null) return url;
		url = url.replaceAll("\\s+", "");
		int n1 = 0;
		while((n1=url.indexOf("${")) >= 0){
			int n2 = url.indexOf("}", n1);
			if(n2 <= n1){
				return url;
			}
			String key = url.substring(n1+2, n2);
			String value = Config.getProperty(key);
			url = url.substring(0, n1) + value + url.substring(n2+1);
		}
		return url;
	}
	
	/**
	 * Values that are null or empty are dropped, and keys come out in alphabetical order through
	 * the TreeMap. Only values are URL-encoded as UTF-8, not keys. For example, {b:"x y", a:"1",
	 * c:""} gives "a=1&b=x+y".
	 */
	private static String makeQueryString(Map<String,String> data) throws UnsupportedEncodingException
	{
		Map<String,String> treeData = new TreeMap<String,String>();
		for(String key : data.keySet()){
			String value = data.get(key);
			if(value == null){
				continue;
			}
			treeData.put(key, value);
		}
		
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> it = treeData.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			
			if(value == null || value.length()==0){
				continue;
			}
			if(sb.length()>0){
				sb.append("&");
			}
			sb.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
	
	/**
	 * Keeps one value per parameter name, because getParameter returns only the first of any
	 * repeated values.
	 */
	public static Map<String,String> getRequestParameters(HttpServletRequest request){
		Map<String,String> map = new HashMap<String, String>();
		Enumeration<String> er = request.getParameterNames();
		while(er!=null && er.hasMoreElements()){
			String key = er.nextElement();
			String value = request.getParameter(key);
			map.put(key, value);
		}
		return map;
	}
}
