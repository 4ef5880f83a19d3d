/*
 * Drains an InputStream into a byte array, reading 4096-byte chunks until read() reports the end.
 */
package com.fenbetor.ylzpayment.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {
	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] InputStreamTOByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// read() returns -1 only at the end; otherwise it returns how many bytes it filled,
			// and only that many are copied.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closing in finally releases the stream even when a read fails; the IOException still
			// reaches the caller.
			in.close();
		}
		return out.toByteArray();
	}
}
