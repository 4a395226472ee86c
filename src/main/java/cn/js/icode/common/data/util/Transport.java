/*
 * Copies a request's data into the given map. A plain request adds every parameter name with its
 * first value. A multipart request is parsed with commons-fileupload: form fields are decoded as
 * UTF-8, and each uploaded file is written to a new temporary file and stored as an array of its
 * client-side name and that File.
 */
package cn.js.icode.common.data.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 把请求的数据转入 Map：表单字段为字符串，上传的文件为 {原文件名, 临时文件}。
 */
public final class Transport {
	public static void transport(HttpServletRequest request, Map<String, Object> datas) throws IOException {
		if (!ServletFileUpload.isMultipartContent(request)) {
			Enumeration<String> names = request.getParameterNames();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				datas.put(name, request.getParameter(name));
			}
			return;
		}
		try {
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
				if (item.isFormField()) {
					datas.put(item.getFieldName(), item.getString("UTF-8"));
				} else {
					File f = File.createTempFile("upload", ".tmp");
					// The copy is removed when the JVM exits, so consumers must move or copy it to
					// keep it.
					f.deleteOnExit();
					item.write(f);
					datas.put(item.getFieldName(), new Object[] { item.getName(), f });
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Parse and write failures are wrapped so callers deal with one exception type.
			throw new IOException(e);
		}
	}
}
