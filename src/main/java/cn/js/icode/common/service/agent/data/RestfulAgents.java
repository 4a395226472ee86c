/*
 * Serves as the JAXB root element that holds every configured RestfulAgent.
 */
package cn.js.icode.common.service.agent.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RestfulAgents {
	private List<RestfulAgent> agents = new ArrayList<RestfulAgent>();

	public List<RestfulAgent> getAgents() {
		return agents;
	}
	
	/**
	 * Compares names after trimming both sides and returns the first match, so duplicate names
	 * resolve to the earliest entry.
	 */
	public RestfulAgent getAgent(String name){
		if(agents == null || agents.isEmpty() || name == null){
			return null;
		}
		for(RestfulAgent ra : agents){
			if(ra != null && ra.getName() != null && ra.getName().trim().equals(name.trim())){
				return ra;
			}
		}
		return null;
	}
}
