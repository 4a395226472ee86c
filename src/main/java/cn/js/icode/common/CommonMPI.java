/*
 * Derives locations from Config: the attachment directory, which falls back to the working
 * directory when unset; a per-account temporary file in its Temp folder; and the console base URL.
 */
package cn.js.icode.common;

import cn.js.icode.common.config.Config;

import java.io.File;

/**
 * 公共配置入口
 */
public final class CommonMPI
{
	/**
	 * 帐号的临时文件：附件目录下的 Temp/帐号.dat，下载 Servlet 由附件目录提供该文件。
	 */
	public static String getAccountTemporaryFile(Object accountId)
	{
		File dir = new File(getAttachmentDirectory(), "Temp");
		// mkdirs creates Temp on first use; its result is ignored because an existing folder also
		// returns false.
		dir.mkdirs();
		return new File(dir, accountId + ".dat").getAbsolutePath();
	}

	/**
	 * 附件目录（file.attachment.directory），没有配置时为工作目录
	 */
	public static String getAttachmentDirectory()
	{
		String dir = Config.getProperty("file.attachment.directory");
		return dir != null ? dir : ".";
	}

	/**
	 * 控制台的接口基地址，以“/”结尾
	 */
	public static String getConsoleRoot()
	{
		return Config.getProperty("console.root");
	}
}
