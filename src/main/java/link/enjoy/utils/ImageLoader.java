/*
 * Loads an image URL into an ImageView off the main thread with an AsyncTask. The background step
 * looks the URL up in the disk cache, and otherwise downloads the bytes, stores them in the cache
 * and decodes them. Both paths decode with a sample size chosen from the view's measured size.
 * onPostExecute sets the bitmap on the main thread and leaves the view unchanged when the result
 * is null.
 */
package link.enjoy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import link.enjoy.utils.cache.Cache;

public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private void downloadImage(Context context, String url, ImageView imageView) {
        DownloadImageTask task = new DownloadImageTask(context, imageView);
        task.execute(url);
    }

    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        Context context;
        ImageView imageView;

        public DownloadImageTask(Context context, ImageView imageView) {
            this.context = context;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            URL url;
            HttpURLConnection connection = null;
            String imgUrl = strings[0];
            ByteArrayOutputStream baos = null;
            InputStream in = null;
            InputStream cached = Cache.getInstance().with(this.context).getBitmap(imgUrl);
            if (cached != null) {//读取硬盘数据
                // Measured sizes are read on the background thread; for a view not yet laid out
                // they are 0, and the decode then halves the image (sample size 2).
                return ImageUtil.compressBySampleSize(cached, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            } else {//从网络获取图片数据
                try {
                    url = new URL(imgUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    in = connection.getInputStream();
                    // The body is collected into memory so the same bytes can be written to the
                    // cache and then decoded, since the network stream can be read only once.
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > -1) {
                        baos.write(buffer, 0, len);
                    }
                    baos.flush();
                    Cache.getInstance().with(this.context).saveBitmap(imgUrl, new ByteArrayInputStream(baos.toByteArray()));
                    return ImageUtil.compressBySampleSize(new ByteArrayInputStream(baos.toByteArray()), imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }


    }

    /**
     * Each call makes a new loader and task; calls for the same view are not cancelled or ordered,
     * so the last task to finish sets the image.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        new ImageLoader().downloadImage(context, url, imageView);
    }

}
