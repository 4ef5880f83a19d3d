package com.velbera.yfhyd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;

import com.velbera.yfhyd.R;
import com.velbera.yfhyd.task.WeakAsyncTask;
import com.velbera.yfhyd.utils.BitmapUtil;
import com.velbera.yfhyd.utils.StatusBarManager;
import com.velbera.yfhyd.widget.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImgPreviewActivity extends Activity{

    /**
     * Shared target of both tasks' showBitmap; it is assigned before execute is called, so a
     * started task always finds it set.
     */
    private TouchImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new StatusBarManager().compat(this, getResources().getColor(R.color.default_yf_status_bar_color));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yf_image_preview);
        try {
        	String path = getIntent().getStringExtra("path").toString().replace("file://", "");
        	WeakAsyncTask<Object, Void, Bitmap, ImgPreviewActivity> imageTask;
        	imageView = (TouchImageView) findViewById(R.id.img_show);
        	File file = new File(path);
			// A path that is not an existing file, including a local path whose file is gone, goes
			// to the HTTP task. There URL parsing fails for lack of a protocol, and the view stays
			// empty.
			if(file.exists()){
				imageTask = new BitmapTask(this);			
			}else{
				imageTask = new ImageHttpTask(this);
			}
			imageTask.execute(path);
		} catch (Exception e) {
			this.finish();
			e.printStackTrace();
		}
    }
    
    public static void showImagePreview(Context context, String path) {
        Intent intent = new Intent(context, ImgPreviewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);

    }
    
    private static class BitmapTask extends WeakAsyncTask<Object, Void, Bitmap, ImgPreviewActivity> {

		public BitmapTask(ImgPreviewActivity target) {
			super(target);
		}

		@Override
		protected Bitmap doInBackground(ImgPreviewActivity target, Object[] params) {
			return loadBitmap(target, params);
		}

		@Override
		protected void onPostExecute(ImgPreviewActivity target, Bitmap bitmap) {
			showBitmap(target, bitmap);
		}

		/**
		 * params[0] is the stripped path given to execute in onCreate.
		 */
		protected Bitmap loadBitmap(ImgPreviewActivity activity, Object[] params) {
			return BitmapUtil.getImage(params[0].toString());
		}

		/**
		 * A null result leaves the view as it was and raises no error.
		 */
		protected void showBitmap(ImgPreviewActivity activity, Bitmap bitmap) {
			if (bitmap != null) {
				activity.imageView.setImageBitmap(bitmap);
            }
		}
	}
    
    private static class ImageHttpTask extends WeakAsyncTask<Object, Void, Bitmap, ImgPreviewActivity> {

		public ImageHttpTask(ImgPreviewActivity target) {
			super(target);
		}

		@Override
		protected Bitmap doInBackground(ImgPreviewActivity target, Object[] params) {
			return fetchBitmap(target, params);
		}

		@Override
		protected void onPostExecute(ImgPreviewActivity target, Bitmap bitmap) {
			showBitmap(target, bitmap);
		}
		/**
		 * Returns null on a malformed URL, an I/O error or a non-200 status; exceptions are only
		 * logged. The input stream is closed in the inner finally even if decoding throws, and the
		 * connection is disconnected in the outer finally.
		 */
		protected Bitmap fetchBitmap(ImgPreviewActivity context, Object[] params) {
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0].toString());
				conn = (HttpURLConnection) url.openConnection();
	            conn.setConnectTimeout(5 * 1000);   
	            conn.setRequestMethod("GET");   
	            // Any other status, such as 404, skips decoding, so the method returns null.
	            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){ 
			    	InputStream inputStream = conn.getInputStream();   
				   	try {
				   		bitmap = BitmapFactory.decodeStream(inputStream);
				   	} finally {
				   		inputStream.close();
				   	}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}        
		    return bitmap;
		}
		protected void showBitmap(ImgPreviewActivity activity, Bitmap bitmap) {
			if (bitmap != null) {
				activity.imageView.setImageBitmap(bitmap);
			}
		}
	}
    /**
     * Returning true consumes the event; the first touch that reaches the activity ends it.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
