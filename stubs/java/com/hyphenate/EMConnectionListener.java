// Stand-in for the Hyphenate chat SDK's EMConnectionListener: told when the client logs in (connects) or out.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
