/*
 * Builds JSON request bodies. The parameters go under "param", AES-encrypted with the given key
 * when encryption is on. The key itself goes under "key", encrypted by RSA.encrypt with
 * GlobalNames.publicKey. getRequest first adds the fields held in PayWomen and an MD5 "sign" over
 * RSA.getContent of the parameters, while getRsaRequest skips that step. GlobalNames.isEncrypt
 * decides whether "param" is a cipher string or the plain map.
 */
package com.fenbetor.ylzpayment.sdk.util.charparser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.Logs;
import com.fenbetor.ylzpayment.sdk.util.MD5Utils;
import com.fenbetor.ylzpayment.sdk.util.RSA;
import com.fenbetor.ylzpayment.sdk.util.aes.AES;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {
    /**
     * 对数据加密，获得加密之后的数据
     * @param map 待加密的map
     * @param key  密钥
     */
    public static String getRequest(Map<String, String> map, String key){
        Map<String, Object> requestMap;
        // A null map becomes an empty TreeMap, so the request still carries the account fields and
        // a sign.
        if(map == null){
            map = new TreeMap<>();
        }
        requestMap = getRequestMap(map, key);
        Gson gson = new Gson();
        String str = gson.toJson(requestMap);
        Logs.d("connect", "加密后：" + str);
        return str;
    }

    /**
     * 对数据加密（不添加签名），获得加密后的数据
     * @param map 待加密的map
     * @param key  密钥
     */
    public static String getRsaRequest(Map<String, String> map, String key){
        Map<String, Object> requestMap;
        if(map == null){
            map = new TreeMap<>();
        }
        requestMap = getRequestRsaMap(map, key);
        Gson gson = new Gson();
        return gson.toJson(requestMap);
    }
    /**
     * Writes into the caller's map, so the fixed fields and the new sign stay in it after the
     * call.
     */
    private static Map<String, Object> getRequestMap(Map<String, String> map, String key) {
        Map<String, Object> sendMap = new TreeMap<>();
        map.put("mId", PayWomen.mid);
        map.put("ol", PayWomen.mOl);
        map.put("signTn", PayWomen.getSignTn);
        map.put("signType", "MD5");
        //存入openId
        map.put("openId", PayWomen.mOpenid);

        //如果sign里的值有的话，就移除他，因为编译Sign的时候，出去编译签名的Map的sign
        if(!TextUtils.isEmpty(map.get("sign"))){
            map.remove("sign");
        }
        String content = RSA.getContent(map);
        Logs.d("connect", "content:" + content);
        //签名为content的MD5值
        map.put("sign", MD5Utils.getMD5String(content));
        // When encryption is off, the map object itself goes under "param", and Gson nests it as a
        // JSON object rather than a string.
        if (GlobalNames.isEncrypt) {
            sendMap.put("param", AES.encrypt(key, new Gson().toJson(map)));
        } else {
            sendMap.put("param", map);
        }
        // Both branches send the key, so the receiver gets it even when "param" is plain.
        sendMap.put("key", RSA.encrypt(key, GlobalNames.publicKey, "UTF-8"));
        return sendMap;
    }

    /**
     * 对参数进行加密，不添加签名
     * @param map 待加密的map
     * @param key  密钥
     */
    private static Map<String, Object> getRequestRsaMap(Map<String, String> map, String key) {
        // No account fields or sign are added here; the map is sent as given.
        Map<String, Object> sendMap = new HashMap<>();
        if (GlobalNames.isEncrypt) {
            sendMap.put("param", AES.encrypt(key, new Gson().toJson(map)));
        } else {
            sendMap.put("param", map);
        }
        sendMap.put("key", RSA.encrypt(key, GlobalNames.publicKey, "UTF-8"));
        return sendMap;
    }
}
