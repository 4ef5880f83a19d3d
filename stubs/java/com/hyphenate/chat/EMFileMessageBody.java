// Stand-in for the Hyphenate chat SDK's EMFileMessageBody: a message part held in a file; with no file server,
// sending "uploads" it by giving the local file's URI as its remote URL.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;
    private String remoteUrl;
    private String secret;

    protected EMFileMessageBody(File localFile) {
        this.localUrl = localFile.getPath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }


    public String getSecret() {
        return secret;
    }


    void upload() {
        if (remoteUrl == null) {
            remoteUrl = new File(localUrl).toURI().toString();
            secret = "";
        }
    }
}
