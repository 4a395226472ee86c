/*
 * Data holder for one audit task: the business code and number it concerns, the applicant, the
 * auditing user and whether the audit is done. The IDs are boxed Longs that may be null, and
 * audited defaults to false.
 */
package cn.js.icode.config.data;

/**
 * 审核任务
 */
public class AuditTask {
	private Long id;
	private String bizCode;
	private String bizNo;
	private Long applicantId;
	private Long auditUserId;
	private boolean audited;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public String getBizNo() {
		return bizNo;
	}

	public void setBizNo(String bizNo) {
		this.bizNo = bizNo;
	}

	public Long getApplicantId() {
		return applicantId;
	}

	public void setApplicantId(Long applicantId) {
		this.applicantId = applicantId;
	}

	public Long getAuditUserId() {
		return auditUserId;
	}

	public void setAuditUserId(Long auditUserId) {
		this.auditUserId = auditUserId;
	}

	public boolean isAudited() {
		return audited;
	}

	public void setAudited(boolean audited) {
		this.audited = audited;
	}
}
