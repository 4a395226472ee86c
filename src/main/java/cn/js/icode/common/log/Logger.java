/*
 * Wraps a commons-logging Log for one class and writes every message at error level, prefixed with
 * its code in brackets, as in "[42] text".
 */
package cn.js.icode.common.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 带错误代码的日志
 */
public final class Logger {
	private Log log = null;

	private Logger(Class<?> clazz) {
		this.log = LogFactory.getLog(clazz);
	}

	public static Logger getInstance(Class<?> clazz) {
		return new Logger(clazz);
	}

	public void log(int code, String message) {
		this.log.error("[" + code + "] " + message);
	}
}
