/*
 * Writes an in-memory record list to a temporary Excel workbook for one account, and subclasses
 * decide through getObject how a named field is read from a record. Only fields in the selected
 * set become columns, in the order of the fields array. Each sheet holds up to 60000 records under
 * a styled title row. The result pairs a relative temporary path with the encoded download name.
 */
package cn.js.icode.common.exp;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.exception.ICodeException;
import cn.js.icode.common.file.ExcelWriter;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public abstract class RecordExporter<T> extends Exporter
{
	private Object accountId = null;
	private List<T> recordList = null;
	private String excelFileName = null;
	
	/**
	 * @param accountId 导出文件所属的帐号
	 * @param recordList 记录列表
	 * @param excelFileName 导出文件的命名(不需要加后缀)
	 * */
	public RecordExporter(Object accountId, List<T> recordList, String excelFileName)
	{
		this.accountId = accountId;
		this.recordList = recordList;
		this.excelFileName = excelFileName;
	}

	public String[] export() throws ICodeException
	{
		if (this.recordList == null || this.titles == null || this.fields == null)
			throw new ICodeException("请首先执行查询，然后再执行导出！");
		
		ExcelWriter ew = null;
		try
		{			
			// Thrown inside the try, so the catch below rewraps this message in a new
			// ICodeException.
			if (this.titles.length != this.fields.length)
				throw new ICodeException("标题数量（" + this.titles.length + "）与对应的字段数量（" + 
					this.fields.length + "）不一致！");
			
			String tempFile = CommonMPI.getAccountTemporaryFile(this.accountId);
			
			ew = new ExcelWriter(tempFile);
			int count = 0;
			for (int i = 0; this.recordList != null && i < this.recordList.size(); i++)
			{
				// Starts a sheet every 60000 records: record 0 opens sheet index 0, and record
				// 60000 opens index 1 with number 2 in its name. Titles go on row 1 from column 1,
				// which leaves row 0 and column 0 empty.
				if (count % 60000 == 0)
				{
					int nIndex = count / 60000;
					ew.createSheet("数据 " + (nIndex + 1), nIndex);
					Dimension off1 = null, off2 = null;
					ew.toRow(1);
					ew.toColumn(1);
					off1 = ew.getOffset();
					for (int j = 0; j < this.titles.length; j++)
						if (this.selectedFields.contains(this.fields[j]))
							ew.writeCell(this.titles[j]);
					off2 = ew.getOffset();
					ew.setHeader(off1, off2);
				}
				ew.nextRow();
				ew.toColumn(1);
				
				T t = this.recordList.get(i);
				for (int j = 0; j < this.fields.length; j++)
				{
					if (this.selectedFields.contains(this.fields[j]))
					{
						// A blank field name gives an empty cell instead of a getObject call, so
						// later columns stay aligned under their titles.
						Object s = this.fields[j] == null || this.fields[j].trim().length() == 0 ? 
								null : this.getObject(t, this.fields[j]);
						ew.writeCell(s);
					}	
				}
				
				count++;
			}
		}
		catch (Exception e)
		{
			throw new ICodeException(e);
		}
		finally
		{
			try
			{
				if (ew != null)
					ew.close();
			}
			catch (Exception e)
			{
				throw new ICodeException(e);
			}
		}
		
		String s = this.excelFileName + ".xls";
		try
		{
			// Encoded twice, so a percent sign produced by the first pass becomes %25 in the
			// second.
			s = URLEncoder.encode(s, "UTF-8");
			s = URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		String[] result = {"Temp/" + this.accountId + ".dat", s};
		return result;
	}

	protected abstract Object getObject(T record, String fieldName);
}
