/*
 * Runs UploadServlet, DownloadServlet, StreamServlet and AgentServlet in an embedded Jetty server
 * on a free port, with a ConsoleServer on another free port acting as the console, and calls them
 * over HttpURLConnection. start sets the attachment directory and console root system properties
 * before the Jetty server starts. The helpers write a hand-built multipart body, read responses as
 * UTF-8 and fetch status codes. The tests cover upload and download round trips, keeping paths
 * inside the attachment root, the upload options, the CKEditor reply and forwarding to the
 * console.
 */
package cn.js.icode.common.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.js.icode.common.config.Config;
import cn.js.icode.common.data.response.ResponseBase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.annotation.WebServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import console.ConsoleServer;

public class ServletTest {
	static Server server;
	static HttpServer console;
	/**
	 * Base URL of the Jetty server without a trailing slash; every path appended to it begins with
	 * /.
	 */
	static String root;

	@BeforeAll
	static void start() throws Exception {
		// A new temporary directory serves as the attachment root, so each run starts with no
		// stored files.
		System.setProperty("file.attachment.directory", Files.createTempDirectory("attach").toString());
		// Port 0 lets the operating system choose a port; the bound port is then read back to
		// build console.root.
		console = ConsoleServer.start(0, "stubs/console/console-data.json");
		System.setProperty("console.root", "http://127.0.0.1:" + console.getAddress().getPort() + "/");
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// Each servlet is mounted at the first URL pattern of its own @WebServlet annotation, so
		// the paths used in the tests come from those annotations.
		for (Class<? extends javax.servlet.Servlet> c : new Class[] { UploadServlet.class, DownloadServlet.class,
				StreamServlet.class, AgentServlet.class }) {
			context.addServlet(c, c.getAnnotation(WebServlet.class).urlPatterns()[0]);
		}
		server.setHandler(context);
		server.start();
		root = "http://127.0.0.1:" + server.getURI().getPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		console.stop(0);
	}

