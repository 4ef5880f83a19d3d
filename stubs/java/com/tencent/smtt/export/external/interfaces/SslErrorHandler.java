// Stand-in for Tencent X5's SslErrorHandler: goes on with or cancels a page that has a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
