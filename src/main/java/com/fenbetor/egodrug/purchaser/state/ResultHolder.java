/*
 * Result of an operation identified by an int type. Status is 1 after markSucceeded, and 0 both
 * before any call and after markFailed, which also stores the error message. Data is set
 * separately.
 */
package com.fenbetor.egodrug.purchaser.state;

public class ResultHolder<T> {
    public void markSucceeded() {
        this.status = 1;
    }

    public void markFailed(String errorMessage) {
        this.status = 0;
        this.errorMessage = errorMessage;
    }

    private int status;
    private int type;
    private String errorMessage;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    private T data;

    public int getType() {
        return type;
    }

    public ResultHolder(int type) {

        this.type = type;
    }
}
