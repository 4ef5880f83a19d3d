/*
 * Posts JSON request bodies to the payment server and returns the reply as a string, a parsed map
 * or raw bytes. Most public entry points funnel into sendSSLHttpPost. It builds an Apache
 * HttpClient POST with fixed headers, reads the body, and decrypts it with the per-request key
 * when GlobalNames.isEncrypt is set. On error code 00014 it calls getTn to refresh
 * PayWomen.getSignTn and resends. getTn posts through sendSSLHttpPostNoCheckTn, so a refresh never
 * re-enters that retry. PayWomen.getSignTn is static state shared by all calls: it picks the
 * signing path in sendHttpPost(Map) and is overwritten by that method and by getTn.
 */
package com.fenbetor.ylzpayment.sdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.YLZPayAssistEx;
import com.fenbetor.ylzpayment.sdk.config.HttpConfig;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.aes.AES;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * http请求工具
 */
public class HttpUtil {

    /**
     * Posts to GlobalNames.serverRoot with the HttpConfig default timeouts; the caller supplies an
     * already built body and the key its reply is decrypted with.
     */
    public static String sendHttpPost(String reqContent, String key) throws Exception{
        return sendHttpPost(reqContent, GlobalNames.serverRoot, HttpConfig.HTTP_CONNECTION_TIMEOUT,
                HttpConfig.HTTP_SO_TIMEOUT, key);
    }
    /**
     * Same as the default-timeout overload but for an explicit url, with the reply logged before
     * it is returned.
     */
    public static String sendHttpPost(String reqContent, String url, String key) throws Exception{
        Logs.d("connect", "请求中.......");
        String ret = sendHttpPost(reqContent, url, HttpConfig.HTTP_CONNECTION_TIMEOUT,
                HttpConfig.HTTP_SO_TIMEOUT, key);
        Logs.d("connect", "请求结果："+ret);
        Logs.d("connect", "========connect end==========");
        return ret;
    }
    /**
     * Builds, signs, sends and parses one request. A fresh 20-character random key is generated
     * for each call and given to both the signer and sendHttpPost, so the reply is decrypted with
     * the same key that protected the request.
     */
    public static Map sendHttpPost(Map reqContent) throws Exception{
        String url = GlobalNames.serverRoot;
        Logs.d("connect", "========connect start==========");
        Logs.d("connect", "加密前："+new Gson().toJson(reqContent));
        String ret="";
        String key = RandomStrUtil.getRandomString(20);
        // An empty PayWomen.getSignTn selects SignUtil.getRsaRequest; once a token is held,
        // SignUtil.getRequest is used instead.
        String content = TextUtils.isEmpty(PayWomen.getSignTn)?SignUtil.getRsaRequest(reqContent, key):SignUtil
                .getRequest(
                reqContent, key);
        Logs.d("connect", "加密后："+new Gson().toJson(reqContent));
        Logs.d("connect", "请求中.......");
        ret = sendHttpPost(content, url, HttpConfig.HTTP_CONNECTION_TIMEOUT,
                HttpConfig.HTTP_SO_TIMEOUT, key);
        Logs.d("connect", "请求结果："+ret);
        Logs.d("connect", "========connect end==========");
        Map map = new Gson().fromJson(ret, Map.class);
        // A reply whose entity carries a non-empty signTn replaces the stored token, so later
        // calls switch to the getRequest signing path; an absent or empty signTn keeps the old
        // token.
        if(map!=null){
            Map entity = (Map) map.get("entity");
            if(entity!=null){
                String sign = (String) entity.get("signTn");
                if(!TextUtils.isEmpty(sign))
                    PayWomen.getSignTn = sign;
            }
        }
        return map;
    }

    /**
     * Every sendHttpPost variant ends here, so all of them get sendSSLHttpPost's decryption and
     * token-retry handling.
     */
    public static String sendHttpPost(String reqContent, String url, int connTimeout, int soTimeout, String key) throws Exception{
        return sendSSLHttpPost(reqContent, url, connTimeout, soTimeout, key);
    }

    /**
     * The JSONObject is serialised with toString and posted with the default timeouts.
     */
    public static String sendHttpsPost(JSONObject reqContent, String url, String key) throws Exception{
        return sendHttpsPost(reqContent.toString(), url, key);
    }

    public static String sendHttpsPost(String reqContent, String url, String key) throws Exception{
        return sendSSLHttpPost(reqContent, url, HttpConfig.HTTP_CONNECTION_TIMEOUT, HttpConfig.HTTP_SO_TIMEOUT, key);
    }

