package cn.js.icode.system.data;

import java.util.Set;

/**
 * 组织范围：in 为真时只含 scope 中的组织，否则排除 scope 中的组织。
 */
public class OrganzationScope {
	private boolean in;
	private Set<Long> scope;

	public boolean isIn() {
		return in;
	}

	public void setIn(boolean in) {
		this.in = in;
	}

	public Set<Long> getScope() {
		return scope;
	}

	public void setScope(Set<Long> scope) {
		this.scope = scope;
	}

	/**
	 * @return 追加到 WHERE 子句的 org_id 条件，如 " AND org_id IN (1,2)"；空的排除范围不加限制，空的包含范围为 " AND 1=0"
	 */
	public String toSQLWhere() {
		if (scope == null || scope.isEmpty()) {
			return in ? " AND 1=0" : "";
		}
		StringBuilder sb = new StringBuilder(in ? " AND org_id IN (" : " AND org_id NOT IN (");
		for (Long id : scope) {
			sb.append(sb.charAt(sb.length() - 1) == '(' ? "" : ",").append(id);
		}
		return sb.append(")").toString();
	}
}
