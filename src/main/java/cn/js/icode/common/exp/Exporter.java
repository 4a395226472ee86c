/*
 * Base for exporters: titles and fields are parallel arrays, and selectedFields names the fields a
 * subclass should write. setFields resets the selection to all fields, so setSelectedFields must
 * come after it to narrow the columns, as the tests do.
 */
package cn.js.icode.common.exp;

import cn.js.icode.common.exception.ICodeException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * 导出器：标题与字段一一对应，只导出选中的字段。
 */
public abstract class Exporter
{
	protected String[] titles = null;
	protected String[] fields = null;
	protected Collection<String> selectedFields = new HashSet<String>();

	public String[] getTitles()
	{
		return this.titles;
	}

	public void setTitles(String[] titles)
	{
		this.titles = titles;
	}

	public String[] getFields()
	{
		return this.fields;
	}

	/**
	 * 设置字段时全部选中，调用者不再筛选时导出所有列。
	 */
	public void setFields(String[] fields)
	{
		this.fields = fields;
		this.setSelectedFields(fields);
	}

	public void setSelectedFields(String[] selectedFields)
	{
		// Rebuilt as a HashSet, so membership checks ignore order and duplicates.
		this.selectedFields = new HashSet<String>(Arrays.asList(selectedFields));
	}

	/**
	 * @return [0]导出文件的相对路径；[1]导出文件的命名
	 */
	public abstract String[] export() throws ICodeException;
}
