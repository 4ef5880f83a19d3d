// Stand-in for Cordova's CordovaInterface: what plug-ins get of their host.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
