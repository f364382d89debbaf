/*
 * Sends a multipart HTTP body while reporting progress. writeTo wraps the target stream in a
 * counter that passes the running byte total to the ProgressListener after every write. The
 * listener may be null, in which case bytes are counted but not reported.
 */
package com.velvatra.honey.common;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的 MultipartEntity：写出请求体时把已写出的字节数报给 ProgressListener。
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter per call, so each writeTo starts counting at zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	/**
	 * 上传进度回调，num 为到目前为止写出的字节数
	 */
	public static interface ProgressListener {
		void transferred(long num);
	}

	/**
	 * 数着写出的字节，每写一次报一次总数；没有监听者时只转写
	 */
	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// The total is cumulative: writes of 4096 and then 1000 bytes report 4096 and then
			// 5096.
			this.transferred += len;
			if (this.listener != null) {
				this.listener.transferred(this.transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			// Single bytes add one each and report too, so a caller may see one report per byte.
			out.write(b);
			this.transferred++;
			if (this.listener != null) {
				this.listener.transferred(this.transferred);
			}
		}
	}
}
