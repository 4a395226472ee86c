package cn.js.icode.common.file;

import java.io.IOException;

/**
 * 附件的存取
 */
public interface IFileManager
{
	/**
	 * @return 存放后的文件路径，即下载 Servlet 的 file 参数
	 */
	String put(String localFile, String remoteFile) throws IOException;

	boolean exist(String remoteFile) throws IOException;
}
