/*
 * Base for JSP page beans. process copies each request parameter into the public String field of
 * the same name, joining repeated values with commas, so {"a","b"} becomes "a,b". It then runs the
 * subclass's execute. An ICodeException becomes the bean's message instead of propagating, so
 * pages read getMessage to show the error.
 */
package cn.js.icode.common;

import cn.js.icode.common.exception.ICodeException;

import java.lang.reflect.Field;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * JSP 页面 Bean 的基类：把请求参数复制到同名的公共字符串字段，然后执行业务。
 */
public abstract class WebBean
{
	protected HttpServletRequest request = null;
	private String message = null;

	public WebBean(PageContext pContext)
	{
		this.request = (HttpServletRequest) pContext.getRequest();
	}

	public void process()
	{
		try
		{
			for (Field f : this.getClass().getFields())
			{
				String[] values = this.request.getParameterValues(f.getName());
				// Non-String fields and fields with no matching parameter keep their current
				// values.
				if (f.getType() == String.class && values != null)
					f.set(this, String.join(",", values));
			}
			this.execute();
		}
		catch (ICodeException e)
		{
			this.setMessage(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected abstract void execute() throws ICodeException;

	public String getMessage()
	{
		return this.message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
