/*
 * Ordered list of request parameter mappings, each moving a value from one name to another.
 */
package cn.js.icode.common.service.agent.data;

import java.util.ArrayList;
import java.util.List;

public class Request {
	private List<RequestParam> params = new ArrayList<RequestParam>();
	
	public List<RequestParam> getParams() {
		return params;
	}
}