	/** 以 multipart 表单上传：fields 为成对的字段名与值，最后一对为文件字段名与文件名。 */
	static JSONObject upload(byte[] content, String... fields) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(root + "/common/upload").openConnection();
		conn.setDoOutput(true);
		// Every part opens with --XyZ and the body ends with --XyZ--, so no field value or file
		// content may contain that boundary text.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream os = conn.getOutputStream()) {
			for (int i = 0; i < fields.length; i += 2) {
				// fields needs an even length, or fields[i + 1] runs past the end; only the pair
				// at index length - 2 becomes a file part, with its value as the filename and
				// content as the body.
				boolean isFile = i == fields.length - 2;
				os.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\""
						+ (isFile ? "; filename=\"" + fields[i + 1] + "\"" : "") + "\r\n\r\n").getBytes("UTF-8"));
				os.write(isFile ? content : fields[i + 1].getBytes("UTF-8"));
				os.write("\r\n".getBytes());
			}
			os.write("--XyZ--\r\n".getBytes());
		}
		// getInputStream throws for HTTP status 400 and above, so upload only works when the
		// servlet sends its errors in the JSON code field, as the tests expect.
		return JSON.parseObject(read(conn));
	}

	static int status(String path) throws Exception {
		return ((HttpURLConnection) new URL(root + path).openConnection()).getResponseCode();
	}

	static String read(HttpURLConnection conn) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream is = conn.getInputStream()) {
			byte[] buff = new byte[512];
			for (int n; (n = is.read(buff)) > 0;) {
				bos.write(buff, 0, n);
			}
		}
		return bos.toString("UTF-8");
	}

	@Test
	public void uploadThenDownload() throws Exception {
		// The filename carries a Windows path, but the stored name is expected to be digits plus
		// the original extension under the folder docs.
		JSONObject rb = upload("内容".getBytes("UTF-8"), "folder", "docs", "file", "c:\\tmp\\报告.txt");
		assertEquals(100, rb.getIntValue("code"));
		String file = rb.getString("dto");
		assertTrue(file.matches("docs/\\d+\\.txt"), file);

		// The display name is URL-encoded twice before it goes into the query; the expected header
		// shows the plain name coming back.
		String name = URLEncoder.encode(URLEncoder.encode("报告.txt", "UTF-8"), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(root + "/common/download?file=" + file + "&name=" + name)
				.openConnection();
		assertEquals("内容", read(conn));
		// HttpURLConnection decodes header bytes as ISO-8859-1, so they are turned back into bytes
		// and decoded as UTF-8 to recover the Chinese filename.
		String disposition = new String(conn.getHeaderField("Content-disposition").getBytes("iso8859-1"), "UTF-8");
		assertEquals("attachment; filename=\"报告.txt\"", disposition);
		// A file that does not exist under the root gives 404.
		assertEquals(404, status("/common/download?file=docs/none.txt"));
	}

	static boolean managerMade = false;

	/**
	 * The static initializer sets managerMade, so the flag shows whether the upload servlet ever
	 * loaded and initialized the class named in the manager field.
	 */
	public static class NotAManager {
		static {
			managerMade = true;
		}
	}

	@Test
	public void unconfiguredDirectoryKeepsPathsInside() throws Exception {
		// Config holds its settings in a private static Properties named props. The directory is
		// removed both there and from the system properties so that the servlets see it as unset,
		// and the finally block puts both values back.
		Field f = Config.class.getDeclaredField("props");
		f.setAccessible(true);
		Properties props = (Properties) f.get(null);
		Object dir = props.remove("file.attachment.directory");
		String sys = System.clearProperty("file.attachment.directory");
		File outside = Files.createTempDirectory("outside").toFile();
		try {
			Files.write(new File(outside, "a.txt").toPath(), new byte[] { 1 });
			// Both download and stream must answer 404 for an absolute path outside the attachment
			// root, even though the file exists.
			assertEquals(404, status("/common/download?file=" + outside + "/a.txt"));
			assertEquals(404, status("/common/stream?file=" + outside + "/a.txt"));
			upload(new byte[] { 2 }, "folder", outside.getPath(), "rename", "false", "file", "b.txt");
			assertFalse(new File(outside, "b.txt").exists());
			// With no directory set, the upload is expected to land under the working directory,
			// with the absolute folder path placed after "."; the three deletes check that the
			// file is there and then remove it and its two parent folders.
			File inside = new File("." + outside, "b.txt");
			assertTrue(inside.delete() && inside.getParentFile().delete() && inside.getParentFile().getParentFile().delete());
		} finally {
			props.put("file.attachment.directory", dir);
			System.setProperty("file.attachment.directory", sys);
		}
	}

	@Test
	public void uploadKeepsNamesAndRefusesParentFolders() throws Exception {
		// With rename false the uploaded name is kept, and a second upload of the same name gets
		// (1) before the extension.
		assertEquals("keep/a.txt", upload(new byte[] { 1 }, "folder", "keep", "rename", "false", "file", "a.txt").getString("dto"));
		assertEquals("keep/a(1).txt", upload(new byte[] { 2 }, "folder", "keep", "rename", "false", "file", "a.txt").getString("dto"));
		// A folder that climbs out of the root with .. is refused with ERROR_FILE_OPERATE.
		assertEquals(ResponseBase.ERROR_FILE_OPERATE.getCode(),
				upload(new byte[] { 3 }, "folder", "keep/../..", "file", "a.txt").getIntValue("code"));
		// With no part named file, the response is SERVICE_FIELD_EXPECTED.
		assertEquals(ResponseBase.SERVICE_FIELD_EXPECTED.getCode(),
				upload(new byte[] { 4 }, "folder", "keep", "other", "a.txt").getIntValue("code"));
		// A manager field naming a class that is not a manager is refused, and the managerMade
		// check below confirms that the class was never initialized.
		assertEquals(ResponseBase.ERROR_FILE_OPERATE.getCode(),
				upload(new byte[] { 5 }, "manager", NotAManager.class.getName(), "file", "a.txt").getIntValue("code"));
		assertFalse(managerMade);
	}

	@Test
	public void uploadFromCkeditor() throws Exception {
		// A lone field named upload is the CKEditor form. Its reply carries uploaded, fileName and
		// url in place of code and dto, and url is a relative link to the stream servlet under a
		// six-digit folder.
		JSONObject mp = upload(new byte[] { 5 }, "upload", "图.png");
		assertEquals(1, mp.getIntValue("uploaded"));
		assertEquals("图.png", mp.getString("fileName"));
		assertTrue(mp.getString("url").matches("\\.\\./common/stream\\?file=\\d{6}/\\d+\\.png"), mp.getString("url"));

		// Resolving the relative url against /ckeditor/page turns ../common/stream into
		// /common/stream on the same server.
		HttpURLConnection conn = (HttpURLConnection) new URL(new URL(root + "/ckeditor/page"), mp.getString("url")).openConnection();
		assertEquals("image/png", conn.getContentType());
		// The single stored byte 5 comes back as a char with value 5 after UTF-8 decoding, and the
		// content type follows the .png extension.
		assertEquals(5, read(conn).charAt(0));
		// Unlike download's 404 for a missing file, stream answers a path that climbs out of the
		// root with 403.
		conn = (HttpURLConnection) new URL(root + "/common/stream?file=a/../../x.png").openConnection();
		assertEquals(403, conn.getResponseCode());
	}

	@Test
	public void agentsForwardToConsole() throws Exception {
		// The agent servlet forwards agent=user and the id to the console and returns the user;
		// the size check expects only userName and organization in the reply.
		JSONObject user = JSON.parseObject(read((HttpURLConnection) new URL(root + "/common/agent?agent=user&id=1042765789025080000").openConnection()));
		assertEquals("张三", user.getString("userName"));
		assertEquals("2", user.getJSONObject("organization").getString("id"));
		assertEquals(2, user.size());
		// With the & URL-encoded, the id reaches the console as one value and matches no user, so
		// it is not split into a second parameter.
		assertNull(JSON.parseObject(read((HttpURLConnection) new URL(root + "/common/agent?agent=user&id="
				+ URLEncoder.encode("1042765789025080000&2", "UTF-8")).openConnection())).getString("userName"));

		// The officeUsers agent returns a code of "100" and a users array whose entries carry
		// userName and a string userId.
		JSONObject list = JSON.parseObject(read((HttpURLConnection) new URL(root + "/common/agent?agent=officeUsers&role=1165924487327514624").openConnection()));
		assertEquals("100", list.getString("code"));
		assertEquals(1, list.getJSONArray("users").size());
		assertEquals("李四", list.getJSONArray("users").getJSONObject(0).getString("userName"));
		assertEquals("1042765789025080001", list.getJSONArray("users").getJSONObject(0).getString("userId"));

		// An unknown agent name gives HTTP 404.
		assertEquals(404, ((HttpURLConnection) new URL(root + "/common/agent?agent=none").openConnection()).getResponseCode());
	}
}
