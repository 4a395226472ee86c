/*
 * Holds the response mapping rules for an agent, as separate lists of single-result rules and list
 * rules.
 */
package cn.js.icode.common.service.agent.data;

import java.util.ArrayList;
import java.util.List;

public class Response {
	private List<ResponseResult> results = new ArrayList<ResponseResult>();
	private List<ResponseList> lists = new ArrayList<ResponseList>();
	
	public List<ResponseResult> getResults() {
		return results;
	}
	public List<ResponseList> getLists() {
		return lists;
	}
}
