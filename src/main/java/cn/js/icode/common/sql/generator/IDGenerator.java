package cn.js.icode.common.sql.generator;

import cn.js.icode.common.data.WebData;
import cn.js.icode.common.sql.SQLHelper;
import cn.js.icode.common.utility.LogicUtility;

import java.sql.SQLException;
import java.util.UUID;

/**
 * 关键字值生成器。<br>
 * 通过定义的方式生成关键字的类型。
 */
public final class IDGenerator {

	/**
	 * 根据键的类型生成键值。
	 * 
	 * @param db 数据库对象
	 * @param wd 数据对象
	 * @throws SQLException
	 */
	public synchronized static void generateId(SQLHelper db, WebData wd) throws SQLException {
		// The whole method is synchronized on the class, and the key number kept in the cached
		// TableKey never goes back, so two callers get different keys even before the first
		// inserts its row.
		String tableName = wd.getTable();
		TableKey tk = TableKeyMetaData.getTableKey(db.getAlias(), tableName);
		String pkName = tk.getKeyName();
		// A key already set by the caller is kept; generation only fills an empty key.
		if (wd.getSingleData(pkName) != null) {
			return;
		}
		Object objNextId = IDGenerator.getNextId(db, tk);
		if (objNextId != null) {
			wd.setSingleData(pkName, objNextId);
		} else {
			throw new SQLException("关键字的值已经超出范围！");
		}
	}

	/**
	 * 生成键值。
	 * 
	 * @param db 数据库对象
	 * @param tk 主键定义对象
	 * @return 下一个键值。
	 * @throws SQLException
	 */
	private synchronized static Object getNextId(SQLHelper db, TableKey tk) throws SQLException {
		// A char key of length 36 holds a UUID string, so no table lookup is needed.
		if ("char".equalsIgnoreCase(tk.getKeyType()) && tk.getKeyLength() == 36) {
			return UUID.randomUUID().toString();
		}
		try {
			String pkName = tk.getKeyName();
			String tableName = tk.getTableName();
			String sql = "SELECT MAX(" + pkName + ") AS MaxId FROM " + tableName;
			WebData wdTemp = new WebData();
			db.querySingleData(sql, wdTemp);
			String maxId = wdTemp.getSingleString("MaxId");
			if (maxId == null || maxId.trim().length() == 0) {
				tk.setCurrentKeyNumber(0L);
			} else {
				// Character keys are stored as prefix plus number; the prefix is cut off before
				// parsing, so "AB0042" with prefix "AB" gives 42.
				if (tk.getKeyType().indexOf("CHAR") >= 0) {
					tk.setCurrentKeyNumber(LogicUtility.parseLong(maxId.substring(tk.getPrefix().length()), 0L));
				} else {
					tk.setCurrentKeyNumber(LogicUtility.parseLong(maxId, 0L));
				}
			}
		} catch (SQLException ex) {
			throw ex;
		}
		// A null result here means the key range is exhausted and makes generateId throw.
		return tk.getNextKeyValue();
	}
}
