/*
 * Bitmap helpers that shrink images in one of two ways. One lowers JPEG quality until the encoded
 * size fits a limit; the other decodes with a power-of-two sample size fitted to a requested width
 * and height. The sample-size methods decode twice: once with inJustDecodeBounds to read the
 * dimensions, then again with the computed inSampleSize. readStream collects a stream into a byte
 * array so the same data can be decoded both times.
 */
package link.enjoy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具类
 *
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Halves width and height together and doubles the sample size while both halves still reach
     * the request. Example: a 1000 by 800 image for 200 by 200 gives 500 by 400 (size 2), then 250
     * by 200 (size 4); 125 is below 200, so 4 is returned and the decode is 250 by 200.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // When neither dimension is requested (both below 1, as for an unmeasured view) a fixed
        // size of 2 is used.
        if (reqWidth < 1 && reqHeight < 1) {
            return 2;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        while ((width >>= 1) >= reqWidth && (height >>= 1) >= reqHeight) {
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }

    /**
     * 质量压缩
     *
     * @param source  位图
     * @param maxSize 压缩后最大大小
     * @return 质量压缩后的图片
     */
    public static Bitmap compressByQuality(final Bitmap source, final long maxSize)
    {
        return compressByQuality(source, maxSize, false);
    }

    /**
     * 质量压缩
     *
     * @param source  位图
     * @param maxSize 压缩后最大大小
     * @param recycle 是否回收
     * @return 质量压缩后的图片
     */
    public static Bitmap compressByQuality(final Bitmap source, final long maxSize, final boolean recycle)
    {
        if (isEmptyBitmap(source) || maxSize <= 0)
        {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // quality tracks the last value used; the loop lowers it in steps of 5, so 95, 90 and so
        // on down to 0 are tried.
        int quality = 100;
        while (baos.toByteArray().length > maxSize && quality >= 0)
        {
            baos.reset();
            quality -= 5;
            if (quality < 0)
            {
                break;
            }
            source.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Reaching this means even quality 0 was above maxSize, and null is returned without
        // recycling the source.
        if (quality < 0)
        {
            return null;
        }
        byte[] bytes = baos.toByteArray();
        if (recycle && !source.isRecycled())
        {
            source.recycle();
        }
        // The result is decoded from the compressed JPEG, so it keeps the source's dimensions with
        // the quality loss applied.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 大小压缩
     *
     * @param source    位图
     * @param newWidth  新宽度
     * @param newHeight 新高度
     * @return 大小压缩后的图片
     */
    public static Bitmap compressBySampleSize(final Bitmap source, final int newWidth,
                                              final int newHeight)
    {
        return compressBySampleSize(source, newWidth, newHeight, false);
    }

    /**
     * 大小压缩
     *
     * @param source    位图
     * @param newWidth  新宽度
     * @param newHeight 新高度
     * @param recycle   是否回收
     * @return 大小压缩后的图片
     */
    public static Bitmap compressBySampleSize(final Bitmap source, final int newWidth,
                                              final int newHeight, final boolean recycle)
    {
        if (isEmptyBitmap(source))
        {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 100 only to give BitmapFactory bytes to sample
        // from.
        source.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
        options.inJustDecodeBounds = false;
        // The source is recycled only after its bytes were taken, so the decode below no longer
        // needs it.
        if (recycle && !source.isRecycled())
        {
            source.recycle();
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }


    public static Bitmap compressBySampleSize(InputStream inputStream, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            byte[] data = readStream(inputStream);
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, halving memory for
            // the decoded image.
            Bitmap.Config config = Bitmap.Config.RGB_565;
            options.inPreferredConfig = config;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static boolean isEmptyBitmap(final Bitmap src)
    {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * Closes both streams before returning, so callers must not use the input stream afterwards.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }
}
