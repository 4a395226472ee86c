/*
 * Checks ExcelWriter and XMLParser using in-memory streams. The first test writes a small sheet
 * and reads it back with JXL to check header colours, a merged range and cell alignment. The
 * second parses a short XML string and checks the static lookup helpers, including chained lookups
 * that reach a missing element and the constructor's rejection of malformed XML.
 */
package cn.js.icode.common.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jxl.Cell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

public class FileTest {
	@Test
	public void excelWriterStylesHeaderMergeAndAlignment() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ExcelWriter ew = new ExcelWriter(bos);
		ew.createSheet("表", 0);
		ew.writeCell("甲");
		ew.writeCell("乙");
		// getOffset is read right after the second cell, and the assertion below expects (1, 0),
		// so it gives the last written cell as (column, row), not the next free one; setHeader
		// therefore styles columns 0 to 1 of row 0.
		Dimension end = ew.getOffset();
		ew.setHeader(new Dimension(0, 0), end);
		ew.nextRow();
		ew.writeCell("合并");
		// A null value still takes a cell, so the offset moves to column 1 and the merge spans
		// columns 0 to 1 of row 1, as the range assertions check.
		ew.writeCell(null);
		ew.merge(new Dimension(0, 1), ew.getOffset());
		ew.nextRow();
		ew.writeCell(12);
		// The alignment name is given padded and in mixed case; the test expects it to resolve to
		// Alignment.RIGHT anyway.
		ew.setAlignment(ew.getOffset(), ew.getOffset(), " Right ");
		ew.close();

		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(bos.toByteArray())).getSheet("表");
		assertEquals(new Dimension(1, 0), end);
		Cell header = sheet.getCell(1, 0);
		assertEquals("乙", header.getContents());
		assertEquals(Colour.OCEAN_BLUE, header.getCellFormat().getBackgroundColour());
		assertEquals(Colour.WHITE, header.getCellFormat().getFont().getColour());
		Range[] merged = sheet.getMergedCells();
		assertEquals(1, merged.length);
		assertEquals(0, merged[0].getTopLeft().getColumn());
		assertEquals(1, merged[0].getBottomRight().getColumn());
		assertEquals(1, merged[0].getBottomRight().getRow());
		assertEquals("12", sheet.getCell(0, 2).getContents());
		assertEquals(Alignment.RIGHT, sheet.getCell(0, 2).getCellFormat().getAlignment());
	}

	@Test
	public void xmlParserLooksUpNestedElements() throws Exception {
		String xml = "<a><b k=\"v\"><c>文本</c></b><b/></a>";
		Element root = new XMLParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getRootElement();
		assertEquals("文本", XMLParser.getText(XMLParser.getChild(XMLParser.getChild(root, "b"), "c")));
		assertEquals("v", XMLParser.getAttributeValue(XMLParser.getChild(root, "b"), "k"));
		assertEquals(2, XMLParser.getChildren(root, "b").size());
		// No element x exists, so the inner getChild is expected to give null, and getChild and
		// getText are expected to pass that null through rather than throw.
		assertNull(XMLParser.getText(XMLParser.getChild(XMLParser.getChild(root, "x"), "c")));
		// The inner b element is never closed, so the constructor is expected to throw.
		assertThrows(Exception.class, () -> new XMLParser(new ByteArrayInputStream("<a><b></a>".getBytes())));
	}
}
