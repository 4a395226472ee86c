/*
 * Builds one shared dbcp2 BasicDataSource from db.url, db.user and db.password on the first
 * getConnection. Synchronization keeps concurrent first calls from building two pools, and later
 * changes to those settings are not picked up.
 */
package cn.js.icode.common.sql;

import cn.js.icode.common.config.Config;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 数据库连接池，按 db.* 配置建立。
 */
public final class SQLPool {
	private static BasicDataSource ds = null;

	public static synchronized Connection getConnection() throws SQLException {
		if (ds == null) {
			ds = new BasicDataSource();
			ds.setUrl(Config.getProperty("db.url"));
			ds.setUsername(Config.getProperty("db.user"));
			ds.setPassword(Config.getProperty("db.password"));
		}
		return ds.getConnection();
	}
}
