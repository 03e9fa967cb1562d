/*
 * HTTP helpers for a form-encoded POST that returns the UTF-8 response body, and for a resumable
 * file download. download calls downloadFile with a saved ETag, and calls it again without one
 * when a resume finds a different ETag. downloadFile writes into a ".dsdl" temporary file, follows
 * redirects by calling itself, and reports progress, ETag and errors through DownloadListener. It
 * checks isCancelled between steps and stops quietly when it is set. The file is renamed to its
 * final name only once the whole body has been read.
 */
package com.fendedex.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HttpDownloader {


    private static final Logger log = LoggerFactory.getLogger(HttpDownloader.class);

    /**
     * Collects the whole stream before decoding it in one step, so a multi-byte character split
     * across two 8 KB chunks still decodes correctly.
     */
    private static String readString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        byte[] b=new byte[8*1024];
        for(int read = 0;(read=is.read(b))!=-1;){
            bais.write(b,0,read);
        }
        return new String(bais.toByteArray(),charset);
    }

    /**
     * Returns the body only for HTTP 200; other status codes and any exception give null, and the
     * exception is printed. When params is null or empty, no body is sent.
     */
    public static String post(String url, List<Map.Entry<String, String>> params) {
        URL u = null;
        HttpURLConnection con = null;
        //定义输入输出流
        OutputStream os = null;
        InputStream is = null;
        try {
            log.debug(url);
            byte[] b=null;


            if(params!=null && params.size()>0){
                //拼接请求参数
                StringBuffer buffer = new StringBuffer();
                for(Map.Entry<String, String> param:params){
                    if(buffer.length()>0){
                        buffer.append("&");
                    }
                    buffer.append(param.getKey()).append("=");
                    // Only values are URL-encoded; keys are appended as given, so a key holding
                    // '&' or '=' would change the pairs.
                    buffer.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                // After URL-encoding the values are ASCII; keys go through the platform default
                // charset.
                b=buffer.toString().getBytes();

            }
            log.info("url:{} {}",url,b!=null?new String(b):"null");
            u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            con.setConnectTimeout(10 * 1000);
            con.setRequestMethod("POST");
            // Output is enabled only when there is a body, so getOutputStream is requested only in
            // that case.
            con.setDoOutput(b != null);
            //设置读取超时
            con.setReadTimeout(20 * 1000);
            os = b!=null?con.getOutputStream():null;
            if(os!=null){
                //发送请求参数
                os.write(b);
            }
            // getResponseCode sends the request, so the body must already be written by this
            // point.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //读取返回内容
                is = con.getInputStream();
                String result =readString(is,"UTF-8");
                log.debug(result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A return inside finally replaces any value returned by the try block, so a failing
            // close turns a successful read into null.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * A false result means the partial file's ETag no longer matches the server's. The second call
     * passes null, which deletes the temporary file and downloads from byte zero. The result of
     * that second call is ignored.
     */
    protected static void download(String url, String filePath, String fileName, String etag,DownloadListener listener) {
        if(!downloadFile(url,filePath,fileName,etag,listener)){
            log.warn("etag fail delete etag:{}",etag);
            downloadFile(url,filePath,fileName,null,listener);
        }
    }

    /**
     * Returns false when a resumed download finds a different ETag, either directly or through a
     * redirect; every other outcome, including errors passed to onError, returns true so the
     * caller does not retry. The finally block closes the stream, connection and file on every
     * exit, including the early returns.
     */
    private static boolean downloadFile(String url,String filePath, String fileName, String etag, DownloadListener listener) {
        log.info("file size start load");
        //获取文件保存路径
        File dir = new File(filePath);
        //如果文件保存路径不存在则递归创建
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The path exists but is a file, so nothing can be saved there.
        if (!dir.isDirectory()) {
            listener.onError(new RuntimeException("file exist"));
            return true;
        }

        File outfile = new File(filePath, fileName+".dsdl");
        log.info("file size download file to:{}",outfile);
        RandomAccessFile output = null;
        HttpURLConnection con = null;
        InputStream is = null;
        try {

            log.debug(url);
            //没有ETag时删除已有的临时文件
            if(outfile.exists() && etag==null ){
                outfile.delete();
            }

            if (!outfile.exists()) {
                //创建本地文件
                outfile.createNewFile();
            }
            output = new RandomAccessFile(outfile, "rw");

            URL u = new URL(url);


            //获取当前本地文件大小
            long size = output.length();
            // Progress goes out with a phase of 1 before connecting, 2 for each chunk, and 3 at
            // the end; the last flag becomes true only after the rename.
            if (listener != null) {
                if (!listener.isCancelled()) {
                    listener.onProgress(0, 0, 1, false);
                } else {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            log.warn("Exception", e);
                        }
                    }
                    return true;
                }
            }
            //获取下载文件的连接对象
            con = (HttpURLConnection) u.openConnection();

            //获取下载连接对象，并设置连接超时
            con.setConnectTimeout(10 * 1000);

            //设置读取超时
            con.setReadTimeout(20 * 1000);

            if (listener.isCancelled()) {
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {
                        log.warn("Exception", e);
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        log.warn("Exception", e);
                    }
                }
                return true;
            }
            //判断本地文件长度是否大于0，如果大于0则代表有下载痕迹，需要告诉服务器从指定位置开始下载
            if (size > 0) {
                //首先将读写指针移动到文件末尾
                long len = output.length();
                output.seek(len);
                //如果本地文件已经有下载痕迹，则需要询问服务器 是否允许我续传文件，并且往哪里续传
                con.setRequestProperty("RANGE", "bytes=" + size + "-");
                log.info("file size restart with size:{}",size);
            }

            //获取服务器对文件执行操作需要的文件的ETAG属性
            String newTag = con.getHeaderField("ETag");

            if (listener != null && EtagChecker.isValid(newTag)) {
                if (!listener.isCancelled()) {
                    listener.onEtag(newTag);
                } else {
                    if (con != null) {
                        try {
                            con.disconnect();
                        } catch (Exception e) {
                            log.warn("Exception", e);
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            log.warn("Exception", e);
                        }
                    }
                    return true;
                }
            }
            int responseCode = con.getResponseCode();
            //服务器返回200或206时继续下载
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // A 200 answer to a range request carries the whole file, so the saved part goes.
                if (size > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                    // setLength also moves the file pointer back to 0, which undoes the earlier
                    // seek to the end.
                    output.setLength(0);
                    size = 0;
                }
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == 307) {
                // The Location header is resolved against the current URL so relative redirects
                // work. The server's ETag is passed on as the expected one, and a false result
                // restarts the original URL with no ETag.
                String loc = con.getHeaderField("Location");
                if (!downloadFile( new URI(url).resolve(loc).toString() , filePath, fileName, newTag, listener)) {
                    return downloadFile(url, filePath, fileName, null, listener);
                }
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {
                        log.warn("Exception", e);
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        log.warn("Exception", e);
                    }
                }
                return true;
            } else {
                // For any other status, onError is called and true is returned, so download does
                // not retry.
                log.warn("file size respone code is error:{}",responseCode);
                if (listener != null) {
                    if (!listener.isCancelled()) {
                        listener.onError(new RuntimeException());
                    } else {
                        return true;
                    }
                    if (con != null) {
                        try {
                            con.disconnect();
                        } catch (Exception e) {
                            log.warn("Exception", e);
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            log.warn("Exception", e);
                        }
                    }
                    return true;
                }
            }
            if (size > 0) {
                //续传时本地ETag须与服务器ETag一致
                boolean need;

                // The == comparison covers both tags being null. With an etag of "a" and no ETag
                // from the server, need becomes false and the method returns false.
                need=(newTag == etag || etag == null);
                if(!need){
                    need=etag.equals( newTag );
                }

                if (!need) {
                    if (con != null) {
                        try {
                            con.disconnect();
                        } catch (Exception e) {
                            log.warn("Exception", e);
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            log.warn("Exception", e);
                        }
                    }
                    return false;
                }
            }
            //获取服务器文件的大小
            long max = (size + con.getContentLength());
            log.info("file size:{} header:{}",max,con.getHeaderFields());
            is = con.getInputStream();
            byte[] b = new byte[8*1024];
            int len;
            while ((len = is.read(b)) != -1) {
                output.write(b, 0, len);
                size += len;
                if (listener != null) {
                    if (!listener.isCancelled()) {
                        listener.onProgress(size, max, 2, false);
                    } else {
                        // Cancelling leaves the ".dsdl" file with what has arrived so far, which a
                        // later call can resume if it passes the matching ETag.
                        return true;
                    }
                }
            }
            if (listener != null) {
                if (!listener.isCancelled()) {
                    log.info("file size success:{} size is:{}",output.length(),max);
                    listener.onProgress(size, max, 3, false);
                    File toFile=new File(filePath, fileName);
                    if(toFile.exists()){
                        // Any existing file with the final name is removed first so the rename can
                        // take its place. If the rename fails, the error is reported and the
                        // temporary file stays.
                        toFile.delete();
                    }
                    if (!outfile.renameTo(toFile)) {
                        listener.onError(new RuntimeException("rename failed"));
                        return true;
                    }
                    listener.onProgress(size, max, 3, true);
                    return true;
                } else {
                    return true;
                }
            }

            return true;
        } catch (Exception e) {
            // Exceptions are reported through onError unless the listener is cancelled; either way
            // the method ends with true, so no retry follows.
            log.warn("Exception", e);
            if (listener != null) {
                if (!listener.isCancelled()) {
                    listener.onError(e);
                } else {
                    return true;
                }
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (con != null) {
                    con.disconnect();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                log.warn("Exception", e);
            }
        }
        return true;
    }
}
