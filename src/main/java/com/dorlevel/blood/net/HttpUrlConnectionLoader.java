/*
 * Sends a form-encoded POST synchronously on the caller's thread, reads the whole response as
 * UTF-8 text and maps it onto one of three listener calls. Any IOException (including a timeout),
 * a status outside 200–299, or a body Gson cannot turn into a BaseInfo leads to onError() with no
 * argument. A parsed BaseInfo whose errCode is exactly "0" goes to onEntityLoadComplete, and any
 * other errCode, including null, goes to onError(info). The finally block disconnects the
 * connection before the body is parsed.
 */
package com.dorlevel.blood.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dorlevel.blood.pojo.BaseInfo;
import com.dorlevel.blood.util.CommonUtil;

/**
 * 用 HttpURLConnection 访问接口
 */
public class HttpUrlConnectionLoader {

	/**
	 * In milliseconds and applied to both connecting and reading, so a stalled server ends as an
	 * IOException after 15 seconds in either phase.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 同步POST表单数据(在调用者的线程里执行),返回的JSON解析为BaseInfo:
	 * 网络错误/非2xx/空或无法解析 -> onError(); errCode为"0" -> onEntityLoadComplete; 其他 -> onError(info)
	 */
	public void postDataFromSelf(String url, String sendContent, OnEntityLoadCompleteListener<BaseInfo> l) {
		String body;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A null sendContent is sent as an empty body, so the fixed length below becomes 0.
			byte[] data = (sendContent == null ? "" : sendContent).getBytes("UTF-8");
			// Lets the body stream without being buffered; the bytes written must then match
			// data.length exactly.
			con.setFixedLengthStreamingMode(data.length);
			OutputStream out = con.getOutputStream();
			out.write(data);
			out.close();
			int code = con.getResponseCode();
			// Error statuses return here without reading the error stream; the finally block still
			// disconnects.
			if (code < 200 || code >= 300) {
				l.onError();
				return;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			body = bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			l.onError();
			return;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		// An empty body makes Gson return null and malformed JSON throws a RuntimeException; both
		// leave info null and end in onError().
		BaseInfo info = null;
		try {
			info = CommonUtil.gson.fromJson(body, BaseInfo.class);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (info == null) {
			l.onError();
		} else if ("0".equals(info.errCode)) {
			l.onEntityLoadComplete(info);
		} else {
			l.onError(info);
		}
	}
}
