package com.dorvolio.network;

import android.os.Build;

import com.dorvolio.GlobalConfig;
import com.dorvolio.utils.LogOut;
import com.dorvolio.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.ContentEncodingHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Connect timeout in milliseconds, used by buildClient, buildConnection and download.
     */
    public static final int TIMEOUT = 5000;
    /**
     * Read (socket) timeout in milliseconds, used by buildClient and buildConnection; download and
     * uploadPicture do not set one.
     */
    public static final int READ_TIMEOUT = 7000;

    /**
     * Used only by the HttpClient-based methods. Timeouts match the HttpURLConnection path. The
     * Content-Type is form-urlencoded because those requests send form entities. The headers go
     * with every request as the client's default headers; a gzip or deflate body is decoded.
     */
    private static HttpClient buildClient(String cookie, String backupUrl) {
        HttpParams httpParam = new BasicHttpParams();
        //设置连接超时
        HttpConnectionParams.setConnectionTimeout(httpParam, TIMEOUT);
        //设置读取超时
        HttpConnectionParams.setSoTimeout(httpParam, READ_TIMEOUT);
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent", GlobalConfig.instance().getUserAgent()));
        headers.add(new BasicHeader("Accept-Charset", "UTF-8"));
        headers.add(new BasicHeader("Accept-Encoding", "gzip,deflate"));
        // The "Connection: close" header is added only on API level 16 and above; older levels
        // send no Connection header from this list.
        if (Build.VERSION.SDK_INT > 15)
            headers.add(new BasicHeader("Connection", "close"));
        headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"));
        headers.add(new BasicHeader("Accept", "*/*"));
        // The backupurl header is sent only when a non-empty value is given.
        if (StringUtil.isNotEmpty(backupUrl))
            headers.add(new BasicHeader("backupurl", backupUrl));

        if (!StringUtil.isEmpty(cookie)) {
            headers.add(new BasicHeader("Cookie", cookie));
        }
        // DEFAULT_HEADERS makes the client attach this whole list to each request it executes, so
        // the GET and POST methods set no headers of their own.
        httpParam.setParameter(ClientPNames.DEFAULT_HEADERS, headers);
        return new ContentEncodingHttpClient(httpParam);
    }

    /**
     * Configures the connection but does not connect; callers set the method and body and then
     * connect. If the URL cannot be parsed or opened, the IOException is printed and null comes
     * back; the callers then fail on their first call on it, land in their own catch block and
     * return "". The JSON Content-Type is also sent on GET requests.
     */
    public static HttpURLConnection buildConnection(String url, String cookie, String backupUrl) {
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestProperty("User-Agent", GlobalConfig.instance().getUserAgent());
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            if (Build.VERSION.SDK_INT > 15)
                conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            if (StringUtil.isNotEmpty(backupUrl))
                conn.setRequestProperty("backupurl", backupUrl);

            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // With caching off, each call goes to the server rather than being answered from a
            // response cache.
            conn.setUseCaches(false);
            if (!StringUtil.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * encode url key=value
     */
    public static String encodeUrl(Map<String, String> params) {
        String ret = "";
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    ret += "&" + URLEncoder.encode(entry.getKey(), "UTF-8")
                            + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                }
                // Strips only the leading '&'. Any non-empty result is at least "&k=", so a
                // one-character string cannot occur here.
                if (ret.length() > 1) {
                    ret = ret.substring(1);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the server's Content-Length for the URL, or -1 when the header is missing or any
     * error occurs.
     */
    public static int getRequestLength(String url) {
        int length = -1;
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoInput(true);
            // No body is sent: with output enabled the request would become a POST.
            conn.setDoOutput(false);
            // getContentLength connects and sends the request on its own, so no explicit connect()
            // is needed. The connection is disconnected in finally without the body being read.
            length = conn.getContentLength();
        } catch (Exception e) {
            LogOut.trace("Error while getting length of file " + url, e);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return length;
    }

    /**
     * Retrying GET with no cookie and no backup URL.
     */
    public static String getRequestStrive(String url, Map<String, String> params) {
        return getRequestStrive(url, params, null, null);
    }

    /**
     * Retrying GET with a cookie and no backup URL.
     */
    public static String getRequestStrive(String url, Map<String, String> params, String cookie) {
        return getRequestStrive(url, params, cookie, null);
    }

    /**
     * Issues a GET request, and while its result is empty tries again up to three times, after
     * waits of 1000, 2000 and 4000 ms. Returns the first non-empty response, or "".
     */
    public static String getRequestStrive(String url, Map<String, String> params, String cookie, String backupUrl) {
        String jsonString = "";
        // The lock is local, so no other thread can notify it, and wait() acts as a sleep of wTime
        // ms.
        Object locker = new Object();
        try {
            jsonString = HttpUtil.getRequest(url, params, cookie, backupUrl);
            long wTime = 1000;
            int retryTime = 0;
            // At most four requests in total: the first, plus up to three retries while the result
            // is still empty. An error or a non-200 status both count as empty, because getRequest
            // returns "" for them.
            while (retryTime < 3 && StringUtil.isEmpty(jsonString)) {
                synchronized (locker) {
                    locker.wait(wTime);
                }
                retryTime++;
                // The waits run 1000, 2000 and 4000 ms, so up to 7 s of waiting is added before
                // the last attempt.
                wTime = 2 * wTime;
                jsonString = HttpUtil.getRequest(url, params, cookie, backupUrl);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return jsonString;
    }

    /**
     * get 请求
     */
    private static String getRequestWithCookie(String url, String cookie, String backupUrl) {
        String result = "";
        BufferedReader bin = null;
        HttpURLConnection conn = null;
        try {
            conn = buildConnection(url, cookie, backupUrl);
            conn.setRequestMethod("GET");
            conn.connect();
            int status = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = conn.getContentEncoding();
                // Only a gzip Content-Encoding is unwrapped here; any other encoding is read as
                // plain UTF-8 text.
                if (encodString != null && encodString.contains("gzip")) {
                    bin = new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(conn.getInputStream()), "UTF-8"));
                } else {
                    bin = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));
                }
                String line = null;
                while ((line = bin.readLine()) != null) {
                    result = result + line;
                }
            }
        } catch (Exception e) {
            result = "";
            LogOut.trace("Error while get request " + url, e);
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    /**
     * get 请求
     */
    public static String getRequest(String url, Map<String, String> params) {
        return getRequest(url, params, null, null);
    }

    /**
     * Returns "" for a null url. A non-null params map is changed in place: platform, version and
     * device are added when absent, so the caller sees them afterwards.
     */
    public static String getRequest(String url, Map<String, String> params, String cookie, String backupUrl) {
        if (url == null)
            return "";

        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (!params.containsKey("platform")) {
            params.put("platform", "android");
        }
        if (!params.containsKey("version")) {
            params.put("version", GlobalConfig.instance().getClientVersion());
        }
        if (!params.containsKey("device")) {
            params.put("device", GlobalConfig.instance().getDevice());
        }

        String rawParams = encodeUrl(params);
        if (!StringUtil.isEmpty(rawParams)) {
            if (url.contains("?")) {
                url = url + "&" + rawParams;
            } else {
                url = url + "?" + rawParams;
            }
        }
        return getRequestWithCookie(url, cookie, backupUrl);
    }

    /**
     * post
     */
    public static String postRequest(String url, Map<String, String> rawParams) {
        return postRequest(url, rawParams, null);
    }

    /**
     * post
     */
    public static String postRequest(String url, JSONObject rawParams, String excookie) {
        String result = "";

        BufferedReader bin = null;
        HttpURLConnection conn = null;
        try {
            conn = buildConnection(url, excookie, null);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            if (rawParams != null) {
                byte[] params = rawParams.toString().getBytes();
                // connect() runs before the output stream is opened; the body is then written on
                // that connection.
                conn.connect();

                if (params != null) {
                    DataOutputStream dataOut = null;
                    OutputStream rawOut = null;
                    try {
                        rawOut = conn.getOutputStream();
                        dataOut = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                        dataOut.write(params);
                        dataOut.flush();
                    } catch (Exception e) {
                        LogOut.trace("error happen when post data", e);
                    } finally {
                        if (dataOut != null) {
                            dataOut.close();
                        }
                        if (rawOut != null) {
                            rawOut.close();
                        }
                    }
                }
            } else {
                conn.connect();
            }

            // getResponseCode completes the request and waits for the status, so it must come
            // after the body is written and closed.
            int status = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = conn.getContentEncoding();
                if (encodString != null && encodString.contains("gzip")) {
                    bin = new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(conn.getInputStream()), "UTF-8"));
                } else {
                    bin = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));
                }
                String line = null;
                while ((line = bin.readLine()) != null) {
                    result = result + line;
                }
            }
        } catch (Exception e) {
            result = "";
            LogOut.trace("Error while post request " + url, e);
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    /**
     * post
     */
    public static String postRequest(String url, Map<String, String> rawParams, String excookie) {
        String result = "";

        BufferedReader bin = null;
        HttpURLConnection conn = null;
        try {
            conn = buildConnection(url, excookie, null);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            // An empty map skips the default fields entirely, because they are added only inside
            // this branch.
            if (rawParams != null && !rawParams.isEmpty()) {
                if (!rawParams.containsKey("isBinaryData")) {
                    if (!rawParams.containsKey("platform")) {
                        rawParams.put("platform", "android");
                    }
                    if (!rawParams.containsKey("version")) {
                        rawParams.put("version", GlobalConfig.instance().getClientVersion());
                    }
                    if (!rawParams.containsKey("device")) {
                        rawParams.put("device", GlobalConfig.instance().getDevice());
                    }
                }
                JSONObject paramJson = new JSONObject(rawParams);
                byte[] params = paramJson.toString().getBytes();
                conn.connect();

                if (params != null) {
                    DataOutputStream dataOut = null;
                    OutputStream rawOut = null;
                    try {
                        rawOut = conn.getOutputStream();
                        dataOut = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                        dataOut.write(params);
                        dataOut.flush();
                    } catch (Exception e) {
                        LogOut.trace("error happen when post data", e);
                    } finally {
                        if (dataOut != null) {
                            dataOut.close();
                        }
                        if (rawOut != null) {
                            rawOut.close();
                        }
                    }
                }
            } else {
                conn.connect();
            }
            int status = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = conn.getContentEncoding();
                if (encodString != null && encodString.contains("gzip")) {
                    bin = new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(conn.getInputStream()), "UTF-8"));
                } else {
                    bin = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));
                }
                String line = null;
                while ((line = bin.readLine()) != null) {
                    result = result + line;
                }
            }
        } catch (Exception e) {
            result = "";
            LogOut.trace("Error while post request " + url, e);
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    /**
     * 下载文件
     *
     * @param url      下载的链接
     * @param filePath 下载的文件全路径名称
     */
    public static boolean download(String url, String filePath) {
        boolean result = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            // Only a connect timeout is set, so a stalled read has no time limit here.
            conn.setConnectTimeout(TIMEOUT);
            conn.connect();
            int total = 0;
            int fileSize = conn.getContentLength();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(new File(filePath));


            byte[] buffer = new byte[1024];
            int len;

            // Each pass writes exactly the len bytes just read and adds them to total, which is
            // compared with fileSize afterwards.
            while (-1 != (len = bis.read(buffer))) {
                fos.write(buffer, 0, len);
                total =
                        total + len;
            }

            // -1: the server sent no Content-Length (a chunked body), so the whole stream is the file.
            result = fileSize == -1 || fileSize == total;
        } catch (Exception e) {
            LogOut.trace("Error while download file " + url, e);
        } finally {
            // The raw stream is closed before its buffered wrapper; each close has its own try so
            // the later resources are still released.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing bis");
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing fos");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    /**
     * POSTs rawParams as a UTF-8 form body through a client built for this call alone. rawParams
     * must be non-null, since its keySet is iterated, and no default fields are added. Returns the
     * trimmed body on 200, and null on any other status or on error.
     */
    public static String postRequestFromHttpClient(String url,
                                                   Map<String, String> rawParams, String cookie, String backupUrl) {
        HttpClient httpClient = buildClient(cookie, backupUrl);

        HttpPost post = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : rawParams.keySet()) {
            params.add(new BasicNameValuePair(key, rawParams.get(key)));
        }
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                return result.trim();
            }
        } catch (Exception e) {
            LogOut.trace("Error while postRequest" + url, e);
        } finally {
            // Shutting down the connection manager after each call frees the client's connections,
            // so no client is reused between calls.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * GET through a one-off HttpClient. The query is appended with '?' whether or not the URL
     * already has one, and no default fields are added. A null or empty params map leaves the URL
     * unchanged. Returns the trimmed body on 200, otherwise null.
     */
    public static String getRequestFromClient(String url,
                                              Map<String, String> params, String cookie, String backupUrl) {
        String rawParams = encodeUrl(params);
        if (!StringUtil.isEmpty(rawParams)) {
            url = url + "?" + rawParams;
        }
        HttpClient httpClient = buildClient(cookie, backupUrl);
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(get);

            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                return result.trim();
            }
        } catch (Exception e) {
            LogOut.trace("Error while getRequest" + url, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * 上传图片
     */
    public static String uploadPicture(String uploadURL, final File uploadFile) {
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        String result = "";
        try {
            URL url = new URL(uploadURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");

            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            // getOutputStream connects the request, so every header must be set before this line.
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // Part header layout: "--*****" CRLF, the Content-Disposition and Content-Type lines,
            // then a blank CRLF line before the raw file bytes.
            ds.writeBytes(twoHyphens + boundary + end);

            ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + "useravatar" + "\"" + end);
            ds.writeBytes("Content-Type:image/jpg" + end);
            ds.writeBytes(end);

            FileInputStream fStream = new FileInputStream(uploadFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while (-1 != (length = fStream.read(buffer))) {
                ds.write(buffer, 0, length);
            }
            // The CRLF after the file bytes, then "--*****--" CRLF, closes the last part and the
            // whole multipart body.
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            fStream.close();
            ds.flush();

            // The response code is read only after the body has been flushed, which sends the
            // upload and waits for the server's status.
            int status = con.getResponseCode();

            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = con.getContentEncoding();
                BufferedReader bin;
                // As in the other methods, only a gzip Content-Encoding is unwrapped, and lines
                // are joined without separators.
                if (encodString != null && encodString.contains("gzip")) {
                    bin = new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(con.getInputStream()), "UTF-8"));
                } else {
                    bin = new BufferedReader(new InputStreamReader(
                            con.getInputStream(), "UTF-8"));
                }
                String line;
                while ((line = bin.readLine()) != null) {
                    result = result + line;
                }
                bin.close();
            }
            ds.close();
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


}
