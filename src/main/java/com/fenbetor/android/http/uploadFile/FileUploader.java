/*
 * Sends form text fields and files to a URL as one multipart POST, on a new thread for each call,
 * and hands the reply body or the exception to a listener on the main thread. The shared instance
 * holds only the main-thread Handler, so calls keep no state between them and may overlap, each
 * with its own HTTP client.
 */
package com.fenbetor.android.http.uploadFile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenbetor.android.utils.MimeTypeUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.util.Map;

/**
 * Posts form fields and files as multipart on a worker thread and reports on the main thread.
 */
public class FileUploader {
	private static FileUploader instance;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whatever thread started
	 * the upload.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface UploadListener {
		void onSuccess(String response);

		void onFailure(Exception error);
	}

	public static synchronized FileUploader getInstance(Context context) {
		if (instance == null) {
			instance = new FileUploader();
		}
		return instance;
	}

	public void upload(final String url, final Map<String, String> params, final FormFile[] files,
			final UploadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					if (params != null) {
						for (Map.Entry<String, String> entry : params.entrySet()) {
							// Each field is sent as UTF-8 plain text, so non-ASCII values keep
							// their characters.
							builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", "UTF-8"));
						}
					}
					if (files != null) {
						for (FormFile file : files) {
							// The part's type comes from the file's extension, and the file's name
							// is sent with it; a file named photo.jpg goes out as image/jpeg under
							// that name.
							builder.addBinaryBody(file.getParameterName(), file.getFile(),
									ContentType.create(MimeTypeUtil.getMimeType(file.getFile().getName())), file.getFile().getName());
						}
					}
					HttpPost post = new HttpPost(url);
					post.setEntity(builder.build());
					CloseableHttpClient client = HttpClients.createDefault();
					try {
						HttpResponse response = client.execute(post);
						// The body is read whatever the HTTP status is; only an exception thrown
						// while building, sending or reading reaches onFailure.
						final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess(body);
							}
						});
					} finally {
						// Closed in finally, so the client's connections are released even when
						// execute or reading the body throws.
						client.close();
					}
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(e);
						}
					});
				}
			}
		}).start();
	}
}
