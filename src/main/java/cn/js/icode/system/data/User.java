/*
 * Data holder for a user's ID, name, organization ID and role ID; every field is a reference that
 * starts as null.
 */
package cn.js.icode.system.data;

/**
 * 用户
 */
public class User {
	private Long id;
	private String name;
	private Long orgId;
	private Long roleId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}
}
