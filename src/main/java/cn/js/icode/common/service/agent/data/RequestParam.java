/*
 * One mapping from a source name or path to a target name.
 */
package cn.js.icode.common.service.agent.data;

public class RequestParam {
	private String from;
	private String to;
	
	public String getFrom() {
		return from;
	}
	public String getTo() {
		return to;
	}
}
