/*
 * Immutable code and message pair for API replies; the two constants are ready-made failure
 * replies that callers share.
 */
package cn.js.icode.common.data.response;

/**
 * 接口应答：code 为 100 表示成功。
 */
public class ResponseBase {
	public static final ResponseBase SERVICE_FIELD_EXPECTED = new ResponseBase(9001, "缺少必需的字段！");
	public static final ResponseBase ERROR_FILE_OPERATE = new ResponseBase(9002, "文件操作失败！");

	private int code;
	private String message;

	public ResponseBase(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}
}
