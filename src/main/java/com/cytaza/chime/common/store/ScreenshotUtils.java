package com.cytaza.chime.common.store;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotUtils {
	/**
	 * Draws the activity's window (its decor view) into a new ARGB_8888 bitmap. The caller owns the
	 * bitmap and should recycle it when done.
	 */
	public static Bitmap capture(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
