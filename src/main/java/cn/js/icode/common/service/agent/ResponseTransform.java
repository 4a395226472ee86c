/*
 * Reshapes a JSON reply according to an agent's response definition. Callers set the source with
 * setFromData, then getToData builds a new object. Each result copies the value at its from path
 * to its to path through RequestTransform. Each list reads the array at its from path, maps every
 * element with the list's own results and stores the new array at its to path.
 */
package cn.js.icode.common.service.agent;

import cn.js.icode.common.service.agent.data.Response;
import cn.js.icode.common.service.agent.data.ResponseList;
import cn.js.icode.common.service.agent.data.ResponseResult;
import cn.js.icode.common.service.agent.data.RestfulAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class ResponseTransform {
	private JSONObject fromData = null;
	
	public void setFromData(JSONObject fromData){
		this.fromData = fromData;
	}
	
	/**
	 * 没有定义返回值变换时原样返回；否则按 results 复制各值，按 lists 逐项变换数组。
	 */
	public JSONObject getToData(RestfulAgent ra){
		// Without a response definition the source object itself is returned, not a new one.
		if(ra == null || ra.getResponse() == null){
			return fromData;
		}
		Response res = ra.getResponse();
		JSONObject toData = transform(fromData, res.getResults());
		for(ResponseList rl : res.getLists()){
			JSONArray arr = JSON.parseArray(RequestTransform.getValue(fromData, rl.getFrom()));
			JSONArray toArr = new JSONArray();
			// When no array is found at the source path, arr is null and an empty array is still
			// written to the target.
			for(int i = 0; arr != null && i < arr.size(); i++){
				toArr.add(transform(arr.getJSONObject(i), rl.getResults()));
			}
			RequestTransform.setValue(toData, rl.getTo(), toArr);
		}
		return toData;
	}
	
	private JSONObject transform(Map<String,Object> from, List<ResponseResult> results){
		JSONObject to = new JSONObject();
		for(ResponseResult rr : results){
			RequestTransform.setValue(to, rr.getTo(), RequestTransform.getValue(from, rr.getFrom()));
		}
		return to;
	}
}
