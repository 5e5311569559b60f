/*
 * Offers two ways to adjust contrast, each drawing into a new bitmap of the source's size and
 * config and leaving the source unchanged. changeBitmapContrastBrightness runs a ColorMatrix
 * filter during one canvas draw; adjustedContrast stretches each channel around mid-gray pixel by
 * pixel and clamps the results.
 */
package com.veldaria.android.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImgProcessing {
    public static Bitmap changeBitmapContrastBrightness(Bitmap bitmap, float contrast, float brightness)
    {
        // Each color channel becomes contrast × value + brightness, with brightness in 0–255
        // units; alpha stays as is and the filter clamps to 0–255. Example: contrast 1.2 and
        // brightness −10 turn red 100 into 110.
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return ret;
    }

    public static Bitmap adjustedContrast(Bitmap src, double value)
    {
        // image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create output bitmap
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        // color information
        int A;
        // get contrast value
        double contrast = Math.pow((100 + value) / 100, 2);

        int G1, B1, R1;
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmOut);

        // draw src into
        canvas.drawBitmap(src, 0, 0, new Paint(Color.BLACK));
        // scan through all pixels
        for(int x = 0; x < width; ++x) {
            for(int y = 0; y < height; ++y) {
                // get pixel color
                int pixel =  src.getPixel( x, y);
                A = Color.alpha(pixel);


                // apply filter contrast for every channel R, G, B
                // R

                R1 = (int) (255.0 * ((Color.red(pixel) / 255.0 - 0.5) *   contrast + 0.5));
                if(R1<0) { R1 =0; }
                else if(R1>255) { R1 =255; }

                // G
                G1 = (int)(255.0 * ((Color.green(pixel) / 255.0 - 0.5) *   contrast + 0.5));
                if(G1<0) { G1 =0; }
                else if(G1>255) { G1 =255; }

                // B
                B1 = (int)(255.0 * ((Color.blue(pixel) / 255.0 - 0.5) *   contrast + 0.5));
                if(B1<0) { B1 =0; }
                else if(B1>255) { B1 =255; }

                bmOut.setPixel(x,y,Color.argb(A,  R1,G1, B1));
            }
        }
        
        // return final image
        return bmOut;
    }
}