    /**
     * Plain POST without the vc and pf headers, without decryption and without the token retry;
     * the reply body is returned as read.
     */
    public static String sendHttpPostReal(String reqContent, String url,
                                          int connTimeout, int soTimeout) throws Exception{
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type",	"application/json");
		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("tn", "");
		httpPost.addHeader("userid", "");
		httpPost.setEntity(new StringEntity(reqContent, "UTF-8"));
		try{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
			httpClient.getParams().setParameter(
					"http.connection.timeout", connTimeout);
			httpClient.getParams().setParameter("http.socket.timeout",
					soTimeout);
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// This YlzHttpException is caught below and rethrown as a new YlzHttpException with
			// the same message.
			if (statusCode != 200) {
				throw new YlzHttpException("网络连接失败,状态码:" + response.getStatusLine());
			}
			InputStreamReader isr = new InputStreamReader(response.getEntity()
					.getContent());
			BufferedReader br = new BufferedReader(isr);
			StringBuffer data = new StringBuffer();
			String line = null;
			// readLine drops line terminators, so a body with the lines a and b is returned as ab.
			while ((line = br.readLine()) != null) {
				data.append(line);
			}
			return data.toString();
			} finally {
				// Shutting down the connection manager releases the client's connections whether
				// the read succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (YlzHttpException e) {
			throw new YlzHttpException(e.getMessage());
		} catch (HttpHostConnectException ex) {
			throw new YlzHttpException("网络连接失败,请检查本地网络");
		} catch (ConnectTimeoutException ex) {
			throw new YlzHttpException("连接超时-C");
		} catch (SocketTimeoutException ex) {
			throw new YlzHttpException("连接超时-S");
		}
	}


