/*
 * Builds the outgoing parameter map for an agent call. Each configured RequestParam takes its
 * value either from the caller's data or, when its source starts with "$", from the literal text
 * after the "$". getValue and setValue read and write nested maps through dotted keys, creating
 * intermediate maps when writing.
 */
package cn.js.icode.common.service.agent;

import cn.js.icode.common.service.agent.data.Request;
import cn.js.icode.common.service.agent.data.RequestParam;
import cn.js.icode.common.service.agent.data.RestfulAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestTransform {
	private Map<String,String> fromData = null;
	
	public void setFromData(Map<String,String> fromData){
		this.fromData = fromData;
	}
	
	/**
	 * Returns null when the agent has no request parameter list. setFromData must have been called
	 * whenever any parameter reads from the caller's data.
	 */
	public Map<String,String> getToData(RestfulAgent ra){
		if(ra == null || ra.getRequest() == null || ra.getRequest().getParams() == null){
			return null;
		}
		Request req = ra.getRequest();
		List<RequestParam> rps = req.getParams();
		
		Map<String,String> toData = new HashMap<String,String>();
		for(RequestParam rp : rps){
			String from = rp.getFrom();
			if(from == null || from.trim().length()==0){
				continue;
			}
			from = from.trim();
			String value = null;
			// A "$" prefix marks a constant: from "$json" puts "json" under the target name
			// without consulting fromData.
			if(from.startsWith("$")){
				value = from.substring(1);
			}else{
				value = fromData.get(from);
			}
			// Parameters whose source is absent are left out entirely rather than sent as null.
			if(value == null){
				continue;
			}
			toData.put(rp.getTo(), value);
		}
		return toData;
	}
	
	/**
	 * Splits at the first dot and recurses. For example, "user.addr.city" reads
	 * map["user"]["addr"]["city"] as text. It returns null if any step is missing or is not a Map.
	 */
	static String getValue(Map<String,Object> map, String key){
		if(map == null || map.isEmpty() || key == null){
			return null;
		}
		int nIndex = key.indexOf(".");
		if(nIndex < 0){
			Object v = map.get(key);
			return v!=null?String.valueOf(v):null;
		}
		
		String key1 = key.substring(0, nIndex);
		String key2 = key.substring(nIndex+1);
		
		Object v = map.get(key1);
		if(v != null && v instanceof Map){
			@SuppressWarnings("unchecked")
			Map<String,Object> sonMap = (Map<String,Object>)v;
			return getValue(sonMap, key2);
		}
		return null;
	}
	
	/**
	 * Creates any missing intermediate map. An existing value at an intermediate key that is not a
	 * Map is replaced by a new empty map, losing that value.
	 */
	static void setValue(Map<String,Object> map, String key, Object value){
		if(map == null || key == null){
			return;
		}
		int nIndex = key.indexOf(".");
		if(nIndex < 0){
			map.put(key, value);
			return;
		}
		
		String key1 = key.substring(0, nIndex);
		String key2 = key.substring(nIndex+1);
		
		Map<String,Object> sonMap = null;
		Object v = map.get(key1);
		if(v != null && v instanceof Map){
			@SuppressWarnings("unchecked")
			Map<String,Object> s = (Map<String,Object>)v;
			sonMap = s;
		}else{
			sonMap = new HashMap<String,Object>();
			map.put(key1, sonMap);
		}
		
		setValue(sonMap, key2, value);
	}
}
