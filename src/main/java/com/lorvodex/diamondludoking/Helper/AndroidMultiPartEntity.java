/*
 * Extends the Apache HttpMime multipart entity so that a listener learns how many bytes have gone
 * out while the body is written. writeTo wraps the target stream in CountingOutputStream, which
 * passes every write through and then reports the running total.
 */
package com.lorvodex.diamondludoking.Helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity
extends MultipartEntity {

	private final ProgressListener listener;

	public AndroidMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public AndroidMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset,
	    final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream)
	    throws IOException {
		// A new counter is made on each writeTo call, so totals restart at zero if the entity is
		// written again. A null listener fails on the first write.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static class CountingOutputStream
	extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			transferred = 0;
		}

		@Override
		public void write(final byte[] b, final int off, final int len)
		    throws IOException {
			// Writes the whole block to the wrapped stream at once. FilterOutputStream's own
			// version would loop through write(int) and report each byte separately.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(final int b)
		    throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}

	}

	public interface ProgressListener {

		void transferred(long num);
	}
}
