/*
 * Sends HTTP requests for the app and returns the response body as a String. postForm, get, put
 * and postJson share one lazily built Apache HttpClient. uploadFile and uploadBytes each open
 * their own HttpURLConnection and write a multipart body by hand, using a single random boundary
 * fixed when the class loads. A URL that does not start with "http" gets the configured base URL
 * put in front of it, and every client method except put adds the session token as a "token"
 * header when one is set. A 200 response yields its body, other statuses yield null or "", and
 * exceptions mostly become a small JSON error string from buildErrorJson.
 */
package com.fenbetor.android.http;

import android.content.Context;

import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.base.SessionManager;
import com.fenbetor.android.utils.CommonUtil2;
import com.fenbetor.android.utils.StringUtil2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil2 {
    /**
     * Built once by getHttpClient and then reused by every Apache-based request in the process.
     */
    private static DefaultHttpClient httpClient;
    /**
     * Generated once per class load, so every multipart upload in the process uses the same
     * separator. It must not occur inside any part's data.
     */
    private static final String boundary = UUID.randomUUID().toString();

    /**
     * Synchronized so that two worker threads calling at the same moment cannot each build a
     * client. After the first call this just returns the cached instance.
     */
    private static synchronized DefaultHttpClient getHttpClient() {

        if (null == httpClient) {

            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // Sets the default charset for request content; entities built with an explicit
            // charset still use their own.
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // Requests that carry a body send an Expect: 100-continue header and wait for the
            // server's go-ahead before sending that body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

            // Timeouts in milliseconds: 30000 to get a pooled connection, 40000 to connect, and
            // 100000 between socket reads.
            ConnManagerParams.setTimeout(params, 30000);
            HttpConnectionParams.setConnectionTimeout(params, 40000);
            HttpConnectionParams.setSoTimeout(params, 100000);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // ThreadSafeClientConnManager pools connections so the shared client can serve several
            // requests in parallel. A pooled connection returns to the pool only after its
            // response entity has been fully read or consumed.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

            httpClient = new DefaultHttpClient(conMgr, params);
        }

        return httpClient;
    }

    /**
     * 使用post方式向指定的url发送表单数据
     *
     * @param url url
     * @param params 参数 格式必须是A=B
     * @return 服务器返回的数据
     */
    public static String postForm(Context mContext, String url, String... params) {
        url = url.startsWith("http") ? url : BaseApplication.appConfig.getBaseUrl() + url;

        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            if (null != params && params.length > 0) {
                for (String param : params) {
                    // Each element is split at its first '=', so "note=a=b" sends name "note" with
                    // value "a=b". Empty elements and elements without '=' are skipped, but a null
                    // element throws at indexOf and ends in the 1008 error JSON.
                    int index = param.indexOf("=");
                    if (!StringUtil2.isEmpty(param) && index >= 0) {
                        CommonUtil2.ignoreMessage(param.substring(0, index) + "=" + param.substring(index + 1, param.length()));
                        formparams.add(new BasicNameValuePair(param.substring(0, index), param.substring(index + 1, param.length())));
                    }
                }
            }

            // Builds an application/x-www-form-urlencoded body, so names and values are
            // percent-encoded as UTF-8 here rather than by the caller.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");

            HttpPost request = new HttpPost(url);
            request.addHeader("charset", "utf-8");
            // The header is added only when the session token is non-empty.
            boolean isLogin = StringUtil2.isNotEmpty(SessionManager.getInstance().getToken());
            if (isLogin) {
                request.addHeader("token", SessionManager.getInstance().getToken());
            }
            request.setEntity(entity);

            DefaultHttpClient client = getHttpClient();

            HttpResponse response;
            String result = null;
            response = client.execute(request);
            if (response == null) {
                //response is null
                CommonUtil2.ignoreMessage("response is null");
            } else if (response.getStatusLine().getStatusCode() != 200) {
                //response code
                CommonUtil2.ignoreMessage("response code====" + response.getStatusLine().getStatusCode());
                // Consuming the body of a failed response releases its pooled connection.
                // Otherwise the connection stays leased, and later requests can wait out the 30000
                // ms pool timeout.
                EntityUtils.consume(response.getEntity());
            } else {
                HttpEntity resEntity = response.getEntity();
                // A 200 response with no entity returns null, the same as a non-200 status.
                result = resEntity == null ? null : EntityUtils.toString(resEntity, "UTF-8");
            }
            return result;
        } catch (Exception e) {
            // The error JSON is a non-empty string, so HttpTask passes it to success rather than
            // fail.
            return buildErrorJson(e);
        }
    }

    /**
     * 使用get方式向指定的url发送表单数据
     *
     * @param url url
     * @return 服务器返回的数据
     */
    public static String get(Context mContext, String url) {
        // Query parameters must already be in url; for GET, HttpTask appends them before calling
        // this.
        url = url.startsWith("http") ? url : BaseApplication.appConfig.getBaseUrl() + url;
        CommonUtil2.ignoreMessage("url=" + url);
        HttpGet request = new HttpGet(url);
        boolean isLogin = StringUtil2.isNotEmpty(SessionManager.getInstance().getToken());
        if (isLogin) {
            request.addHeader("token", SessionManager.getInstance().getToken());
        }
        DefaultHttpClient client = getHttpClient();

        String result = null;
        try {
            HttpResponse response = client.execute(request);

            if (response == null) {
                //response is null
                CommonUtil2.ignoreMessage("response is null");
            } else if (response.getStatusLine().getStatusCode() != 200) {
                //response is not null and code
                CommonUtil2.ignoreMessage("response is not null and code=" + response.getStatusLine().getStatusCode());
                EntityUtils.consume(response.getEntity());
            } else {
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity, "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, result becomes the error JSON. On a non-200 status or a missing
            // entity, it stays null.
            result = buildErrorJson(e);
        }
        return result;
    }

    /**
     * 使用put方式向指定的url发送表单数据
     *
     * @param url url
     * @param params 参数
     * @return 服务器返回的数据
     */
    public static String put(Context mContext, String url, String[] params) {
        url = url.startsWith("http") ? url : BaseApplication.appConfig.getBaseUrl() + url;
        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            if (null != params && params.length > 0) {
                for (String param : params) {
                    // Every element needs an '='. Without one, substring(0, -1) throws and the
                    // call returns the 1008 error JSON. A null or empty params array sends an
                    // empty form.
                    int index = param.indexOf("=");
                    formparams.add(new BasicNameValuePair(param.substring(0, index), param.substring(index + 1, param.length())));
                }
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");

            DefaultHttpClient client = getHttpClient();
            // Unlike postForm, get and postJson, this request carries no token header.
            HttpPut httpPut = new HttpPut(url);
            httpPut.setEntity(entity);
            HttpResponse response = client.execute(httpPut);
            String result = null;
            if (response == null) {
                //      response is null
                CommonUtil2.ignoreMessage("response is null");
            } else if (response.getStatusLine().getStatusCode() != 200) {
                //      response is not null and code
                CommonUtil2.ignoreMessage("response is not null and code=" + response.getStatusLine().getStatusCode());
                EntityUtils.consume(response.getEntity());
            } else {
                HttpEntity resEntity = response.getEntity();
                result = resEntity == null ? null : EntityUtils.toString(resEntity, "UTF-8");
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return buildErrorJson(e);
        }
    }

    /**
     * android上传文件到服务器
     *
     * @param RequestURL 请求的rul
     * @param part       参数，倒数第二个为文件字段名，最后一个为文件路径
     * @return 服务器返回的数据
     */
    public static String uploadFile(String RequestURL, String... part) {
        String requestUrl = RequestURL.startsWith("http") ? RequestURL : BaseApplication.appConfig.getBaseUrl() + RequestURL;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds.
            conn.setReadTimeout(100000000);
            conn.setConnectTimeout(100000000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // part needs at least two elements: the field name second to last and the file path
            // last. With fewer, a negative index throws and the call returns the 1008 error JSON.
            File file = new File(part[part.length - 1]);
            if (file != null) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append("--");
                sb.append(boundary);
                sb.append("\r\n");
                // Elements before the last two are "key=value" text fields, each written as its
                // own form-data part, and elements without '=' are skipped. Example: {"uid=7",
                // "avatar", "/sdcard/a.jpg"} sends field uid with value 7, then the file under the
                // field name avatar.
                if (part.length > 2) {
                    for (int i = 0; i < part.length - 2; i++) {
                        String param = part[i];
                        int index = param.indexOf("=");
                        if (index == -1) {
                            continue;
                        }
                        CommonUtil2.ignoreMessage(param.substring(0, index) + ":" + param.substring(index + 1, param.length()));
                        sb.append("--" + boundary + "\r\n");
                        sb.append("Content-Disposition: form-data; name=\"" + param.substring(0, index) + "\"\r\n");
                        sb.append("\r\n");
                        sb.append(param.substring(index + 1, param.length()) + "\r\n");

                    }
                    sb.append("--" + boundary + "\r\n");
                }
                // Whatever the path, the file part's filename attribute is always "file".
                sb.append("Content-Disposition: form-data; name=\"" + part[part.length - 2] + "\"; filename=\"file\"\r\n");
                sb.append("Content-Type: application/octet-stream; charset=UTF-8\r\n");
                sb.append("\r\n");
                // getBytes() uses the platform default charset, which is UTF-8 on Android, for the
                // boundary, headers and text values.
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                // Copies the file in 1024-byte chunks so it is never held in memory all at once. A
                // missing file throws FileNotFoundException, an IOException, at FileInputStream,
                // which gives the 1005 error JSON.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                dos.write("\r\n".getBytes());
                // The boundary followed by "--" closes the multipart body, so it must come after
                // the last part's trailing CRLF.
                byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
                dos.write(end_data);
                dos.flush();
                // getResponseCode finishes sending the request and blocks until the status line
                // arrives.
                int res = conn.getResponseCode();
                if (res == HttpURLConnection.HTTP_OK) {
                    InputStream ist = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ist));
                    StringBuilder sbc = new StringBuilder();
                    try {
                        String line;
                        // readLine strips line breaks, so a multi-line response comes back joined
                        // into one line.
                        while ((line = reader.readLine()) != null) {
                            sbc.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            ist.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return sbc.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return buildErrorJson(e);
        }
        // Reached when the status is not 200, so the caller gets "" rather than null.
        return "";
    }

    /**
     * Android上传文件到服务端
     *
     * @param RequestURL
     *            请求的rul
     * @param dataBuffer
     *            文件的字节流
     * @param params
     *            参数，最后一个为文件字段名
     * @return 服务器返回的数据
     */
    public static String uploadBytes(String RequestURL, byte[] dataBuffer, String... params) {
        String requestUrl = RequestURL.startsWith("http") ? RequestURL : BaseApplication.appConfig.getBaseUrl() + RequestURL;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(100000000);
            conn.setConnectTimeout(100000000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // A null or empty dataBuffer writes no body and falls through to return "" without
            // reading any response.
            if (dataBuffer != null && dataBuffer.length > 0) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append("--");
                sb.append(boundary);
                sb.append("\r\n");
                // The last element of params is the file field name, and the ones before it are
                // "key=value" text fields, the same layout as uploadFile but without a path. An
                // empty params array throws at params[params.length - 1].
                if (params.length > 1) {
                    for (int i = 0; i < params.length - 1; i++) {
                        String param = params[i];
                        int index = param.indexOf("=");
                        if (index == -1) {
                            continue;
                        }
                        sb.append("--" + boundary + "\r\n");
                        sb.append("Content-Disposition: form-data; name=\"" + param.substring(0, index) + "\"\r\n");
                        sb.append("\r\n");
                        sb.append(param.substring(index + 1, param.length()) + "\r\n");

                    }
                    sb.append("--" + boundary + "\r\n");
                }
                sb.append("Content-Disposition: form-data; name=\"" + params[params.length - 1] + "\"; filename=\"file\"\r\n");
                sb.append("Content-Type: application/octet-stream; charset=UTF-8\r\n");
                sb.append("\r\n");
                dos.write(sb.toString().getBytes());

                // The whole buffer is written in one call, followed by CRLF and the closing
                // boundary.
                dos.write(dataBuffer, 0, dataBuffer.length);
                dos.write("\r\n".getBytes());
                byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
                dos.write(end_data);
                dos.flush();
                int res = conn.getResponseCode();
                if (res == HttpURLConnection.HTTP_OK) {
                    InputStream ist = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ist));
                    StringBuilder sbc = new StringBuilder();
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sbc.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            ist.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return sbc.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            buildErrorJson(e);
        }
        // Reached for an empty buffer, for a non-200 status and for any caught exception, so all
        // three cases give "".
        return "";
    }

    /**
     * Maps an exception to {"returnCode":N}, testing the types in order so the first match wins;
     * an exception that matches none gets 1008. Example: a SocketTimeoutException is an
     * IOException but not a ConnectTimeoutException, so a read timeout gives {"returnCode":1005}.
     */
    private static String buildErrorJson(Exception e) {
        int failCode = 1008;
        if (e instanceof ConnectTimeoutException) {
            failCode = 1003;
        } else if (e instanceof ClientProtocolException) {
            failCode = 1004;
        } else if (e instanceof IOException) {
            failCode = 1005;
        } else if (e instanceof MalformedURLException) {
            failCode = 1006;
        } else if (e instanceof ConnectionPoolTimeoutException) {
            failCode = 1007;
        }
        return "{\"returnCode\":" + failCode + "}";
    }

    /**
     * 使用post方式向指定的url发送json数据
     *
     * @param mContext
     * @param url url
     * @param params json字符串
     *
     * @return 服务器返回的数据
     */
    public static String postJson(Context mContext, String url, String params) {
        url = url.startsWith("http") ? url : BaseApplication.appConfig.getBaseUrl() + url;

        try {
            // params is the complete body, sent as UTF-8 text without being parsed or checked.
            StringEntity entity = new StringEntity(params, "UTF-8");//solved the chinese encoding
            HttpPost request = new HttpPost(url);
            request.addHeader("charset", "utf-8");
            boolean isLogin = StringUtil2.isNotEmpty(SessionManager.getInstance().getToken());
            if (isLogin) {
                request.addHeader("token", SessionManager.getInstance().getToken());
            }
            request.setEntity(entity);

            DefaultHttpClient client = getHttpClient();
            HttpResponse response;
            String result = null;
            response = client.execute(request);
            if (response == null) {
                //response is null
                CommonUtil2.ignoreMessage("response is null");
            } else if (response.getStatusLine().getStatusCode() != 200) {
                //response code
                CommonUtil2.ignoreMessage("response code====" + response.getStatusLine().getStatusCode());
                EntityUtils.consume(response.getEntity());
            } else {
                HttpEntity resEntity = response.getEntity();
                // As in get, a 200 response without an entity returns null.
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity, "UTF-8");
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return buildErrorJson(e);
        }
    }
}
