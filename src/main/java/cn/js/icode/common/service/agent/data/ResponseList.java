/*
 * A from/to mapping for an array, plus the results applied to each of its elements.
 */
package cn.js.icode.common.service.agent.data;

import java.util.ArrayList;
import java.util.List;

public class ResponseList extends ResponseResult {
	private List<ResponseResult> results = new ArrayList<ResponseResult>();
	
	public List<ResponseResult> getResults() {
		return results;
	}
}
