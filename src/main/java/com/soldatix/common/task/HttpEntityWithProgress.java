/*
 * Wraps an HttpEntity so that, while it is written, each chunk is counted and reported to the
 * listener as bytes written against the total length. Before each chunk, the listener's onCancel
 * is checked, and a true answer aborts the upload with an IOException.
 */
package com.soldatix.common.task;

import com.soldatix.util.HttpUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 包装POST数据，写出时报告进度，监听器要求取消时中止上传
 */
public class HttpEntityWithProgress extends HttpEntityWrapper {
	private final HttpUtil.onOutputStreamListener listener;
	private final String url;

	public HttpEntityWithProgress(HttpEntity entity, HttpUtil.onOutputStreamListener listener,
			String url) {
		super(entity);
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// HttpEntity reports a negative length when it is unknown, so listeners must guard against
		// total being -1.
		final long total = getContentLength();
		wrappedEntity.writeTo(new FilterOutputStream(out) {
			private long written = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (listener.onCancel(url)) {
					// Bytes already sent are not taken back; the exception ends the write.
					throw new IOException("上传已取消");
				}
				// Writes directly to the wrapped stream, so each byte is counted once.
				out.write(b, off, len);
				written += len;
				listener.onStream(url, written, total);
			}

			@Override
			public void write(int b) throws IOException {
				// Single bytes go through the chunk path, so they are counted and can also be
				// cancelled.
				write(new byte[] { (byte) b }, 0, 1);
			}
		});
	}
}
