/*
 * Target HTTP method and URL of an agent, filled by JAXB from the agent definition.
 */
package cn.js.icode.common.service.agent.data;

public class Forward {
	private String method;
	private String url;
	
	public String getMethod() {
		return method;
	}
	public String getUrl() {
		return url;
	}
}
