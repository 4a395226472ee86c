/*
 * Stores attachments as plain files under the attachment directory, using the remote name as a
 * path relative to it.
 */
package cn.js.icode.common.file;

import cn.js.icode.common.CommonMPI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 把附件存放在本机的附件目录（file.attachment.directory）下。
 */
public class LocalFileManager implements IFileManager
{
	public String put(String localFile, String remoteFile) throws IOException
	{
		File dest = this.getFile(remoteFile);
		// Creating missing parent folders lets nested names such as a/b/c.txt work; an existing
		// file is overwritten, and put returns the relative name unchanged.
		dest.getParentFile().mkdirs();
		Files.copy(new File(localFile).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return remoteFile;
	}

	public boolean exist(String remoteFile) throws IOException
	{
		return this.getFile(remoteFile).exists();
	}

	private File getFile(String remoteFile)
	{
		return new File(CommonMPI.getAttachmentDirectory(), remoteFile);
	}
}
