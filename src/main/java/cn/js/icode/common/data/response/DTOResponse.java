/*
 * Adds a generic payload, dto, to the code and message of ResponseBase; the payload is null until
 * setDto.
 */
package cn.js.icode.common.data.response;

/**
 * 带数据对象的接口应答
 */
public class DTOResponse<T> extends ResponseBase {
	private T dto;

	public DTOResponse(int code, String message) {
		super(code, message);
	}

	public T getDto() {
		return this.dto;
	}

	public void setDto(T dto) {
		this.dto = dto;
	}
}
