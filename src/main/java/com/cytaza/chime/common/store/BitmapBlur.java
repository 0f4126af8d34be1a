/*
 * Blurs a bitmap with RenderScript's blur intrinsic and returns a new mutable ARGB_8888 copy,
 * leaving the source as it was. A RenderScript context and its allocations are created and
 * destroyed on each call.
 */
package com.cytaza.chime.common.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.google.common.base.Preconditions;

public class BitmapBlur {
	public static Bitmap blurBitmap (Context context, Bitmap sourceBitmap, int radius){
		// Accepts 1 through 25 inclusive; any other radius throws IllegalArgumentException.
		Preconditions.checkArgument(radius >= 1 && radius <= 25, "radius must be between 0 and 25");
		// ARGB_8888 matches the U8_4 element the intrinsic is built with, and the copy is mutable
		// so the result can be written into it.
		Bitmap inputBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

		RenderScript renderScript = RenderScript.create(context);
		Allocation tmpIn = Allocation.createFromBitmap(renderScript, inputBitmap);
		Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		theIntrinsic.setRadius(radius);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		// Writes the blurred pixels back into the copy, which is why that copy is returned.
		tmpOut.copyTo(inputBitmap);
		theIntrinsic.destroy();
		tmpIn.destroy();
		tmpOut.destroy();
		renderScript.destroy();

		return inputBitmap;
	}
}
