/*
 * Keeps login data in an app-private SharedPreferences file. It stores a semicolon-joined list of
 * phone numbers, and a validate_token that joins the phone, the MD5 of password plus salt, and the
 * salt, RSA-encrypted with publicKey1 and decrypted with privateKey1 on read. init must run before
 * any static accessor, because they all read the static sp field it sets; calling init again
 * replaces that field.
 */
package com.fenbetor.ylzpayment.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于RSA和MD5加密算法的认证信息存储组件
 */
public class SPHelper {
    private static SPHelper spHelper;
    private Context context;
    private static SharedPreferences sp;
    private static String privateKey1=   "YOUR_RSA_PRIVATE_KEY";

    private static String publicKey1= "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC46JsJg4FD3a1PYbi1VuHPpVWRYS3pVtLLJtg5b2+by2SATeC6VPveEjLW6CN1Fnx/vOsPDU9CXZj8MNDziumezleXzV6BNUrOP5C2ngtdpKCngGWl2glVU1sWtTVOUexK4OoXjOhzqw0r8XRQJLNlNBvZQN8baQb4fwE1cksISwIDAQAB";
    private SPHelper(Context context){
        this.context=context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        sp=context.getSharedPreferences("jkt_sdk_ylz_payment_sp", 0);
    }
    public static void init(Context context){
        spHelper=new SPHelper(context);}


    public static List<String> getLoginPhoneList(){
        List<String> dataList=new ArrayList<String>();
        String dataStr=sp.getString("login_phone","");
        if(!TextUtils.isEmpty(dataStr)){
            // A missing or empty value gives an empty list; otherwise each part between semicolons
            // becomes one entry, e.g. "a;b" gives two entries.
            String[] datas=dataStr.split(";");
            for (String s:datas) {
                dataList.add(s);
            }
        }
        return dataList;
    }
    /**
     * 存储用户曾经登陆的手机号,这样方便认证页面进行自动联想处理...
     * */
    public static void setLoginPhone(String loginPhone){
        String dataStr=sp.getString("login_phone","");//取出之前的账号存储数据..
        if(!TextUtils.isEmpty(dataStr)){//如果不为空..
            // The check is a substring test on the whole joined text, so e.g. with "12345" stored,
            // "234" is not appended.
            if(!dataStr.contains(loginPhone)){
                dataStr+=";"+loginPhone;
            }
        }  else{//如果为空
            dataStr=loginPhone;
        }
        SharedPreferences.Editor edit=sp.edit();
        edit.putString("login_phone",dataStr);//将新登陆的手机号组写入..
        edit.apply();

    }
    /**
     * 存储认证信息的数据...
     * */
    public static void setLoginMsg(String loginPhone,String pass,String salt){
        // If any of the three values is empty, the token is overwritten with an empty string
        // rather than storing partial data.
        if(TextUtils.isEmpty(loginPhone)||TextUtils.isEmpty(pass)||TextUtils.isEmpty(salt)){//三者均不能为空..
            SharedPreferences.Editor edit=sp.edit();
            edit.putString("validate_token","");//存入空值..
            edit.apply();
        }else {
            String passMd5 = MD5Utils.getMD5String(pass+salt);//pass拼接一个salt..密文存储
            //按照特定格式组合数据作为validate_token进行存储
            String validateToken=loginPhone+"========"+passMd5+"========"+salt;
            String validateTokenEncryption=RSA.encrypt(validateToken,publicKey1,"utf-8");
            SharedPreferences.Editor edit=sp.edit();
            edit.putString("validate_token",validateTokenEncryption);
            edit.apply();
        }
    }
    /**
     * 返回登陆认证相关的详细的信息..
     * */
    public static String getLoginMsg(){
        String dataStr=sp.getString("validate_token","");
        // Reverses setLoginMsg, giving back the phone========hash========salt text that was
        // encrypted there.
        String validateToken=RSA.decrypt(dataStr,privateKey1,"utf-8");
        return validateToken;
    }

}
