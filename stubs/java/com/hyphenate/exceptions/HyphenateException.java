// Stand-in for the Hyphenate chat SDK's HyphenateException: thrown when a message attribute is missing or of
// another kind.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public HyphenateException(String description) {
        this(-1, description);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
