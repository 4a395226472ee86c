/*
 * Static helpers for lenient long parsing, one-step UTF-8 URL decoding, yyyyMM formatting and
 * file-extension extraction.
 */
package cn.js.icode.common.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用逻辑工具
 */
public final class LogicUtility {
	public static long parseLong(String s, long defaultValue) {
		// Null, blank and non-numeric text all give defaultValue because every exception is
		// caught; " 42 " gives 42.
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 按 UTF-8 解码一次 URL 编码的中文字符串。
	 */
	public static String getCNString(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * @return yyyyMM 格式的年月
	 */
	public static String getYearMonth(Date date) {
		return new SimpleDateFormat("yyyyMM").format(date);
	}

	/**
	 * @return 最后一个“.”之后的扩展名，没有时为空串
	 */
	public static String getFileExtension(String fileName) {
		// "a.tar.gz" gives "gz", while both "readme" and "a." give "".
		int n = fileName.lastIndexOf(".");
		return n < 0 ? "" : fileName.substring(n + 1);
	}
}
