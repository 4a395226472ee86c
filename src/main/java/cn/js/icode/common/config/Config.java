/*
 * Loads icode.properties from the classpath root as UTF-8, once, when the class initializes; a
 * missing or unreadable file leaves the properties empty.
 */
package cn.js.icode.common.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 系统配置：读取 icode.properties（UTF-8），同名的 JVM 系统属性优先。
 */
public final class Config {
	private static final Properties props = new Properties();

	static {
		try (InputStream is = Config.class.getResourceAsStream("/icode.properties")) {
			if (is != null) {
				props.load(new InputStreamReader(is, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getProperty(String key) {
		// A JVM system property with the same key wins; otherwise the file's value is used, or
		// null when neither has the key.
		return System.getProperty(key, props.getProperty(key));
	}
}
