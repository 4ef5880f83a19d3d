/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding. The key comes from the first
 * 16 bytes of a string, the IV is a constant, and ciphertext is passed around as Base64. encrypt
 * catches any failure and returns null, while decrypt passes failures to the caller. main
 * round-trips a sample JSON payload, enlarged to four copies, and prints the lengths.
 */
package com.fenbetor.ylzpayment.sdk.util.aes;

import com.fenbetor.ylzpayment.sdk.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static String encrypt(String key, String plainText) {
        String s = null;
        try {
            SecretKeySpec skey = getKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is fixed, so the same key and plaintext always give the same ciphertext, and
            // decrypt must build the identical IV.
            cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec("0102030405060708".getBytes()));
            // The output is the UTF-8 length rounded up to the next multiple of 16: 20 bytes
            // become 32, and 16 bytes also become 32 because PKCS5 always adds padding.
            byte[] cipherByte = cipher.doFinal(plainText.getBytes("UTF-8"));
            s = Base64.encode(cipherByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        String s = null;
        try {
            SecretKeySpec skey = getKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec("0102030405060708".getBytes()));
            byte[] cipherByte = Base64.decode(cipherText);
            byte[] plainBytes = cipher.doFinal(cipherByte);
            s = new String(plainBytes,"UTF-8");
        } catch (Exception e) {
            // The exception is rethrown unchanged, so Base64, key or padding errors reach the
            // caller.
            throw e;
        }
        return s;
    }

    private static SecretKeySpec getKey(String key) throws Exception {
        // Uses the platform default charset, so a non-ASCII key can map to different bytes on
        // different platforms.
        byte[] keyByte = key.getBytes();
        byte[] keyBytes = new byte[16];
        // Bytes past the sixteenth are ignored and shorter keys are zero-padded, giving an AES-128
        // key; e.g. a 5-byte key becomes those 5 bytes plus 11 zeros.
        for (int i = 0; i < keyByte.length; i++) {
            if (i < 16) {
                keyBytes[i] = keyByte[i];
            }
        }
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static void main(String[] args) throws Exception {
        String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC46JsJg4FD3a1PYbi1VuHPpVWRYS3pVtLLJtg5b2+by2SATeC6VPveEjLW6CN1Fnx/vOsPDU9CXZj8MNDziumezleXzV6BNUrOP5C2ngtdpKCngGWl2glVU1sWtTVOUexK4OoXjOhzqw0r8XRQJLNlNBvZQN8baQb4fwE1cksISwIDAQAB";
        String cipherText = "{\"body\":\"人民医院主任号\",\"flagTime\":\"201505190944444\",\"mId\":\"3501030041\",\"notifyBackUrl\":\"http://www.baidu.com/back\",\"notifyFrontUrl\":\"http://www.baidu.com/front\",\"openId\":\"Vo0rvdTtvsfQRqLSBvCr3zUVlptw4t\",\"orderType\":\"003\",\"outTradeNo\":\"yjy201505190944444\",\"payDelayTime\":\"30\",\"price\":\"10\",\"quantity\":\"1\",\"sellerId\":\"2208000001\",\"service\":\"payOrder\",\"sign\":\"bC/811TBBCDSUr2pAXIkHZJDzRgM90IUdGIB5wsnVoZ/TTvWrpF6Gb/E4CsTXlgXHvE51tn1Qp9cKfL3iLXWG1tDXHAlvsh4Xpjlcj53zYpzGEqx01Lsa9KoNktw5bKgR3kpTMmZoivhiboAd236S9I3jB8tbckifVLwEXp+fPI=\",\"subject\":\"挂号费\",\"totalFee\":\"10.00\"}";
        int loopCount = 2;
        for (int i = 0;i < loopCount;i++) {
            // Each pass doubles the text, so two passes give four copies of the sample.
            cipherText = cipherText + cipherText;
        }

        System.out.println("密钥：" + key);
        String finalText = encrypt(key, cipherText);
        String plainText = decrypt(key, finalText);
        System.out.println("AES加密");
        System.out.println("明文位长度:" + cipherText.getBytes().length);
        System.out.println("明文长度:" + cipherText.length());
        System.out.println("密文长度-->" + finalText.length());
        System.out.println("加密前明文-->" + cipherText);
        System.out.println("解密后明文-->" + plainText);
    }
}
