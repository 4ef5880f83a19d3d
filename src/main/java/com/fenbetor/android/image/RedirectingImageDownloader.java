/*
 * Image downloader for Universal Image Loader that follows HTTP 3xx redirects itself before
 * reading the image body. Each redirect opens a fresh connection to the Location header, and the
 * final response is checked with the base class's shouldBeProcessed before its stream is wrapped
 * in a 32 KB buffer that reports the content length.
 */
package com.fenbetor.android.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class RedirectingImageDownloader extends BaseImageDownloader {

	public RedirectingImageDownloader(Context context, int connectTimeout,
			int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}
	
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		HttpURLConnection conn = createConnection(imageUri, extra);

		
		int redirectCount = 0;
		InputStream imageStream;
		try {
			// After five hops the loop stops and the last response is read as it is.
			while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
				String redirectUrl = conn.getHeaderField("Location");
				conn.disconnect();
				conn = createConnection(redirectUrl, extra);
				redirectCount++;
			}

			imageStream = conn.getInputStream();
		} catch (IOException e) {
			// connection failures are passed on to the caller
			throw e;
		}

			
			if (!shouldBeProcessed(conn)) {
				IoUtils.closeSilently(imageStream);
				throw new IOException("Image request failed with response code "
						+ conn.getResponseCode());
			}

			return new ContentLengthInputStream(new BufferedInputStream(imageStream,
					32 * 1024), conn.getContentLength());

	}

}
