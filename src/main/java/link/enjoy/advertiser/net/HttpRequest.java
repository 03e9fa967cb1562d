/*
 * Builds URL-encoded parameter strings and starts one HttpTask per get or post call on the shared
 * thread-pool executor. Each instance keeps only its most recent task, so cancelRequest reaches
 * just that one. The static liveTasks list records every started task so cancelAllRequest can
 * cancel them all. Finished tasks are pruned from the list each time a new one is tracked.
 */
package link.enjoy.advertiser.net;

import android.os.AsyncTask;
import android.support.annotation.MainThread;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {

    /**
     * Most recent task started by this instance; null until get or post runs, and replaced by each
     * later call.
     */
    private AsyncTask httpTask;
    /** Every task still running, of every HttpRequest. */
    private static final List<AsyncTask> liveTasks = new ArrayList<>();

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding only the values while keys
     * go in unchanged. A null map or a null value counts as empty, so {a=null} gives "a=" and an
     * empty map gives "". Pair order follows the map's iteration order.
     */
    private String getParamStr(Map<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        StringBuilder buffer = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            buffer.append(entry.getKey()).append("=").append(URLEncoder.encode(value)).append("&");
        }
        if (buffer.length() == 0) {
            return "";
        }
        // drop the trailing "&"
        return buffer.substring(0, buffer.length() - 1);
    }

    public void cancelRequest() {
        if (httpTask != null) {
            httpTask.cancel(true);
        }
    }

    public static void cancelAllRequest() {
        synchronized (liveTasks) {
            for (AsyncTask task : liveTasks) {
                task.cancel(true);
            }
            liveTasks.clear();
        }
    }

    /**
     * Walks the list backwards so removing by index does not skip the element that shifts down,
     * and holds the lock so this cannot interleave with cancelAllRequest.
     */
    private void track(AsyncTask task) {
        synchronized (liveTasks) {
            for (int i = liveTasks.size() - 1; i >= 0; i--) {
                if (liveTasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
                    liveTasks.remove(i);
                }
            }
            liveTasks.add(task);
        }
    }

    @MainThread
    public void get(String url, Map<String, String> params, HttpRequestCallBack httpRequestCallBack) {
        // A second get or post on the same instance overwrites httpTask, so the earlier task can
        // then be cancelled only through cancelAllRequest.
        httpTask = new HttpTask(getParamStr(params), HttpTask.HTTP_METHOD_GET, httpRequestCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        track(httpTask);
    }

    @MainThread
    public void post(String url, Map<String, String> params, HttpRequestCallBack httpRequestCallBackImpl) {
        httpTask = new HttpTask(getParamStr(params), HttpTask.HTTP_METHOD_POST, httpRequestCallBackImpl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        track(httpTask);
    }
}
