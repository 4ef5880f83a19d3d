/*
 * Performs blocking HTTP calls with HttpURLConnection: a form-encoded POST and a GET that return
 * the body as a String, and a GET that returns raw bytes. Each call waits up to 10 s to connect
 * and 5 s per read, and treats only status 200 as success. Any other status, and any exception,
 * prints a stack trace and returns null. In every path the connection is disconnected in finally.
 */
package com.fenbetor.ylzpay.utils;

import android.accounts.NetworkErrorException;

import com.fenbetor.ylzpayment.sdk.util.InputStreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
    public static String post(String path, String postStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            //POST请求
            conn.setRequestMethod("POST");
            //超时
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            //打开输出流
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // The body is written as-is under this content type, so the caller must pass an
            // already encoded key=value&key=value string.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();  //获取一个输出流，向服务器写数据
            // getBytes() with no argument uses the platform default charset, which on Android is
            // UTF-8.
            os.write(postStr.getBytes());
            os.flush();
            os.close();

            //响应状态码
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                //获取服务器返回的输入流
                InputStream is = conn.getInputStream();
                return getStringFromInputStream(is);
            } else {
                // The thrown exception lands in the catch below, so the caller gets null just as
                // for a connection failure.
                throw new NetworkErrorException("response status is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally runs even after the return inside try, so the connection is released only
            // after the body has been read.
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    public static String get(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            //GET请求
            conn.setRequestMethod("GET");
            //超时
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);

            //响应状态码
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                //获取服务器返回的输入流
                InputStream is = conn.getInputStream();
                return getStringFromInputStream(is);
            } else {
                throw new NetworkErrorException("response status is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }


    public static byte[] getByte(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            //GET请求
            conn.setRequestMethod("GET");
            //超时
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);

            //响应状态码
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                //获取服务器返回的输入流
                InputStream is = conn.getInputStream();
                // The same 200-only rule applies, but the body is returned as bytes for image
                // decoding rather than as text.
                return InputStreamUtils.InputStreamTOByte(is);
            } else {
                throw new NetworkErrorException("response status is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }


    private static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads 1 KB chunks until read returns -1 at end of stream, gathering every byte before
        // decoding, so a multi-byte character split across chunks stays whole.
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        // This decodes with the platform default charset, whatever charset the response declares.
        String state = baos.toString();   //把流中的数据转换成字符串
        baos.close();
        return state;
    }
}
