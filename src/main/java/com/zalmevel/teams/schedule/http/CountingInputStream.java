/*
 * Wraps an input stream and reports the running total of bytes read or skipped to a
 * ProgressListener. The report happens after each call that moves the stream forward.
 */
package com.zalmevel.teams.schedule.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream which calls a listener to report progress
 */
public class CountingInputStream extends FilterInputStream {

	private final ProgressListener listener;
	private long transferred;

	public CountingInputStream(final InputStream in,
			ProgressListener listener) {
		super(in);
		this.listener = listener;
		this.transferred = 0;
	}

	@Override
	public int read() throws IOException {
		// A single-byte read counts as one byte, except at end of stream, where -1 is passed so
		// readCount ignores it.
		int currentByte = in.read();
		readCount(currentByte == -1 ? -1 : 1);
		return currentByte;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int count = in.read(buffer);
		readCount(count);
		return count;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = in.read(buffer, offset, length);
		readCount(count);
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipped bytes count as transferred, so progress also advances when data is skipped
		// rather than read.
		long skip = in.skip(n);
		readCount(skip);
		return skip;
	}

	/**
	 * Only positive counts add to the total, so end of stream (-1) and zero-length reads or skips
	 * change nothing and fire no callback. The listener gets the cumulative total: reads of 100
	 * and then 50 bytes report 100 and then 150.
	 */
	private void readCount(long count) {
		if (count > 0) {
			this.transferred += count;
			listener.transferred(this.transferred);
		}
	}
}
