/*
 * Helpers for copying streams and sizing bitmaps. scaleBitmap resizes to a target width and/or
 * height, and when one side is 0 it derives that side from the image's aspect ratio.
 * decodeSuitableBitmap reads only the image bounds first, asks getInSampleSize for a downsampling
 * factor, decodes at that reduced size, then scales to the exact target.
 */
package com.belrovia.lazylist;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {  
    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception from reading or writing is
     * caught and the method returns normally. Neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)  
    {  
        try  
        {  
            byte[] bytes = new byte[1024];  
            while (true)  
            {  
                int count = is.read(bytes, 0, 1024);  
                if (count == -1)  
                    return;  
                os.write(bytes, 0, count);  
            }  
        }  
        catch (Exception ex)  
        {  
        }  
    }  
  
    public static Bitmap scaleBitmap(Bitmap bitmap, int dw, int dh)  
    {  
        // 为了照顾部分图片 宽w或者高h，只需要设置其中一个从而保证图片不变形  
        if (dw > 0 && dh > 0)  
        {  
            return Bitmap.createScaledBitmap(bitmap, dw, dh, true);  
        }  
        else if
        
         (dw > 0 && dh == 0)  
        {  
            // Integer arithmetic keeps the aspect ratio. For example, a 400x300 bitmap with dw=200
            // gives 300*200/400 = 150, so the result is 200x150.
            int imgheight = bitmap.getHeight() * dw / bitmap.getWidth();  
            return Bitmap.createScaledBitmap(bitmap, dw, imgheight, true);  
        }  
        else if (dw == 0 && dh > 0)  
        {  
            // Keeps the aspect ratio from the height alone, as the width case above does.
            int imgwidth = bitmap.getWidth() * dh / bitmap.getHeight();  
            return Bitmap.createScaledBitmap(bitmap, imgwidth, dh, true);  
        }  
        // Reached when neither branch matched. It returns a new blank ARGB_4444 bitmap of dw x dh,
        // not the source image.
        return Bitmap.createBitmap(dw, dh,  
                Bitmap.Config.ARGB_4444);  
    }  
  
    public static Bitmap decodeSuitableBitmap(byte[] data, int dw, int dh)  
    {  
        Options opts = new Options();  
        opts.inSampleSize = 1;  
        // The first pass decodes no pixels; it only fills outWidth and outHeight, which
        // getInSampleSize reads.
        opts.inJustDecodeBounds = true;  
        opts.inPreferredConfig = Config.RGB_565;  
        opts.inPurgeable = true;  
        opts.inInputShareable = true;  
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);  
        opts.inSampleSize = getInSampleSize(opts, dw, dh);  
        opts.inJustDecodeBounds = false;  
        Bitmap bmp = BitmapFactory  
                .decodeByteArray(data, 0, data.length, opts);  
        // Both sides are forced to dw x dh, so the aspect ratio is not kept here.
        return Bitmap.createScaledBitmap(bmp, dw, dh, true);  
    }  
  
    /**
     * Returns 1 when the image already fits. Otherwise it returns the smaller of the rounded
     * height and width ratios. For a 1000x500 image and a 300x300 target, heightRate = round(1.67)
     * = 2 and widthRate = round(3.33) = 3, so the result is 2.
     */
    public static int getInSampleSize(Options opts, int dw, int dh)  
    {  
        int inSampleSize = 1;  
        int actualHeight = opts.outHeight;  
        int actualWidth = opts.outWidth;  
        if (actualHeight > dh || actualWidth > dw)  
        {  
            int heightRate = Math.round((float) actualHeight  
                    / (float) dh);  
            int widthRate = Math.round((float) actualWidth / (float) dw);  
            if (heightRate < widthRate)  
            {  
                inSampleSize = heightRate;  
            }  
            else  
            {  
                inSampleSize = widthRate;  
            }  
        }  
        return inSampleSize;  
    }  

}
