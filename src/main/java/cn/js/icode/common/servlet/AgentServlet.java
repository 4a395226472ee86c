/*
 * Serves /common/agent as a forwarding proxy. init loads every agent definition once with JAXB
 * from the classpath file named by service.agent.config. Each request looks up the agent named by
 * the agent parameter and answers 404 when none matches. Otherwise AgentInvoker sends the request
 * parameters onward, and the resulting JSON is written back as UTF-8.
 */
package cn.js.icode.common.servlet;

import cn.js.icode.common.config.Config;
import cn.js.icode.common.service.agent.AgentInvoker;
import cn.js.icode.common.service.agent.data.RestfulAgent;
import cn.js.icode.common.service.agent.data.RestfulAgents;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXB;

/**
 * REST 转发代理：按请求参数 agent 找到代理定义（service.agent.config），转发请求并返回变换后的 JSON。
 */
@WebServlet(urlPatterns={"/common/agent"})
public class AgentServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private RestfulAgents agents = null;

	public void init() throws ServletException {
		try(InputStream is = AgentServlet.class.getResourceAsStream("/" + Config.getProperty("service.agent.config"))){
			// A missing file or malformed XML makes init throw, so the container does not put the
			// servlet into service.
			agents = JAXB.unmarshal(is, RestfulAgents.class);
		}catch(Exception ex){
			throw new ServletException("代理配置有误！", ex);
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set before any parameter is read, so form values are decoded as UTF-8.
		request.setCharacterEncoding("utf-8");
		RestfulAgent ra = agents.getAgent(request.getParameter("agent"));
		if(ra == null){
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "没有这个代理！");
			return;
		}
		AgentInvoker ai = new AgentInvoker(ra);
		ai.setRequestData(AgentInvoker.getRequestParameters(request));
		try{
			String json = ai.invoke().toJSONString();
			response.setContentType("application/json;charset=utf-8");
			response.getWriter().print(json);
		}catch(Exception ex){
			throw new ServletException(ex);
		}
	}
}
