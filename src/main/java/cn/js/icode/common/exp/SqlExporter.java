/*
 * Streams the rows of a SQL query into a temporary Excel workbook for one account. It uses the
 * same sheet, title and column-selection layout as the record exporter, but reads each cell from
 * the result set by column label. A pooled connection is opened for the query and released in the
 * finally block together with the statement and result set. The returned pair is the relative
 * temporary path and the encoded file name.
 */
package cn.js.icode.common.exp;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.exception.ICodeException;
import cn.js.icode.common.file.ExcelWriter;
import cn.js.icode.common.sql.SQLPool;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlExporter extends Exporter
{
	private Object accountId = null;
	private String sql = null;
	private String excelFileName = null;
	
	/**
	 * @param accountId 导出文件所属的帐号
	 * @param sql 数据拉取SQL
	 * @param excelFileName 导出文件的命名(不需要加后缀)
	 * */
	public SqlExporter(Object accountId, String sql, String excelFileName)
	{
		this.accountId = accountId;
		this.sql = sql;
		this.excelFileName = excelFileName;
	}

	public String[] export() throws ICodeException
	{
		if (this.sql == null || this.titles == null || this.fields == null)
			throw new ICodeException("请首先执行查询，然后再执行导出！");
		
		ExcelWriter ew = null;
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		
		try
		{
			conn = SQLPool.getConnection();
			st = conn.createStatement();
			// The query runs before the workbook is created, so an SQL failure stops before any
			// writer exists; every exception is rewrapped as ICodeException below.
			rs = st.executeQuery(this.sql);
			
			String tempFile = CommonMPI.getAccountTemporaryFile(this.accountId);
			
			ew = new ExcelWriter(tempFile);
			int count = 0;
			while (rs.next())
			{
				if (count % 60000 == 0)
				{
					int nIndex = count / 60000;
					ew.createSheet("数据 " + (nIndex + 1), nIndex);
					Dimension off1 = null, off2 = null;
					ew.toRow(1);
					ew.toColumn(1);
					off1 = ew.getOffset();
					for (int i = 0; i < this.titles.length; i++)
						if (this.selectedFields.contains(this.fields[i]))
							ew.writeCell(this.titles[i]);
					off2 = ew.getOffset();
					ew.setHeader(off1, off2);
				}
				ew.nextRow();
				ew.toColumn(1);
				
				for (int i = 0; i < this.fields.length; i++)
				{
					if (this.selectedFields.contains(this.fields[i]))
					{
						Object s = this.fields[i] == null || this.fields[i].trim().length() == 0 ? 
								null : this.getObject(rs, this.fields[i]);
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
			// The result set is closed first, then the statement, then the connection. Close
			// failures are ignored so each later close still runs, while a failure of the workbook
			// close that writes the file fails the export.
			try 
			{
				if (rs != null)
					rs.close();
			}
			catch (Exception e) {}
			try
			{
				if (st != null)
					st.close();
			}
			catch (Exception e) {}
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (Exception e) {}
			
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
	
	/**
	 * Reads by column label, so each field must match a column name or alias in the query. A
	 * lookup failure prints the trace and returns null, which writes an empty cell.
	 */
	protected Object getObject(ResultSet rs, String fieldName)
	{
		try
		{
			return rs.getObject(fieldName);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
