/*
 * Tests FileExportBean through process, using a mocked request, session and page context. The
 * exporter is taken from the session by the key parameter. A first call without selectFields must
 * offer a column choice and produce no file. A second call with selectFields must write a
 * spreadsheet to the account's Temp file holding only the chosen columns. The last test checks the
 * messages shown when no key is given or the session has no exporter.
 */
package cn.js.icode.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cn.js.icode.common.exp.SqlExporter;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.Test;

public class FileExportBeanTest {
	static FileExportBean process(HttpSession session, String... params) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getSession(true)).thenReturn(session);
		// params alternate name and value, and each name is stubbed as a one-element
		// getParameterValues, which is what WebBean.process reads. Unstubbed names return null
		// from the mock, so those fields stay unset.
		for (int i = 0; i < params.length; i += 2) {
			when(request.getParameterValues(params[i])).thenReturn(new String[] { params[i + 1] });
		}
		PageContext page = mock(PageContext.class);
		when(page.getRequest()).thenReturn(request);
		FileExportBean bean = new FileExportBean(page);
		bean.process();
		return bean;
	}

	@Test
	public void choosesColumnsThenExports() throws Exception {
		File dir = Files.createTempDirectory("attach").toFile();
		System.setProperty("file.attachment.directory", dir.getPath());
		SqlExporter exp = new SqlExporter("u3", "SELECT 1 AS a, 2 AS b, 3 AS c", "结果");
		exp.setTitles(new String[] { "甲", "乙", "丙" });
		exp.setFields(new String[] { "a", "b", "c" });
		HttpSession session = mock(HttpSession.class);
		when(session.getAttribute("q1")).thenReturn(exp);

		FileExportBean bean = process(session, "key", "q1");
		assertTrue(bean.needSelect);
		assertArrayEquals(new String[] { "甲", "乙", "丙" }, bean.titles);
		assertNull(bean.fileName);

		// selectFields is passed with surrounding spaces; the test expects a and c to be matched
		// anyway, with titles 甲 and 丙 in columns 1 and 2 and three columns in all.
		bean = process(session, "key", "q1", "selectFields", " a , c ");
		assertNull(bean.getMessage());
		assertEquals("Temp/u3.dat", bean.fileName[0]);
		Sheet sheet = Workbook.getWorkbook(new File(dir, bean.fileName[0])).getSheet(0);
		assertEquals("甲", sheet.getCell(1, 1).getContents());
		assertEquals("丙", sheet.getCell(2, 1).getContents());
		assertEquals("3", sheet.getCell(2, 2).getContents());
		assertEquals(3, sheet.getColumns());
	}

	@Test
	public void reportsMissingExporter() {
		assertEquals("未指定导出器！", process(mock(HttpSession.class)).getMessage());
		assertEquals("请先执行查询统计，然后方可导出结果！", process(mock(HttpSession.class), "key", "q2").getMessage());
	}
}
