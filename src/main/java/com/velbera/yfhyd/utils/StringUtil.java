package com.velbera.yfhyd.utils;

public class StringUtil {

    /**
     * Throws even through reflection, so this class is never instantiated.
     */
    private StringUtil() {
        throw new AssertionError();
    }

    /**
     * is null or its length is 0
     *
     * <pre>
     * isEmpty(null) = true;
     * isEmpty(&quot;&quot;) = true;
     * isEmpty(&quot;  &quot;) = false;
     * </pre>
     *
     * @param str
     * @return if string is null or its size is 0 return true, else return false.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
