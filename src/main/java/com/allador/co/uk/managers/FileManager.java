/*
 * Decodes a saved image file off the main thread and hands the Bitmap back through a Handler. Each
 * getBanner call starts its own thread, which builds the path under external storage, decodes the
 * file and posts a BITMAP_LOADED message. The Handler made in the constructor then calls the
 * listener set through setOnActionDoneListener. The listener may be set after getBanner is called,
 * since it is read only when the message is handled.
 */
package com.allador.co.uk.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.allador.co.uk.interfaces.OnActionDoneListener;

import java.io.File;

/**
 * Reads the banners that APIClient.downloadBanners saved under external storage. Decoding runs on
 * a worker thread, and the Bitmap reaches the listener on the thread that built this object.
 */
public class FileManager {

	private final String TAG = "FileManager";

	private OnActionDoneListener actionDoneListener;
	private Handler handler;

	public FileManager() {
		// The no-argument Handler binds to the Looper of the constructing thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message that arrives while no listener is set is dropped, not kept for later.
				if (msg.what == OnActionDoneListener.BITMAP_LOADED && actionDoneListener != null) {
					actionDoneListener.onAction(msg.obj);
				}
			}
		};
	}

	public void setOnActionDoneListener(OnActionDoneListener listener) {
		actionDoneListener = listener;
	}

	/**
	 * Loads a saved banner by its file name. A missing or unreadable file hands nothing on, so the
	 * layout's own banner stays.
	 */
	public void getBanner(final String fileName) {
		Thread tBanner = new Thread(new Runnable() {
			@Override
			public void run() {
				File image = new File(Environment.getExternalStorageDirectory() + "/data/domainshop/", fileName);
				if (image.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(image.getAbsolutePath());
					if (bm != null) {
						Message msg = new Message();
						msg.what = OnActionDoneListener.BITMAP_LOADED;
						msg.obj = bm;
						handler.sendMessage(msg);
					}
				}
			}
		});
		tBanner.start();
	}
}