    /**
     * Sends one request and, on error code 00014, refreshes the token and resends. key is used
     * twice: to decrypt the reply and, on a retry, to re-sign the rebuilt request, so the retried
     * reply decrypts with the same key.
     */
    public static String sendSSLHttpPost(String reqContent, String url, int connTimeout, int soTimeout, String key) throws Exception{
        String ret = "";
        String tnKey = key;
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type",	"application/json");
        httpPost.addHeader("Accept", "application/json");
        try {
            // vc carries YLZPayAssistEx.getVersonCode() and pf is fixed at 1; tn and userid go out
            // empty.
            httpPost.addHeader("vc", YLZPayAssistEx.getVersonCode());
            httpPost.addHeader("pf", "1");
            httpPost.addHeader("tn", "");
            httpPost.addHeader("userid", "");
            httpPost.setEntity(new StringEntity(reqContent.toString(), "UTF-8"));
            HttpClient httpclient = new DefaultHttpClient();
            try {
            httpclient.getParams().setParameter(
                            "http.connection.timeout", connTimeout);
            httpclient.getParams().setParameter("http.socket.timeout",
                            soTimeout);
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status raises a plain Exception, which none of the catch clauses below
            // translate, so it reaches the caller unchanged.
            if (statusCode != 200) {
                throw new Exception("网络连接失败,状态码:" + response.getStatusLine());
            }
            InputStreamReader isr = new InputStreamReader(response.getEntity()
                            .getContent());
            BufferedReader br = new BufferedReader(isr);
            StringBuffer data = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                data.append(line);
            }
            ret = data.toString();
            // Decryption uses the caller's key, so it only works when that key matches the one
            // used to build the request body.
            if(GlobalNames.isEncrypt)
            ret = AES.decrypt(tnKey, ret);

            Gson gson = new Gson();
            Map map = gson.fromJson(ret, Map.class);
            // 00014: 令牌失效，重新获取后去掉签名字段重发
            if(!TextUtils.isEmpty((String)map.get("errorcode")) && map.get("errorcode").equals("00014")){
                // When getTn returns false, the original 00014 reply is returned unchanged.
                if(getTn()){
                    // The outgoing body is reparsed to recover its top-level fields. The six names
                    // skipped below are dropped before re-signing, and the TreeMap orders the
                    // remaining fields by name.
                    Map oldRequest = gson.fromJson(reqContent, Map.class);
                    Iterator it = oldRequest.keySet().iterator();
                    Map<String, String> realMap = new TreeMap<>();
                    while(it.hasNext()){
                        String fieldName = (String) it.next();
                        if(fieldName.equals("mId"))
                            continue;
                        if(fieldName.equals("signType"))
                            continue;
                        if(fieldName.equals("key"))
                            continue;
                        if(fieldName.equals("param"))
                            continue;
                        if(fieldName.equals("ol"))
                            continue;
                        if(fieldName.equals("sign"))
                            continue;
                        realMap.put(fieldName, (String) oldRequest.get(fieldName));
                    }
                    // getRequest is used rather than getRsaRequest because getTn has just stored a
                    // token. The resend goes back through this same method, so a further 00014
                    // reply starts another refresh.
                    String content = SignUtil.getRequest(realMap, key);
                    ret = sendSSLHttpPost(content, url, connTimeout, soTimeout, key);
                }
            }
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (YlzHttpException e) {
            // Rewrapping keeps only the message and drops the original stack trace.
            throw new YlzHttpException(e.getMessage());
        }catch (HttpHostConnectException ex) {
            // Connection refusals and the two timeout kinds become YlzHttpException with fixed
            // messages: -C for a connect timeout and -S for a socket read timeout.
            throw new YlzHttpException("网络连接失败,请检查本地网络");
        } catch (ConnectTimeoutException ex) {
            throw new YlzHttpException("连接超时-C");
        } catch (SocketTimeoutException ex) {
            throw new YlzHttpException("连接超时-S");
        }
        return ret;
    }

    /**
     * Sends the same request as sendSSLHttpPost but returns the body bytes as received, with no
     * decryption, no JSON parsing and no token retry.
     */
    public static byte[] sendSSLHttpPostByByte(String reqContent, String url, int connTimeout, int soTimeout, String key) throws Exception{
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type",	"application/json");
        httpPost.addHeader("Accept", "application/json");
        byte[] ret = null;
        try {
            httpPost.addHeader("vc", YLZPayAssistEx.getVersonCode());
            httpPost.addHeader("pf", "1");
            httpPost.addHeader("tn", "");
            httpPost.addHeader("userid", "");
            httpPost.setEntity(new StringEntity(reqContent.toString(), "UTF-8"));
            HttpClient httpclient = new DefaultHttpClient();
            try {
            httpclient.getParams().setParameter(
                    "http.connection.timeout", connTimeout);
            httpclient.getParams().setParameter("http.socket.timeout",
                    soTimeout);
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new Exception("网络连接失败,状态码:" + response.getStatusLine());
            }
            ret = InputStreamUtils.InputStreamTOByte(response.getEntity().getContent());
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (YlzHttpException e) {
            throw new YlzHttpException(e.getMessage());
        }catch (HttpHostConnectException ex) {
            throw new YlzHttpException("网络连接失败,请检查本地网络");
        } catch (ConnectTimeoutException ex) {
            throw new YlzHttpException("连接超时-C");
        } catch (SocketTimeoutException ex) {
            throw new YlzHttpException("连接超时-S");
        }
        return ret;
    }

    /**
     * Same as sendSSLHttpPost without the 00014 check. getTn posts through it, so a failing
     * refresh cannot trigger another refresh.
     */
    private static String sendSSLHttpPostNoCheckTn(String reqContent, String url, int connTimeout, int soTimeout, String key) throws Exception{
        String ret = "";
        String tnKey = key;
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type",	"application/json");
        httpPost.addHeader("Accept", "application/json");
        try {
            httpPost.addHeader("vc", YLZPayAssistEx.getVersonCode());
            httpPost.addHeader("pf", "1");
            httpPost.addHeader("tn", "");
            httpPost.addHeader("userid", "");
            httpPost.setEntity(new StringEntity(reqContent.toString(), "UTF-8"));
            HttpClient httpclient = new DefaultHttpClient();
            try {
            httpclient.getParams().setParameter(
                    "http.connection.timeout", connTimeout);
            httpclient.getParams().setParameter("http.socket.timeout",
                    soTimeout);
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new Exception("网络连接失败,状态码:" + response.getStatusLine());
            }
            InputStreamReader isr = new InputStreamReader(response.getEntity()
                    .getContent());
            BufferedReader br = new BufferedReader(isr);
            StringBuffer data = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                data.append(line);
            }
            ret = data.toString();
            if(GlobalNames.isEncrypt)
                ret = AES.decrypt(tnKey, ret);
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (YlzHttpException e) {
            throw new YlzHttpException(e.getMessage());
        }catch (HttpHostConnectException ex) {
            throw new YlzHttpException("网络连接失败,请检查本地网络");
        } catch (ConnectTimeoutException ex) {
            throw new YlzHttpException("连接超时-C");
        } catch (SocketTimeoutException ex) {
            throw new YlzHttpException("连接超时-S");
        }
        return ret;
    }

    /**
     * The JSONObject is serialised with toString and sent with the default timeouts.
     */
    public static String sendSSLHttpPost(JSONObject reqContent, String url, String key) throws Exception{
        return sendSSLHttpPost(reqContent.toString(), url, HttpConfig.HTTP_CONNECTION_TIMEOUT, HttpConfig.HTTP_SO_TIMEOUT, key);
    }

    /**
     * requestUrl is parsed as the URL, and the method is always POST. A null requestString sends
     * no body.
     */
    public static String httpsRequest(String requestString, String requestUrl) throws YlzHttpException {

        StringBuffer returnStr = new StringBuffer();
        try {
            // Initialising with null key and trust managers uses the platform defaults, so server
            // certificates are checked against the system trust store.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());

            SSLSocketFactory sf = sslContext.getSocketFactory();
            URL url = new URL(requestUrl);

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            try {
            conn.setSSLSocketFactory(sf);

            // doOutput must be true before getOutputStream is called below, or the connection
            // refuses to open an output stream.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            if ("GET".equalsIgnoreCase("POST"))
                conn.connect();

            // 往服务器端写内容
            if (requestString!=null) {
                OutputStream os = conn.getOutputStream();
                os.write(requestString.getBytes("UTF-8"));
                os.close();
            }
            // 读取服务器端返回的内容
            InputStream is = conn.getInputStream();
            // The reply is decoded as UTF-8 and, as in the other methods, line breaks are dropped
            // while reading.
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                returnStr.append(inputLine);
            }
            // The streams are closed here when the read succeeds; the connection is always disconnected.
            br.close();
            isr.close();
            is.close();
            } finally {
            conn.disconnect();
            }
        } catch (ConnectException ce) {
            // ConnectException is caught first so a refused or unreachable connection gets its own
            // message. Every other exception, including an HTTP error status raised by
            // getInputStream, falls through to the generic wrap below.
            throw new YlzHttpException("连接服务器超时!");
        } catch (Exception e) {
            throw new YlzHttpException("连接服务器失败："+e.getMessage());
        }
        return returnStr.toString();
    }
    /**
     * Requests a new token with service userToken and stores it in PayWomen.getSignTn. Returns
     * true only when the reply's errorcode equals GlobalNames.successCode and the entity was read;
     * every exception is printed and reported as false.
     */
    public static boolean getTn(){
        boolean ret = true;
        Gson gson = new Gson();
        // 构造明文数据头
        Map header = new HashMap();

        Map param = null;
        // The 20-character key encrypts param when encryption is on, travels RSA-encrypted under
        // key, and decrypts the reply inside sendSSLHttpPostNoCheckTn.
        String key = RandomStrUtil.getRandomString(20);
        try {
            param = new HashMap();
            // The token currently held is sent as sign, together with PayWomen.mid and
            // PayWomen.mOl.
            param.put("sign", PayWomen.getSignTn);
            param.put("mId", PayWomen.mid);
            param.put("signType", "RSA");
            param.put("service", "userToken");
            param.put("ol", PayWomen.mOl);

            // With encryption on, param holds the AES ciphertext of the map's JSON; otherwise the
            // map itself is embedded as a JSON object.
            if(GlobalNames.isEncrypt)
                header.put("param", AES.encrypt(key, new Gson().toJson(param)));
            else
                header.put("param", param);

            header.put("key", RSA.encrypt(key, GlobalNames.publicKey, "UTF-8"));

            String retJson = sendSSLHttpPostNoCheckTn(new Gson().toJson(header), GlobalNames.serverRoot,
                    HttpConfig.HTTP_CONNECTION_TIMEOUT,
                    HttpConfig.HTTP_SO_TIMEOUT, key);
            Map headerRet = gson.fromJson(retJson, Map.class);
            // A missing errorcode counts as failure, as does any code other than the success code.
            if(headerRet.get("errorcode")==null ||
                    !GlobalNames.successCode.equals(headerRet.get("errorcode"))) {
                ret = false;
            } else {
                Map entity = (Map) headerRet.get("entity");
                // A success reply without an entity throws NullPointerException here, which the
                // catch turns into false.
                PayWomen.getSignTn = (String) entity.get("signTn");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret=false;
        }
        return ret;
    }
}
