/*
 * Checked exception whose message is shown to the user; WebBean.process turns it into the page
 * message.
 */
package cn.js.icode.common.exception;

/**
 * 业务异常，消息直接提示给用户。
 */
public class ICodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ICodeException(String message) {
		super(message);
	}

	/**
	 * 保留原异常的消息，使内部抛出的提示原样到达用户。
	 */
	public ICodeException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
