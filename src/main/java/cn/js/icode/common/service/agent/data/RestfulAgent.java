package cn.js.icode.common.service.agent.data;

public class RestfulAgent {
	private String name;
	private Forward forward;
	private Request request;
	private Response response;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Forward getForward() {
		return forward;
	}
	public void setForward(Forward forward) {
		this.forward = forward;
	}
	public Request getRequest() {
		return request;
	}
	public void setRequest(Request request) {
		this.request = request;
	}
	public Response getResponse() {
		return response;
	}
	public void setResponse(Response response) {
		this.response = response;
	}
}
