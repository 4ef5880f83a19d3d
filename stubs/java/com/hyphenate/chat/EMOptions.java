// Stand-in for the Hyphenate chat SDK's EMOptions: client settings, kept but not acted on (there is no server).
package com.hyphenate.chat;

/**
 * Only stores each value in a private field with no getters, so settings can't be read back,
 * unlike Hyphenate's EMOptions, which has getters such as getAutoLogin.
 */
public class EMOptions {
    private String gcmNumber;
    private String mipushAppId;
    private String mipushAppKey;
    private boolean autoLogin = true;
    private boolean acceptInvitationAlways;
    private boolean requireAck;
    private boolean requireDeliveryAck;

    public void setGCMNumber(String gcmNumber) {
        this.gcmNumber = gcmNumber;
    }

    public void setMipushConfig(String appId, String appKey) {
        this.mipushAppId = appId;
        this.mipushAppKey = appKey;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }
}
