/*
 * Accepts a multipart upload and stores it through a pluggable IFileManager. Transport.transport
 * fills a map in which a file field is a two-element array of original name and temporary File.
 * The destination path comes from getDestSliceFile using the folder, rename and overwrite fields.
 * The reply is JSON: a ResponseBase/DTOResponse carrying the stored path for the "file" field, or
 * an editor-style {uploaded, fileName, url} or {uploaded, error} object when the "upload" field
 * was used.
 */
package cn.js.icode.common.servlet;

import cn.js.icode.common.config.Config;
import cn.js.icode.common.data.response.DTOResponse;
import cn.js.icode.common.data.response.ResponseBase;
import cn.js.icode.common.data.util.Transport;
import cn.js.icode.common.file.IFileManager;
import cn.js.icode.common.utility.LogicUtility;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件上传处理Servlet
 */

@WebServlet(urlPatterns={"/common/upload"})
public class UploadServlet extends HttpServlet {
	private static final long serialVersionUID = 8966249419259468129L;

	public void doPost(HttpServletRequest request,HttpServletResponse response)
		throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		
		Map<String,Object> datas = new HashMap<String,Object>();
		Transport.transport(request, datas);
		
		String folder = (String)datas.get("folder");
		// overwrite is off unless the field is "true", whereas rename is on unless the field is
		// exactly "false" in any case.
		boolean overwrite = "true".equalsIgnoreCase((String)datas.get("overwrite"));
		boolean rename = !"false".equalsIgnoreCase((String)datas.get("rename"));
		String fileManager = (String)datas.get("manager");
		
		// The "file" field is tried first. Only when it is absent or not a two-element array does
		// the "upload" field take over and switch the reply to the editor format.
		Object[] file = (Object[])datas.get("file");
		boolean isCkeditor = false;
		if(file == null || file.length != 2){
			file = (Object[])datas.get("upload");
			isCkeditor = true;
		}
		if(file == null || file.length != 2){
			ResponseBase rb = ResponseBase.SERVICE_FIELD_EXPECTED;
			response.getWriter().print(JSONObject.toJSONString(rb));
			response.getWriter().close();
			return;
		}
		String fileName = getFileName((String)file[0]);
		File _file = (File)file[1];
	
		String remoteFile = null;
		ResponseBase rb = null;
		try{
			IFileManager manager = getFileManager(fileManager);
			String destSliceFile = getDestSliceFile(manager, fileName, folder, rename, overwrite);
			remoteFile = manager.put(_file.getAbsolutePath(), destSliceFile);
			
			DTOResponse<String> dto = new DTOResponse<String>(100, "文件上传成功");
			dto.setDto(remoteFile);
			rb = dto;
		}catch(IOException ex){
			ex.printStackTrace();
			rb = ResponseBase.ERROR_FILE_OPERATE;
		}
		
		if(!isCkeditor){
			response.getWriter().print(JSONObject.toJSONString(rb));
		}else if(remoteFile != null){
			Map<String,Object> mp = new HashMap<String, Object>();
			mp.put("fileName", fileName);
			mp.put("uploaded", 1);
			// A full http(s) address from the manager is returned as is; otherwise the stored path
			// is served through the relative stream endpoint.
			boolean isFullPath = remoteFile.toLowerCase().startsWith("http://")
					|| remoteFile.toLowerCase().startsWith("https://");
			
			mp.put("url", isFullPath?remoteFile:("../common/stream?file=" + remoteFile));
			response.getWriter().print(JSONObject.toJSONString(mp));
		}else{
			Map<String,Object> mp = new HashMap<String, Object>();
			mp.put("uploaded", 0);
			mp.put("error", Collections.singletonMap("message", rb.getMessage()));
			response.getWriter().print(JSONObject.toJSONString(mp));
		}
		response.getWriter().close();
	}

	// An empty folder defaults to LogicUtility.getYearMonth of now; a given folder is URL-decoded
	// first. With rename, only the extension is kept, as in "img/1234567890123.png" from the
	// current millisecond. Otherwise the original name is used, and unless overwrite is set, a
	// free name is searched through manager.exist.
	private String getDestSliceFile(IFileManager manager, String fileName, String folder, boolean rename, boolean overwrite) throws IOException {
		if(folder==null || folder.length()==0){
			folder = LogicUtility.getYearMonth(new Date());
		}else{
			try {
				folder = URLDecoder.decode(folder, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if(rename){
			String ext = LogicUtility.getFileExtension(fileName);
			return checkPath(folder + "/" + System.currentTimeMillis()+"."+ext);
		}
		
		fileName = getFileName(fileName);
		String sliceFile = checkPath(folder + "/" + fileName);
		if(overwrite) return sliceFile;
		
		// 文件已存在时依次尝试 name(1).ext、name(2).ext ...
		int nIndex = 0;
		while(manager.exist(sliceFile)){
			sliceFile = folder + "/" + getNextFilePath(fileName, ++nIndex);
		}
		return sliceFile;
	}
	
	
	// The class name comes from the request, then from the "file.attachment.manager" setting, then
	// from the LocalFileManager default. It is loaded without initialization through this
	// servlet's class loader and must implement IFileManager. Any failure, including a missing
	// no-argument constructor, is turned into an IOException that names the class.
	public static IFileManager getFileManager(String fileManager) throws IOException{
		String clazz = fileManager;
		if(clazz == null || clazz.trim().length()==0){
			clazz = Config.getProperty("file.attachment.manager");
		}
		if(clazz == null || clazz.trim().length()==0){
			clazz = "cn.js.icode.common.file.LocalFileManager";
		}
		
		IFileManager manager = null;
		try{
			manager = Class.forName(clazz, false, UploadServlet.class.getClassLoader()).asSubclass(IFileManager.class).newInstance();
		}catch(Exception ex){
			throw new IOException("文件上传、下载处理器配置有误！("+clazz+")");
		}
		return manager;
	}
	
	// Returns "" for a blank path, so a later rename would produce a name with an empty extension.
	private String getFileName(String filePath){
		if(filePath == null || filePath.trim().length()==0){
			return "";
		}
		
		int n = filePath.lastIndexOf("/");
		if(n < 0){
			n = filePath.lastIndexOf("\\");
		}
		if(n < 0){
			return filePath;
		}
		
		return filePath.substring(n+1);
	}
	
	// Rejects any segment that is "..", even when padded with spaces, in either separator style;
	// ordinary names are returned unchanged.
	private String checkPath(String path) throws IOException {
		for(String part : path.split("[/\\\\]")){
			if("..".equals(part.trim())){
				throw new IOException("文件路径有误！("+path+")");
			}
		}
		return path;
	}
	
	// Inserts the counter before the last dot, so "report.tar.gz" with 2 gives "report.tar(2).gz".
	// A name without a dot gets "(2)" appended, and a blank name becomes just "2".
	private String getNextFilePath(String fileName, int i){
		if(fileName == null || fileName.trim().length()==0){
			return String.valueOf(i);
		}
		
		int nIndex = fileName.lastIndexOf(".");
		if(nIndex < 0){
			return fileName + "("+i+")";
		}
		
		String name = fileName.substring(0, nIndex);
		String ext = fileName.substring(nIndex);
		
		return name + "("+i+")" + ext;
	}
}
