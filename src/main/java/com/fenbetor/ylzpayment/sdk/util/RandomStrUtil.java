/*
 * Builds a string of the requested length by drawing each character at random from a fixed
 * alphabet string, using a new Random on every call.
 */
package com.fenbetor.ylzpayment.sdk.util;

import java.util.Random;

public class RandomStrUtil { 
    public static String getRandomString(int length){ 
        Random random=new Random(); 
        StringBuffer sb=new StringBuffer(); 
        // A length of zero or less skips the loop and returns an empty string.
        for(int i=0;i<length;i++){ 
            int number=random.nextInt("ABCDEFGHIJKLMpqrstuvwNOPRSTUVWXklmnopqrstuvQRSTUVWXYZabcdefghijLMNOPQwxyz0123456789".length()); 
            sb.append("ABCDEFGHIJKLMpqrstuvwNOPRSTUVWXklmnopqrstuvQRSTUVWXYZabcdefghijLMNOPQwxyz0123456789".charAt(number)); 
        } 
        return sb.toString(); 
    } 
    
}
