/*
 * Wraps a JExcelApi writable workbook with a row and column cursor, so callers fill cells left to
 * right and then restyle rectangular areas. writeCell puts a text cell at the cursor and advances
 * it; nextRow, toRow and toColumn move the cursor. getOffset reports the last written position, so
 * a caller can record the corners of what it wrote and pass them to setHeader, setFooter,
 * setBorder, setAlignment or merge. Positions are carried in Dimension objects with width as
 * column and height as row. Nothing reaches the file or stream until close.
 */
package cn.js.icode.common.file;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import jxl.Cell;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.biff.FontRecord;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.Font;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelWriter 
{
	private WritableWorkbook workbook = null;
	private WritableSheet sheet = null;
	/**
	 * Cursor marking the cell writeCell fills next; both indices are zero-based.
	 */
	private int rowNo = 0;
	private int columnNo = 0;
	/**
	 * Point size for every format built by getCellFormat.
	 */
	private int fontSize = 10;
	/**
	 * True once a cell has been written since the cursor last moved; it tells getOffset that the
	 * column has already advanced past that cell.
	 */
	private boolean hasWrite = false;
	
	public ExcelWriter(OutputStream os) throws IOException, WriteException
	{
		WorkbookSettings ws = new WorkbookSettings();  
	    ws.setLocale(Locale.getDefault());
	    this.workbook = Workbook.createWorkbook(os, ws);
	}
	
	public ExcelWriter(String excelFile) throws IOException, WriteException
	{
		WorkbookSettings ws = new WorkbookSettings();  
	    ws.setLocale(Locale.getDefault());
	    this.workbook = Workbook.createWorkbook(new File(excelFile), ws);
	}
	
	/**
	 * Builds a new format on every call, with wrapped text and black Arial at fontSize, so callers
	 * can change it without affecting other cells.
	 */
	private CellFormat getCellFormat()
	{
	    WritableCellFormat wcf = new WritableCellFormat(WritableWorkbook.NORMAL_STYLE);
	    try 
	    {
	        wcf.setWrap(true);
	    } 
	    catch (WriteException e) 
	    {
	    }
	    WritableFont wf = new WritableFont(WritableFont.ARIAL, this.fontSize, WritableFont.NO_BOLD, 
	    		false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
	    wcf.setFont(wf);
	    
	    return wcf;
	}
	
	/**
	 * Copies the background, font, alignments and each side's border from an existing format, so
	 * later border or alignment changes keep the rest of a cell's style; default backgrounds are
	 * left unset.
	 */
	private WritableCellFormat cloneCellFormat(CellFormat cf) throws WriteException
	{
		WritableCellFormat wcf = new WritableCellFormat(WritableWorkbook.NORMAL_STYLE);
		
		Colour bgColor = cf.getBackgroundColour();
		if (!bgColor.equals(Colour.DEFAULT_BACKGROUND) && 
			!bgColor.equals(Colour.DEFAULT_BACKGROUND1))
		{
			wcf.setBackground(bgColor);
		}
		
		Font f = cf.getFont();
		wcf.setFont((FontRecord) f);
		
		wcf.setAlignment(cf.getAlignment());
		wcf.setVerticalAlignment(cf.getVerticalAlignment());
		Border[] bs = {Border.ALL, Border.TOP, Border.RIGHT, Border.BOTTOM, Border.LEFT};
		for (Border b: bs)
		{
			BorderLineStyle bls = cf.getBorderLine(b);
			Colour c = cf.getBorderColour(b);
			wcf.setBorder(b, bls, c);
		}
		
		return wcf;
	}
	
	/**
	 * Adds a sheet at the given position, makes it the current sheet and resets the cursor to the
	 * top-left cell.
	 */
	public void createSheet(String strName, int nIndex)
	{
		this.sheet = workbook.createSheet(strName, nIndex);
		SheetSettings ss = this.sheet.getSettings();
		if (ss != null)
		{
			int i = 0;
			while (i++ < 100)
				ss.setFitWidth(i);
		}
		this.rowNo = 0;
		this.columnNo = 0;
		this.hasWrite = false;
	}
	
	/**
	 * Switches to an existing sheet by index and resets the cursor, so writing resumes at the
	 * top-left cell.
	 */
	public void setSheetIndex(int nIndex)
	{
		this.sheet = workbook.getSheet(nIndex);
		this.rowNo = 0;
		this.columnNo = 0;
		this.hasWrite = false;		
	}
	
	/**
	 * Moves to column 0 of the next row; always returns true.
	 */
	public boolean nextRow()
	{
		this.rowNo++;
		this.columnNo = 0;
		this.hasWrite = false;
		return true;
	}
	
	public void toRow(int nRow)
	{
		this.rowNo = nRow;
		this.columnNo = 0;
		this.hasWrite = false;
	}
	
	public void toColumn(int nColumn)
	{
		this.columnNo = nColumn;
		this.hasWrite = false;
	}
	
	/**
	 * Right after a move this is the cursor itself; after writing it is the last written cell.
	 * Example: toRow(1) then toColumn(1) gives (1,1), and writing three cells moves the cursor to
	 * column 4, so this returns (3,1).
	 */
	public Dimension getOffset()
	{
		return new Dimension(this.hasWrite ? this.columnNo - 1 : this.columnNo, this.rowNo);
	}
	
	public void merge(Dimension offset1, Dimension offset2) throws RowsExceededException, WriteException
	{
		this.sheet.mergeCells(offset1.width, offset1.height, offset2.width, offset2.height);
	}
	
	/**
	 * Every value is stored as a text label through toString, so numbers and dates arrive as text;
	 * null becomes an empty string.
	 */
	public void writeCell(Object content) throws RowsExceededException, WriteException
	{
		if (content == null)
			content = "";
		Label l = new Label(this.columnNo++, this.rowNo, content.toString(), this.getCellFormat());
		this.sheet.addCell(l);
		this.hasWrite = true;
	}
	
	/**
	 * Anchors the image at the cursor without moving it.
	 */
	public void writeImage(String imagePath, double imageWidth, double imageHeight)
	{
		File f = new File(imagePath);
		WritableImage img = new WritableImage(this.columnNo, this.rowNo, imageWidth, imageHeight, f);
		this.sheet.addImage(img);
	}
	
	/*******************************************************************************************************
	 * 标题行设置
	 * @param offset1 标题的左上角坐标
	 * @param offset2 标题的右下角坐标
	 * @throws WriteException 
	 * *****************************************************************************************************/
	public void setHeader(Dimension offset1, Dimension offset2) throws WriteException
	{
		// Each cell gets its own format with an ocean blue fill, bold white text and centred
		// content. The rectangle's outer edges get thin borders and inner sides dotted ones; a
		// missing cell is filled with an empty label, while an existing label only changes format.
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		for (int i = x1; i <= x2; i++)
		{
			for (int j = y1; j <= y2; j++)
			{
				// The cast relies on getCellFormat having built a fresh WritableFont, so changing
				// its colour and weight affects only this cell.
				WritableCellFormat cf = (WritableCellFormat) this.getCellFormat();
				cf.setBackground(Colour.OCEAN_BLUE);
				WritableFont wf = (WritableFont) cf.getFont();
				wf.setColour(Colour.WHITE);
				wf.setBoldStyle(WritableFont.BOLD);
				if (j == y1)
					cf.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else
					cf.setBorder(Border.TOP, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				if (i == x2)
					cf.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else
					cf.setBorder(Border.RIGHT, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				if (j == y2)
					cf.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.ICE_BLUE);
				else
					cf.setBorder(Border.BOTTOM, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				if (i == x1)
					cf.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else
					cf.setBorder(Border.LEFT, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				cf.setAlignment(Alignment.CENTRE);
				cf.setVerticalAlignment(VerticalAlignment.CENTRE);
				
				Cell c = this.sheet.getCell(i, j);
				if (!(c instanceof Label))
				{
					Label l = new Label(i, j, "", cf);
					this.sheet.addCell(l);
				}
				else
				{
					((Label)c).setCellFormat(cf);
				}
			}
		}
	}
	
	/**
	 * Same layout as setHeader, but with a grey fill, bold dark red text and grey borders.
	 */
	public void setFooter(Dimension offset1, Dimension offset2) throws WriteException
	{
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		for (int i = x1; i <= x2; i++)
		{
			for (int j = y1; j <= y2; j++)
			{
				WritableCellFormat cf = (WritableCellFormat) this.getCellFormat();
				cf.setBackground(Colour.GRAY_25);
				WritableFont wf = (WritableFont) cf.getFont();
				wf.setColour(Colour.DARK_RED);
				wf.setBoldStyle(WritableFont.BOLD);
				if (j == y1)
					cf.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.GRAY_50);
				else
					cf.setBorder(Border.TOP, BorderLineStyle.DOTTED, Colour.GRAY_80);
				if (i == x2)
					cf.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.GRAY_50);
				else
					cf.setBorder(Border.RIGHT, BorderLineStyle.DOTTED, Colour.GRAY_80);
				if (j == y2)
					cf.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.GRAY_80);
				else
					cf.setBorder(Border.BOTTOM, BorderLineStyle.DOTTED, Colour.GRAY_80);
				if (i == x1)
					cf.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.GRAY_50);
				else
					cf.setBorder(Border.LEFT, BorderLineStyle.DOTTED, Colour.GRAY_80);
				cf.setAlignment(Alignment.CENTRE);
				cf.setVerticalAlignment(VerticalAlignment.CENTRE);
				
				Cell c = this.sheet.getCell(i, j);
				if (!(c instanceof Label))
				{
					Label l = new Label(i, j, "", cf);
					this.sheet.addCell(l);
				}
				else
				{
					((Label)c).setCellFormat(cf);
				}
			}
		}
	}
	
	/**
	 * Keeps each cell's current style through cloneCellFormat and only redraws borders: thin light
	 * blue on the rectangle's outer edges and dotted on inner sides.
	 */
	public void setBorder(Dimension offset1, Dimension offset2) throws WriteException
	{
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		for (int i = x1; i <= x2; i++)
		{
			for (int j = y1; j <= y2; j++)
			{
				CellFormat cf1 = this.sheet.getCell(i, j).getCellFormat();
				WritableCellFormat cf = cf1 != null ? this.cloneCellFormat(cf1) : new WritableCellFormat();
				if (j == y1)
					cf.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else
					cf.setBorder(Border.TOP, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				if (i == x2)
					cf.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else
					cf.setBorder(Border.RIGHT, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				if (j == y2)
					cf.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else
					cf.setBorder(Border.BOTTOM, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				if (i == x1)
					cf.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else
					cf.setBorder(Border.LEFT, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				
				Cell c = this.sheet.getCell(i, j);
				if (!(c instanceof Label))
				{
					Label l = new Label(i, j, "", cf);
					this.sheet.addCell(l);
				}
				else
				{
					((Label)c).setCellFormat(cf);
				}
			}
		}
	}
	
	/**
	 * Accepts left, center or centre, right and justify for horizontal alignment, and otherwise
	 * top, middle or bottom for vertical; case and outer spaces are ignored. A null or unknown
	 * word returns without touching any cell, and only one direction changes per call.
	 */
	public void setAlignment(Dimension offset1, Dimension offset2, String align) throws WriteException
	{
		if (align == null)
			return;
		
		align = align.trim().toLowerCase();
		
		int x1 = offset1.width;
		int y1 = offset1.height;
		int x2 = offset2.width;
		int y2 = offset2.height;
		
		Alignment ali = null;
		
		if ("left".equals(align))
			ali = Alignment.LEFT;
		else if ("center".equals(align))
			ali = Alignment.CENTRE;
		else if ("centre".equals(align))
			ali = Alignment.CENTRE;
		else if ("right".equals(align))
			ali = Alignment.RIGHT;
		else if ("justify".equals(align))
			ali = Alignment.JUSTIFY;
		
		VerticalAlignment val = null;
		if (ali == null)
		{
			if ("top".equals(align))
				val = VerticalAlignment.TOP;
			else if ("middle".equals(align))
				val = VerticalAlignment.CENTRE;
			else if ("bottom".equals(align))
				val = VerticalAlignment.BOTTOM;
			
			if (val == null)
				return;
		}
		
		for (int i = x1; i <= x2; i++)
		{
			for (int j = y1; j <= y2; j++)
			{				
				// Cloning keeps the cell's other styling, so alignment can be applied after
				// borders or header colours.
				CellFormat cf1 = this.sheet.getCell(i, j).getCellFormat();
				WritableCellFormat cf = cf1 != null ? this.cloneCellFormat(cf1) : new WritableCellFormat();
				if (ali != null)
					cf.setAlignment(ali);
				else
					cf.setVerticalAlignment(val);
				
				Cell c = this.sheet.getCell(i, j);
				if (!(c instanceof Label))
				{
					Label l = new Label(i, j, "", cf);
					this.sheet.addCell(l);
				}
				else
				{
					((Label)c).setCellFormat(cf);
				}
			}
		}
	}
	
	public void setColumnWidth(int columnIndex, int width) throws RowsExceededException, WriteException
	{
		this.sheet.setColumnView(columnIndex, width);
	}
	
	public void setRowHeight(int rowIndex, int height) throws RowsExceededException, WriteException
	{
		this.sheet.setRowView(rowIndex, height);
	}
	
	/**
	 * Writes the whole workbook in one step and then closes it; until this runs, added cells exist
	 * only in memory.
	 */
	public void close() throws IOException, WriteException
	{
		this.workbook.write();
		this.workbook.close();
	}
}
