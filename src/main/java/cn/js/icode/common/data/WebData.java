/*
 * One table row held as a map whose keys compare case-insensitively, so "ORG_ID" and "org_id" read
 * and overwrite the same entry; SQLHelper.querySingleData fills it by column label.
 */
package cn.js.icode.common.data;

import java.util.Map;
import java.util.TreeMap;

/**
 * 数据表的一行，字段名不区分大小写。
 */
public class WebData {
	private String table = null;
	private Map<String, Object> data = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public String getTable() {
		return this.table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public Object getSingleData(String name) {
		return this.data.get(name);
	}

	public void setSingleData(String name, Object value) {
		this.data.put(name, value);
	}

	public String getSingleString(String name) {
		Object v = this.data.get(name);
		// A null value stays null instead of becoming the text "null".
		return v != null ? String.valueOf(v) : null;
	}
}
