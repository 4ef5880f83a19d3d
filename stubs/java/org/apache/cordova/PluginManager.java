// Stand-in for Cordova's PluginManager: makes the plug-ins named in the host's config.xml when first called and
// hands them the page's calls.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final CordovaPreferences preferences;
    private final Map<String, String> pluginClasses;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();

    PluginManager(CordovaWebView webView, CordovaInterface cordova, Map<String, String> pluginClasses,
                  CordovaPreferences preferences) {
        this.webView = webView;
        this.cordova = cordova;
        this.pluginClasses = pluginClasses;
        this.preferences = preferences;
    }

    /** The plug-in registered under a service name, or null when none is or it can't be made. */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                LOG.e("PluginManager", "cannot make plug-in " + className, e);
                return null;
            }
            plugin.privateInitialize(cordova, webView, preferences);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Runs a call from the page: the plug-in's service name, the action, the call's id and its JSON arguments. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found");
            return;
        }
        try {
            if (!plugin.execute(action, new CordovaArgs(new JSONArray(rawArgs)), callbackContext)) {
                callbackContext.error("Invalid action");
            }
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
