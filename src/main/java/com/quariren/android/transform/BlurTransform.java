/*
 * Picasso transformation that blurs an image with RenderScript's intrinsic Gaussian blur at a
 * radius fixed when it is built. The RenderScript context is created once in the constructor; if
 * that fails it stays null and transform hands back the source unchanged. Otherwise the source
 * pixels go into an input allocation, are blurred into a second allocation of the same type and
 * are copied into the output bitmap.
 */
package com.quariren.android.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;
import com.quariren.android.utils.Logger2;

public class BlurTransform implements Transformation {

    private int radius = 10;

    RenderScript renderScript;

    public BlurTransform(Context context, int radius) {
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; any other value makes setRadius
        // throw, which transform catches and logs, returning the output bitmap unblurred.
        this.radius = radius;

        try {
            renderScript = RenderScript.create(context);
        } catch (Exception e) {

        }
    }

    @Override
    public Bitmap transform(Bitmap source) {

        if (renderScript == null) {
            return source;
        }

        // Bitmap.createBitmap(source) may return the source itself or a copy; the result is the
        // copy target, and on failure it keeps the source's pixels.
        final Bitmap blurredBitmap = Bitmap.createBitmap(source);

        try {
            Allocation input = Allocation.createFromBitmap(renderScript, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(radius);

            // Start the ScriptIntrinsicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

        } catch (RSRuntimeException e) {
            Logger2.log("BlurTransform", "RSRuntimeException: " + e.getMessage());
        } catch (Exception e) {
            Logger2.log("BlurTransform", "Exception: " + e.getMessage());
        }


        // Picasso expects the input recycled whenever a different bitmap is returned; when
        // createBitmap handed back the source, that object is the result and must stay alive.
        if (blurredBitmap != source) {
            source.recycle();
        }
        return blurredBitmap;
    }

    @Override
    public String key() {
        return "blur";
    }
}
