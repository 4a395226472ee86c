/*
 * Streams an attachment inline so pages can display it. The file parameter is a path relative to
 * the attachment directory. The response gets a MIME type from the servlet context, an inline
 * disposition and the file length before the bytes are copied.
 */
package cn.js.icode.common.servlet;

import cn.js.icode.common.CommonMPI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在页面中直接显示附件（如 CKEditor 上传的图片）
 */
@WebServlet(urlPatterns={"/common/stream"})
public class StreamServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strFile = request.getParameter("file");
		// A request with no file parameter or with a ../ or ..\ sequence gets 403; a missing path,
		// or one that is not a regular file, gets 404.
		if(strFile == null || strFile.indexOf("../") >= 0 || strFile.indexOf("..\\") >= 0){
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		File file = new File(CommonMPI.getAttachmentDirectory(), strFile);
		if(!file.isFile()){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType(getServletContext().getMimeType(file.getName()));
		response.setHeader("Content-disposition", "inline");
		response.setContentLength((int)file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}
}
