/*
 * Sends HTTP GET and POST requests through one pooled Apache HttpClient that the static
 * initializer builds once at class load and every thread shares. Each public method funnels into
 * the private four-argument call, which builds an HttpGet or HttpPost and lets a listener attach
 * the request body. It then executes the request, accepts only status 200 within a declared size
 * cap, and passes the buffered body stream to the listener's onDoStream. Any other status goes to
 * onError, whose default version throws a task exception chosen by status range. The finally step
 * aborts the request and closes the stream, so listeners must finish reading inside their
 * callback.
 */
package com.soldatix.util;

import com.soldatix.common.task.HttpEntityWithProgress;
import com.soldatix.common.task.LocalTaskException;
import com.soldatix.common.task.ServerTaskException;
import com.soldatix.common.task.TaskException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类，封装网络请求的基本动作，包含POST和GET等
 */
public final class HttpUtil {

    /**
     * 8 × 1024 = 8192 bytes, used only as the socket buffer size of the shared client.
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    /**
     * Time allowed to open a connection: 5 × 1000 = 5000 ms.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 5;
    private static final String CHARSET = "UTF-8";

    /**
     * 40 × 1024 × 1024 = 41,943,040 bytes, compared in call against the declared Content-Length of
     * a 200 response; an unknown length (-1) is never over the cap.
     */
    public static final long MAX_SIZE = 1024 * 1024 * 40;
    // 总最大连接数
    private static final int MAX_CONNECTIONS = 20;
    // 连接池超时时间
    private static final int POOL_TIMEOUT = 5 * 600;
    // 读取超时时间
    private static final int SO_TIMEOUT = 10 * 1000;
    /**
     * The one client used by every request; it is assigned only in the static block and never
     * rebuilt, even after shutdown.
     */
    private static HttpClient client = null;
    static {
        // One parameter set feeds both the connection manager and the client, so the pool limits
        // and timeouts below apply to every request.
        HttpParams params = new BasicHttpParams();
        // 请求内容及其它参数链接
        HttpProtocolParams.setContentCharset(params, CHARSET);
        // With Expect: 100-continue on, a POST sends its headers first and waits for the server's
        // go-ahead before streaming the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Every request carries this fixed User-Agent header value.
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
        // 连接池超时时间
        ConnManagerParams.setTimeout(params, POOL_TIMEOUT);
        // Per-route cap of 20 / 2 = 10 connections, so at most half the pool goes to a single
        // host.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(
                MAX_CONNECTIONS / 2));
        ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
        // 超时时间
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        // A read that waits more than 10 × 1000 = 10,000 ms for data fails with an IOException.
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        // Skips the stale-connection test before each reuse of a pooled connection, so a
        // connection the server has closed only shows up as a failure once it is used.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setTcpNoDelay(params, true);
        // Applies the 8192-byte buffer size to every socket the pool opens.
        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
        SchemeRegistry schReg = new SchemeRegistry();
        // Only http (default port 80) and https (default port 443) are registered; a URL with any
        // other scheme cannot be executed by this client.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe manager lets the single static client serve concurrent requests from
        // several threads, bounded by the pool limits above.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        client = new DefaultHttpClient(conMgr, params);
        // These two calls run once, during class initialization, while the new pool still holds no
        // connections; nothing in this class repeats them later.
        client.getConnectionManager().closeIdleConnections(60, TimeUnit.SECONDS);
        client.getConnectionManager().closeExpiredConnections();
    }

    /**
     * Shuts down the connection manager of the static client; the field is not reset, so later
     * requests use the same shut-down manager.
     */
    public static void shutdown() {
        client.getConnectionManager().shutdown();
    }

    /**
     * 私有化构造函数
     */
    private HttpUtil() {}

    /**
     * 发送GET请求
     *
     * @param url 请求网址
     * @return 返回请求结果
     */
    public static String get(String url) throws IOException {
        // A null parameter list means no request body; the response text comes back as a String.
        return call(false, url, null);
    }

    /**
     * 发送POST请求
     *
     * @param url 请求网址
     * @param params POST数据
     * @return 返回请求结果
     */
    public static String post(String url, List<NameValuePair> params) throws IOException {
        // The name/value pairs are sent as a UTF-8, URL-encoded form body.
        return call(true, url, params);
    }

    /**
     * 以数据流的方式发送GET请求
     *
     * @param url 请求网址
     * @param listener 接收响应数据流的监听器
     */
    public static void getStream(final String url, final onInputStreamListener listener)
            throws IOException {
        // The anonymous listener only forwards the stream; status checks, the size cap and closing
        // stay in call.
        call(false, url, null, new DefaultHttpListener() {
            @Override
            public void onDoStream(HttpResponse response, InputStream is) throws IOException {
                // The length is the declared Content-Length, or -1 when the server gives none; the
                // stream is closed as soon as onStream returns.
                listener.onStream(url, is, response.getEntity().getContentLength());
            }
        });
    }

    /**
     * 以数据流的方式发送POST请求
     *
     * @param url 请求网址
     * @param postParams POST请求的数据
     * @param inListener 接收响应数据流的监听器
     */
    public static void postStream(final String url, final MultipartEntity postParams,
            final onInputStreamListener inListener) throws IOException {
        // Passing a null output listener sends the multipart body without progress callbacks.
        postStream(url, postParams, inListener, null);
    }

    /**
     * 以数据流的方式发送POST请求
     *
     * @param url 请求网址
     * @param postParams POST请求的数据
     * @param outListener 监听POST数据上传的进度
     */
    public static String postStream(final String url, final MultipartEntity postParams,
            final onOutputStreamListener outListener) throws IOException {
        // With an output listener, the multipart entity is wrapped in HttpEntityWithProgress
        // together with that listener and the url; otherwise it is sent as is.
        HttpEntity entity = postParams;
        if (outListener != null) {
            entity = new HttpEntityWithProgress(postParams, outListener, url);
        }
        // A final StringBuilder lets the anonymous listener hand the body back, because an inner
        // class cannot assign to this local variable.
        final StringBuilder message = new StringBuilder();
        call(true, url, entity, new DefaultHttpListener() {
            @Override
            public void onDoStream(HttpResponse response, InputStream is) throws IOException {
                HttpEntity data = response.getEntity();
                // The body is read whenever the response carries an entity, with or without a
                // length header.
                if (data != null) {
                    // No default charset is passed here, so a response without a charset in its
                    // content type is decoded with HttpCore's default, not UTF-8 as in the form
                    // variant.
                    message.append(EntityUtils.toString(data));
                }
            }
        });
        // Holds the response body, or an empty string when the response had no entity.
        return message.toString();
    }

    /**
     * 以数据流的方式发送POST请求
     *
     * @param url 请求网址
     * @param postParams POST请求的数据
     * @param inListener 接收响应数据流的监听器
     * @param outListener 监听POST数据上传的进度
     */
    public static void postStream(final String url, final MultipartEntity postParams,
            final onInputStreamListener inListener, final onOutputStreamListener outListener)
            throws IOException {
        // Same body choice as the single-listener overload: wrapped for progress only when
        // outListener is given.
        HttpEntity entity = postParams;
        if (outListener != null) {
            entity = new HttpEntityWithProgress(postParams, outListener, url);
        }
        // Unlike the String-returning overload, the raw buffered stream goes to inListener and
        // nothing is collected here.
        call(true, url, entity, new DefaultHttpListener() {
            @Override
            public void onDoStream(HttpResponse response, InputStream is) throws IOException {
                inListener.onStream(url, is, response.getEntity().getContentLength());
            }
        });
    }

    /**
     * Shared execution path: set up the request, execute it, route the response by status, then
     * release the connection in every case.
     */
    private static void call(boolean isPost, final String url, final HttpEntity postParams,
            final IHttpListener httpListener) throws IOException {
        if (null == httpListener) {
            throw new IllegalArgumentException("onStreamListener is not null");
        }
        HttpUriRequest method = null;
        if (isPost) {
            method = new HttpPost(url);
        } else {
            method = new HttpGet(url);
        }

        // The listener decides how the body is attached; the default version sets it only on a
        // POST, so a GET ignores postParams.
        httpListener.onSetupRequestEntity(method, postParams);

        InputStream is = null;
        try {
            // IOExceptions from connecting, timeouts or the pool propagate to the caller, and the
            // finally block still runs.
            HttpResponse response = client.execute(method);
            HttpEntity entity = response.getEntity();
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                // Example: Content-Length 50,000,000 exceeds 41,943,040 and raises an IOException
                // before any byte is read; a length of 1,000 goes on to onDoStream.
                if (entity.getContentLength() > MAX_SIZE) {
                    throw new IOException("文件内容太大，无法处理");
                } else {
                    is = entity.getContent();
                    // The listener must read everything before returning, because the finally
                    // block aborts the request and closes this stream right after.
                    httpListener.onDoStream(response, new BufferedInputStream(is));
                }
            } else {
                String reason = response.getStatusLine().getReasonPhrase();
                // Every listener in this class inherits the default onError, which throws, so a
                // non-200 response never returns normally: 404 gives LocalTaskException, 503 gives
                // ServerTaskException, and 204 or 302 gives TaskException.
                httpListener.onError(response, status, reason);
            }
        } finally {
            // Aborting frees the pooled connection even when the body was not fully read, at the
            // cost of not keeping that connection for reuse.
            if (!method.isAborted()) {
                method.abort();
            }
            // The request is already finished here, so a failure while closing the stream is
            // ignored on purpose.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 数据流转换工具函数
     *
     * @param is 数据流
     * @return 返回字符串
     */
    @SuppressWarnings("unused")
    private StringBuilder inputStreamToString(InputStream is) {
        // Lines are joined without line separators, so "a\nb" becomes "ab". Bytes are decoded with
        // the platform default charset, and on a read error the trace is printed and the text read
        // so far is returned.
        final StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }

    @SuppressWarnings("unused")
    private static String inputStreamToStrings(InputStream is) {
        // Same joining as the StringBuilder version, but it builds the result with repeated String
        // concatenation.
        String total = "";
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try {
            while ((line = rd.readLine()) != null) {
                total += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * String-result path behind get and post: it form-encodes the pairs, runs the shared call and
     * collects the body text.
     */
    private static String call(boolean isPost, final String url, List<NameValuePair> postParams)
            throws IOException {
        final StringBuilder message = new StringBuilder();
        // GET请求没有请求数据
        HttpEntity entity = postParams != null ? new UrlEncodedFormEntity(postParams, CHARSET) : null;
        call(isPost, url, entity, new DefaultHttpListener() {
            @Override
            public void onDoStream(HttpResponse response, InputStream is) throws IOException {
                HttpEntity data = response.getEntity();
                // A body of unknown length (-1) is read as well, as in the multipart POST
                // variant.
                if (data != null) {
                    // UTF-8 is used only when the response's content type names no charset of its
                    // own.
                    message.append(EntityUtils.toString(data, CHARSET));
                }
            }
        });
        return message.toString();
    }

    /**
     * 发送网络请求的监听器，用于捕获网络请求的数据
     */
    public interface onInputStreamListener {
        /**
         * 接收到响应数据流时的回调函数
         */
        void onStream(String url, InputStream is, long length) throws IOException;
    }

    /**
     * 发送POST网络请求的监听器，监听POST数据上传的进度
     */
    public interface onOutputStreamListener {
        /**
         * 当POST数据上传的回调函数
         */
        void onStream(String url, long bytesWritten, long totalSize) throws IOException;

        /**
         * 通知停止上传
         */
        boolean onCancel(String url);
    }
    
    /*
     * 发送http请求的额外的响应处理事件
     */
    interface IHttpListener {
        /**
         * Called before execute so the listener can attach or leave out a request body.
         */
        void onSetupRequestEntity(HttpUriRequest request, HttpEntity postParams);
        /**
         * Called only for status 200 with a declared length no larger than MAX_SIZE.
         */
        void onDoStream(HttpResponse response, InputStream is) throws IOException;
        /**
         * Called for every status other than 200, with the status line's code and reason phrase.
         */
        void onError(HttpResponse response, int status, String reason);
    }
    
    /**
     * Base listener for the public methods: subclasses supply only onDoStream and inherit body
     * setup and the throwing error handling.
     */
    private static abstract class DefaultHttpListener implements IHttpListener {
        
        public void onSetupRequestEntity(HttpUriRequest request, HttpEntity postParams) {
            // Only a POST can carry an entity, so postParams is dropped for a GET.
            if (request instanceof HttpPost) {
                ((HttpPost)request).setEntity(postParams);
            }
        }
        
        public void onError(HttpResponse response, int status, String reason) {
            // 400–499 counts as a client-side error and 500 or above as a server error; anything
            // else (1xx, 2xx other than 200, 3xx) is thrown as a generic TaskException.
            if (status >= 400 && status < 500) {
                throw new LocalTaskException("客户端调用时发生错误:状态码=" + status + ",消息:" + reason);
            } else if (status >= 500) {
                throw new ServerTaskException("服务器调用时发生错误:状态码=" + status + ",消息:" + reason);
            } else {
                throw new TaskException("未知状态，客户端未做处理，状态码=" + status + ",消息:" + reason);
            }
        }
        
    }
}
