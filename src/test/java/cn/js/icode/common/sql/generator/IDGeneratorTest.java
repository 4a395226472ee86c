/*
 * Checks IDGenerator.generateId on tables that setUp drops and recreates in the test database. A
 * BIGINT key continues from the highest value in use, a CHAR(36) key gets a 36-character value,
 * and a CHAR key with a key.prefix.<table> property continues the number after the prefix. The
 * tests also check that an id already set is kept, and that an exhausted key or a table with no
 * primary key makes generateId throw.
 */
package cn.js.icode.common.sql.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.js.icode.common.data.WebData;
import cn.js.icode.common.sql.SQLHelper;
import cn.js.icode.common.sql.SQLPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class IDGeneratorTest {
	static SQLHelper db = new SQLHelper("test");

	@BeforeAll
	static void setUp() throws Exception {
		// The prefix properties are set before any generateId call; with prefix AB, the CHAR(4)
		// column of idg_full leaves room for only two digits.
		System.setProperty("key.prefix.idg_prefix", "AB");
		System.setProperty("key.prefix.idg_full", "AB");
		try (Connection conn = SQLPool.getConnection(); Statement st = conn.createStatement()) {
			String[][] tables = { { "idg_long", "BIGINT" }, { "idg_uuid", "CHAR(36)" }, { "idg_prefix", "CHAR(6)" },
					{ "idg_full", "CHAR(4)" }, { "idg_nokey", null } };
			for (String[] t : tables) {
				st.execute("DROP TABLE IF EXISTS " + t[0]);
				// idg_nokey gets a plain id INT column with no primary key, which the failure test
				// relies on.
				st.execute("CREATE TABLE " + t[0] + (t[1] != null ? " (id " + t[1] + " PRIMARY KEY)" : " (id INT)"));
			}
			st.execute("INSERT INTO idg_prefix VALUES ('AB0042')");
			st.execute("INSERT INTO idg_full VALUES ('AB99')");
		}
	}

	static Object next(String table) throws SQLException {
		WebData wd = new WebData();
		wd.setTable(table);
		IDGenerator.generateId(db, wd);
		return wd.getSingleData("ID");
	}

	@Test
	public void generatesKeysByType() throws Exception {
		// The empty table gives 1. After 41 is inserted directly the next value is 42, and the
		// following 43 shows that 42, handed out but never inserted, is not issued again.
		assertEquals(1L, next("idg_long"));
		try (Connection conn = SQLPool.getConnection(); Statement st = conn.createStatement()) {
			st.execute("INSERT INTO idg_long VALUES (41)");
		}
		assertEquals(42L, next("idg_long"));
		assertEquals(43L, next("idg_long"));
		assertEquals(36, ((String) next("idg_uuid")).length());
		// AB0042 is stored, so the next value is AB0043: the digits after the prefix go up by one
		// and keep their four-digit zero padding.
		assertEquals("AB0043", next("idg_prefix"));

		WebData wd = new WebData();
		wd.setTable("idg_long");
		// An id already present on the WebData is left unchanged.
		wd.setSingleData("id", 7L);
		IDGenerator.generateId(db, wd);
		assertEquals(7L, wd.getSingleData("id"));
	}

	@Test
	public void failsOutOfRangeAndWithoutKey() {
		// AB99 already uses both digits that CHAR(4) allows after AB, so the next value would not
		// fit and this message is expected.
		assertEquals("关键字的值已经超出范围！", assertThrows(SQLException.class, () -> next("idg_full")).getMessage());
		assertThrows(SQLException.class, () -> next("idg_nokey"));
	}
}
