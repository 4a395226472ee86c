/*
 * Copies the first row of a query into a WebData, keyed by column label, so an AS alias names the
 * entry. An empty result leaves wd unchanged, and try-with-resources closes the result set,
 * statement and connection in every case.
 */
package cn.js.icode.common.sql;

import cn.js.icode.common.data.WebData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库操作
 */
public class SQLHelper {
	private String alias = null;

	public SQLHelper(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return this.alias;
	}

	/**
	 * 把查询结果第一行的各列按列标签复制到 wd 中。
	 */
	public void querySingleData(String sql, WebData wd) throws SQLException {
		try (Connection conn = SQLPool.getConnection();
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			if (rs.next()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					wd.setSingleData(md.getColumnLabel(i), rs.getObject(i));
				}
			}
		}
	}
}
