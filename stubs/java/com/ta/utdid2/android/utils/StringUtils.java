// Stand-in for the UTDID library's StringUtils (shipped with the Alipay SDK): the empty-string test.
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
