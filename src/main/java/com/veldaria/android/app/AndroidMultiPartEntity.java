/*
 * Wraps a multipart HTTP entity so that writing it out reports how many bytes have gone so far.
 * writeTo puts a CountingOutputStream around the target stream. That stream forwards each write to
 * the real stream and then hands the running byte total to the ProgressListener given at
 * construction. The listener gets cumulative totals, not per-write amounts.
 */
package com.veldaria.android.app;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public AndroidMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public AndroidMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counting stream is made on each call, so the count starts from zero every time the
		// entity is written.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		/**
		 * num is the total number of bytes written through this stream so far, for example 4096
		 * after two 2048-byte writes.
		 */
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Overriding the ranged write lets whole buffers go to the wrapped stream in one call.
		 * FilterOutputStream's default would split each buffer into single-byte writes.
		 */
		public void write(final byte[] b, final int off, final int len) throws IOException {
			out.write(b, off, len);
			// The count and the callback come after the underlying write returns, so bytes from a
			// write that throws are never reported. The listener must be non-null because it is
			// called on every write.
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		public void write(final int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
