// Stand-in for the Hyphenate chat SDK's EMClient: logs in and out at once through the callback (no server), keeps
// the logged-in user in memory and hands out the in-memory chat manager.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;
    private volatile String currentUserNick;
    private boolean debugMode;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** Any non-empty name and password log in; a second login before logout answers USER_ALREADY_LOGIN. */
    public void login(String userName, String password, EMCallBack callback) {
        if (currentUser != null) {
            callback.onError(EMError.USER_ALREADY_LOGIN, "User is already login");
        } else if (userName == null || userName.isEmpty()) {
            callback.onError(EMError.INVALID_USER_NAME, "Invalid user name");
        } else if (password == null || password.isEmpty()) {
            callback.onError(EMError.INVALID_PASSWORD, "Invalid password");
        } else {
            currentUser = userName;
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
            callback.onSuccess();
        }
    }

    /** Forgets the user and the user's conversations. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        // unbindToken is ignored here, since this stub holds no push token to unbind.
        currentUser = null;
        currentUserNick = null;
        chatManager.clear();
        callback.onSuccess();
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    /**
     * In the SDK this is also true for a login kept from an earlier run; this stub saves nothing,
     * so it matches isConnected and is false again after a restart.
     */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }
}
