/*
 * Streams a file from the attachment directory to the browser as a download. The "file" parameter
 * is a path relative to that directory. The optional "name" parameter sets the suggested file name
 * and falls back to the file's own last path segment. Subclasses can veto a download in
 * beforeDownload and react after a completed one in afterDownload.
 */
package cn.js.icode.common.servlet;

import cn.js.icode.common.CommonMPI;
import cn.js.icode.common.utility.LogicUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns={"/common/download"})
public class DownloadServlet extends HttpServlet {
	private static final long serialVersionUID = 5705266263138010543L;
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		
		String strFile = request.getParameter("file");
		String strName = request.getParameter("name");
		
		// A decoding failure is only printed, and the undecoded value is used from then on.
		try {
			strFile = URLDecoder.decode(strFile, "utf-8");	
		}catch(Exception ex){
			System.out.println(ex);
		}
		if(strName != null){
			strName = LogicUtility.getCNString(strName);
		}else{
			strName = strFile;
		}

		// Paths containing a parent-directory step in either separator style get an empty response
		// with no error status.
		if(strFile != null && (strFile.indexOf("../") >= 0 || strFile.indexOf("..\\") >= 0)){
			return;
		}
		
		strName = getFileName(strName);
		String agent = request.getHeader("User-Agent");

		FileInputStream fis = null;
		OutputStream sos = null;
		File file = null;
		
		try{
			if(!beforeDownload(request, response)){
				return;
			}
			String strPath = CommonMPI.getAttachmentDirectory();
			// A blank or missing file parameter writes nothing, and afterDownload is then not
			// called.
			if(strFile != null && strFile.trim().length() > 0){
				response.setContentType("application/octet-stream");
				// For user agents containing "MSIE ", the name is URL-encoded. Others receive the
				// UTF-8 bytes reinterpreted as ISO-8859-1, so the header carries the raw UTF-8
				// bytes.
				if(agent != null && agent.indexOf("MSIE ") > 0){
					strName = URLEncoder.encode(strName, "UTF-8");
				}else{
					strName = new String(strName.getBytes("UTF-8"),"iso8859-1");
				}
				response.setHeader("Content-disposition","attachment; filename=\"" + strName + "\"");
				
				byte[] buff = new byte[512];
				int nLen = 0;
				file = new File(strPath, strFile);
				response.setContentLength((int)file.length());
				fis = new FileInputStream(file);
				sos = response.getOutputStream();
				sos.flush();
				while((nLen = fis.read(buff)) > 0){
					sos.write(buff, 0, nLen);
				}
				
				sos.flush();
				sos.close();
				
				afterDownload(request, response);
			}
		}catch(Exception ex){
			// An error before any bytes are sent, such as a missing file, becomes a 404; once
			// output has started, the response is left as it is.
			if(!response.isCommitted()){
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}finally{
			try{
				fis.close();
			}catch(Exception e){
			}
			
			try{
				sos.close();
			}catch(Exception e){
			}
			file = null;
		}
	}
	
	protected boolean beforeDownload(HttpServletRequest request, HttpServletResponse response){
		return true;
	}
	
	protected void afterDownload(HttpServletRequest request, HttpServletResponse response){
	}
	
	// Cuts at the last "/", or at the last "\" only when there is no "/". For example,
	// "docs/report.pdf" gives "report.pdf".
	private String getFileName(String filePath){
		if(filePath == null){
			return filePath;
		}
		
		int nIndex = filePath.lastIndexOf("/");
		if(nIndex < 0){
			nIndex = filePath.lastIndexOf("\\");
		}
		if(nIndex < 0){
			return filePath;
		}
		return filePath.substring(nIndex+1);
	}
}
