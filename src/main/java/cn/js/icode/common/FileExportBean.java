/*
 * Looks up an exporter kept in the HTTP session under key and runs it in two passes. If the
 * exporter has titles and no column choice was posted, it only copies titles and fields and raises
 * needSelect so columns can be picked. Once selectFields is sent, it narrows the exporter's
 * columns and stores the returned path and name pair in fileName.
 */
package cn.js.icode.common;

import cn.js.icode.common.exception.ICodeException;
import cn.js.icode.common.exp.Exporter;

import javax.servlet.jsp.PageContext;

public class FileExportBean extends WebBean
{
	/**
	 * 导出文件的地址：[0]导出文件的相对路径；[1]导出文件的命名
	 * */
	public String[] fileName = null;
	
	public String key = null;
	
	public Boolean needSelect = false;
	public String[] titles = null;
	public String[] fields = null;
	public String selectFields = null;
	
	public FileExportBean(PageContext pContext) 
	{
		super(pContext);
	}

	protected void execute() throws ICodeException
	{
		if (this.key == null || this.key.trim().length() == 0)
		{
			this.setMessage("未指定导出器！");
			return;
		}
		Exporter exp = (Exporter) this.request.getSession(true).getAttribute(this.key);
		if (exp == null)
		{
			this.setMessage("请先执行查询统计，然后方可导出结果！");
			return;
		}
		this.titles = exp.getTitles();
		this.fields = exp.getFields();
		if (this.titles != null && this.titles.length > 0 
				&& (this.selectFields == null || this.selectFields.trim().length() == 0))
		{
			this.needSelect = true;
			return;
		}
		if (this.selectFields != null)
		{
			// Trims the ends, then strips spaces around commas, so " a , b " becomes "a,b".
			this.selectFields = this.selectFields.trim().replaceAll("\\s*,\\s*", ",");
			exp.setSelectedFields(this.selectFields.split(","));
		}
		this.fileName = exp.export();
	}
}
