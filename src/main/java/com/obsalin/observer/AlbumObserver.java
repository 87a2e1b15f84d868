/*
 * A content observer that, on each change it is notified of, optionally counts the rows in the
 * external image store and then posts a message to the handler given at construction. The same
 * handler is passed to the base class, so onChange runs on that handler's thread, and the message
 * it sends lands there too.
 */
package com.obsalin.observer;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 相机中图片被更新，监听该变化的观察器
 */
public class AlbumObserver extends ContentObserver {
	/**
	 * Null when built with the one-argument constructor, which skips the query in onChange.
	 */
	Activity _activity;
	Handler _handler;
	public AlbumObserver(Handler handler) {
		super(handler);
		this._handler = handler;
	}
	public AlbumObserver(Activity activity, Handler handler) {
		super(handler);
		this._activity = activity;
		this._handler = handler;
	}

	@Override
	public boolean deliverSelfNotifications() {
		// Defers to the base class, so the observer gets no different self-notification behaviour.
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Log.v("AlbumObserver", "" + selfChange);
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Only the two-argument constructor gives an activity to query with; built with the handler
		// alone, the observer just sends the message below.
		Cursor cursor = this._activity == null ? null : this._activity
				.getContentResolver()
				.query(uri, null, null, null,
						"_data desc");
		if (cursor != null) {
			Log.v("getCount", "The number of data is:" + cursor.getCount());
			// The cursor is used only for its count and is closed right after, before the message
			// is sent.
			cursor.close();
		}
		// The message has the default what of 0 and a fixed obj string, so a receiver learns only
		// that something changed, not what changed.
		Message msg = new Message();
		msg.obj = "dfsafsd";
		this._handler.sendMessage(msg);
	}

}
