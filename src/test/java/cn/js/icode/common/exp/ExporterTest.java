/*
 * Tests RecordExporter and SqlExporter against a temporary attachment directory. read checks the
 * returned name against a fixed encoded value and the sheet name, then opens the first sheet with
 * jxl. The tests expect titles in row 1 from column 1 on, records from row 2 down and column 0
 * left empty. Other cases cover a title/field count mismatch, a file that cannot be written, and
 * rows read from a real table.
 */
package cn.js.icode.common.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.js.icode.common.exception.ICodeException;
import cn.js.icode.common.sql.SQLPool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ExporterTest {
	static File dir;

	@BeforeAll
	static void setUp() throws Exception {
		dir = Files.createTempDirectory("attach").toFile();
		// Set as a system property because Config.getProperty prefers those, so CommonMPI resolves
		// the attachment directory to this folder.
		System.setProperty("file.attachment.directory", dir.getPath());
	}

	static Sheet read(String[] result) throws Exception {
		assertEquals("%25E6%2595%25B0%25E6%258D%25AE.xls", result[1]);
		Sheet sheet = Workbook.getWorkbook(new File(dir, result[0])).getSheet(0);
		assertEquals("数据 1", sheet.getName());
		return sheet;
	}

	static class MapExporter extends RecordExporter<Map<String, Object>> {
		MapExporter(List<Map<String, Object>> records) {
			super("u1", records, "数据");
		}

		protected Object getObject(Map<String, Object> record, String fieldName) {
			return record.get(fieldName);
		}
	}

	@Test
	public void recordExporterWritesSelectedColumns() throws Exception {
		Map<String, Object> r1 = new HashMap<>();
		r1.put("name", "张三");
		r1.put("code", "A1");
		r1.put("age", 30);
		Map<String, Object> r2 = new HashMap<>();
		r2.put("name", "李四");
		r2.put("age", 41);
		MapExporter exp = new MapExporter(Arrays.asList(r1, r2));
		exp.setTitles(new String[] { "姓名", "代码", "空", "年龄" });
		// The blank field " " is selected, so its column must appear with title 空 and empty cells.
		// code is not selected, so its column is left out and age moves to column 3.
		exp.setFields(new String[] { "name", "code", " ", "age" });
		exp.setSelectedFields(new String[] { "name", " ", "age" });

		Sheet sheet = read(exp.export());
		assertEquals("", sheet.getCell(0, 1).getContents());
		assertEquals("姓名", sheet.getCell(1, 1).getContents());
		assertEquals("空", sheet.getCell(2, 1).getContents());
		assertEquals("年龄", sheet.getCell(3, 1).getContents());
		assertEquals("张三", sheet.getCell(1, 2).getContents());
		assertEquals("", sheet.getCell(2, 2).getContents());
		assertEquals("30", sheet.getCell(3, 2).getContents());
		assertEquals("李四", sheet.getCell(1, 3).getContents());
		assertEquals("41", sheet.getCell(3, 3).getContents());
		// Four rows: an empty row 0, titles in row 1 and the two records in rows 2 and 3.
		assertEquals(4, sheet.getRows());
		assertEquals(4, sheet.getColumns());
	}

	@Test
	public void recordExporterRejectsTitleFieldMismatch() {
		MapExporter exp = new MapExporter(Arrays.asList(new HashMap<>()));
		exp.setTitles(new String[] { "姓名", "年龄" });
		exp.setFields(new String[] { "name" });
		// Two titles against one field must raise ICodeException with a message giving both
		// counts, 2 and 1.
		ICodeException e = assertThrows(ICodeException.class, exp::export);
		assertEquals("标题数量（2）与对应的字段数量（1）不一致！", e.getMessage());
	}

	@Test
	public void exportersFailWhenTheFileCannotBeWritten() throws Exception {
		new File(dir, "Temp").mkdirs();
		// Temp/full.dat is linked to /dev/full, where every write fails for lack of space, so both
		// exporters for account full must report the failure as ICodeException.
		Files.createSymbolicLink(new File(dir, "Temp/full.dat").toPath(), Paths.get("/dev/full"));
		RecordExporter<Object> records = new RecordExporter<Object>("full", Arrays.asList(new Object()), "数据") {
			protected Object getObject(Object record, String fieldName) {
				return fieldName;
			}
		};
		SqlExporter sql = new SqlExporter("full", "SELECT 1 AS id", "数据");
		for (Exporter exp : new Exporter[] { records, sql }) {
			exp.setTitles(new String[] { "编号" });
			exp.setFields(new String[] { "id" });
			assertThrows(ICodeException.class, exp::export);
		}
	}

	@Test
	public void sqlExporterWritesQueryRows() throws Exception {
		// Recreates exp_goods through SQLPool so each run starts from the same two rows.
		try (Connection conn = SQLPool.getConnection(); Statement st = conn.createStatement()) {
			st.execute("DROP TABLE IF EXISTS exp_goods");
			st.execute("CREATE TABLE exp_goods (id INT, goods_name VARCHAR(20))");
			st.execute("INSERT INTO exp_goods VALUES (1, '苹果'), (2, '梨')");
		}
		// The query renames goods_name to gn and the field list uses gn, so values are expected to
		// be matched to fields by column label.
		SqlExporter exp = new SqlExporter("u2", "SELECT id, goods_name AS gn FROM exp_goods ORDER BY id", "数据");
		exp.setTitles(new String[] { "编号", "名称" });
		exp.setFields(new String[] { "id", "gn" });

		Sheet sheet = read(exp.export());
		assertEquals("编号", sheet.getCell(1, 1).getContents());
		assertEquals("名称", sheet.getCell(2, 1).getContents());
		assertEquals("1", sheet.getCell(1, 2).getContents());
		assertEquals("苹果", sheet.getCell(2, 2).getContents());
		assertEquals("梨", sheet.getCell(2, 3).getContents());
	}
}
