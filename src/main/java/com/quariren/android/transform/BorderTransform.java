/*
 * Crops an image to a rectangle or circle through ShapeTransform and then strokes a solid border
 * along that outline. The colour comes from a colour resource when colorRes is nonzero, otherwise
 * from parsing colorName. The shape flag chooses the outline in both drawShape and drawBorder, so
 * the two must stay in step, and the cache key includes every constructor argument.
 */
package com.quariren.android.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.utils.ColorUtils;

public class BorderTransform extends ShapeTransform {

    private String colorName;
    private int borderWidth;
    private int colorRes = 0;

    // 1 draws a circle, any other value a rectangle
    private int shape;

    public BorderTransform(String colorName, int borderWidth, int colorRes, int shape) {
        this.colorName = colorName;
        this.borderWidth = borderWidth;
        this.colorRes = colorRes;

        this.shape = shape;
    }


    @Override
    public void drawShape(Canvas canvas, Paint paint) {
        // The rectangle branch paints the whole canvas, so only the circle case masks any pixels.
        if (shape != 1) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        } else {
            // The circle sits at the top-left rather than the centre: on a 200x100 canvas r is 50
            // and the centre is (50,50).
            float r = (float)Math.min(canvas.getWidth(), canvas.getHeight()) / 2.0f;
            canvas.drawCircle(r, r, r, paint);
        }
    }


    public Shader createGradient(int w, int h) {
        int color = 0;
        if (colorRes != 0) {
            color = ContextCompat.getColor(QuarirenSocialAppDelegate.getContext(), colorRes);
        } else {
            color = ColorUtils.parseColor(colorName);
        }

        // Start and end colours are the same, so the shader paints one uniform colour from top to
        // bottom.
        Shader shader =  new LinearGradient(0, 0, 0, h, color, color, Shader.TileMode.CLAMP);

        return shader;
    }

    public Bitmap drawBorder(Bitmap source) {

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setShader(createGradient(source.getWidth(), source.getHeight()));
        borderPaint.setStrokeWidth(borderWidth);


        // The border is drawn on a mutable ARGB_8888 copy, not on the input bitmap.
        Bitmap mutableBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        if (shape != 1) {
            // Strokes are centred on the path, so insetting by half the width keeps the whole
            // border inside: width 4 on 100x80 draws from (2,2) to (98,78).
            canvas.drawRect(borderWidth * 0.5f, borderWidth * 0.5f, source.getWidth() - borderWidth * 0.5f, source.getHeight() - borderWidth * 0.5f, borderPaint);
        } else {
            // The circle matches drawShape: top-left, radius from the shorter side. With side 100 and border 4 the radius is 48.
            float r = (float)Math.min(source.getWidth(), source.getHeight()) / 2.0f;
            canvas.drawCircle(r, r, r - borderWidth * 0.5f, borderPaint);
        }

        return mutableBitmap;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = super.transform(source);
        bitmap = drawBorder(bitmap);
        return bitmap;
    }

    @Override
    public String getKeyName() {
        // Each setting appears in the key, e.g. border_red_4_0_1, so transforms that differ in any
        // argument are cached separately.
        return "border_" + colorName + "_" + borderWidth + "_" + colorRes + "_" + shape;
    }

}
