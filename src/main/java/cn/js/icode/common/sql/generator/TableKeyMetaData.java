/*
 * Reads a table's primary-key column, type name and size through JDBC DatabaseMetaData. It caches
 * the resulting TableKey under alias:tableName, so callers share one key counter per table. The
 * key prefix comes from the key.prefix.<table> setting. The whole method is synchronized, so
 * lookups and cache fills never interleave.
 */
package cn.js.icode.common.sql.generator;

import cn.js.icode.common.config.Config;
import cn.js.icode.common.sql.SQLPool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 从数据库元数据读取数据表的主键定义，按别名和表名缓存。
 */
public final class TableKeyMetaData {
	private static final Map<String, TableKey> keys = new HashMap<String, TableKey>();

	public static synchronized TableKey getTableKey(String alias, String tableName) throws SQLException {
		String cacheKey = alias + ":" + tableName;
		TableKey tk = keys.get(cacheKey);
		if (tk != null) {
			return tk;
		}
		try (Connection conn = SQLPool.getConnection()) {
			DatabaseMetaData md = conn.getMetaData();
			String keyName = null;
			try (ResultSet rs = md.getPrimaryKeys(conn.getCatalog(), null, tableName)) {
				if (!rs.next()) {
					throw new SQLException("数据表没有主键！(" + tableName + ")");
				}
				// Only the first primary-key column is used.
				keyName = rs.getString("COLUMN_NAME");
			}
			try (ResultSet rs = md.getColumns(conn.getCatalog(), null, tableName, keyName)) {
				rs.next();
				tk = new TableKey(tableName, keyName, rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"),
						Config.getProperty("key.prefix." + tableName));
			}
		}
		keys.put(cacheKey, tk);
		return tk;
	}
}
