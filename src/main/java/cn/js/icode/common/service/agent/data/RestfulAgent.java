/*
 * One named agent definition: where to forward, how to map request parameters and how to reshape
 * the reply.
 */
package cn.js.icode.common.service.agent.data;

public class RestfulAgent {
	private String name;
	private Forward forward;
	private Request request;
	private Response response;
	
	public String getName() {
		return name;
	}
	public Forward getForward() {
		return forward;
	}
	public Request getRequest() {
		return request;
	}
	public Response getResponse() {
		return response;
	}
}
