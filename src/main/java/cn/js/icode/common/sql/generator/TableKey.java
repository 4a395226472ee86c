/*
 * Primary-key definition of one table, plus a counter for generating new keys. TableKeyMetaData
 * builds one per table and caches it. setCurrentKeyNumber raises the counter to the highest number
 * seen, and getNextKeyValue increments it and formats the key for the column's type and length.
 */
package cn.js.icode.common.sql.generator;

/**
 * 数据表的主键定义及当前键值。
 */
public class TableKey {
	private String tableName = null;
	private String keyName = null;
	private String keyType = null;
	private int keyLength = 0;
	private String prefix = "";
	private long currentKeyNumber = 0L;

	public TableKey(String tableName, String keyName, String keyType, int keyLength, String prefix) {
		this.tableName = tableName;
		this.keyName = keyName;
		// Upper-cased so that the CHAR test in getNextKeyValue also matches types given as
		// varchar.
		this.keyType = keyType.toUpperCase();
		this.keyLength = keyLength;
		this.prefix = prefix != null ? prefix : "";
	}

	public String getTableName() {
		return this.tableName;
	}

	public String getKeyName() {
		return this.keyName;
	}

	/**
	 * @return 数据库的类型名（大写），如 CHAR、VARCHAR、BIGINT、INT
	 */
	public String getKeyType() {
		return this.keyType;
	}

	public int getKeyLength() {
		return this.keyLength;
	}

	public String getPrefix() {
		return this.prefix;
	}

	/**
	 * 当前键值只增不减：小于已发出的键值时保持不变，使插入前再次生成的键值不会重复。
	 */
	public void setCurrentKeyNumber(long currentKeyNumber) {
		this.currentKeyNumber = Math.max(this.currentKeyNumber, currentKeyNumber);
	}

	/**
	 * 键值加一。字符型为前缀加补零的数字，如 CHAR(6) 前缀 AB 时 "AB0042" 之后为 "AB0043"；
	 * 其他类型为 Long。数字超出键长时返回 null。
	 */
	public Object getNextKeyValue() {
		String number = String.valueOf(++this.currentKeyNumber);
		int width = this.keyLength - this.prefix.length();
		// The width check applies to numeric keys too. With keyLength 4 and no prefix, keys run up
		// to 9999; the call that reaches 10000 returns null, and the counter stays at 10000.
		if (number.length() > width) {
			return null;
		}
		if (this.keyType.indexOf("CHAR") < 0) {
			return this.currentKeyNumber;
		}
		StringBuilder sb = new StringBuilder(this.prefix);
		for (int i = number.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(number).toString();
	}
}
