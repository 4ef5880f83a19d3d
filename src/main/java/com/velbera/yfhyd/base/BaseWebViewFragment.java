/*
 * Extends CordovaFragment without adding or overriding any members.
 */
package com.velbera.yfhyd.base;

import org.apache.cordova.CordovaFragment;

public class BaseWebViewFragment extends CordovaFragment {
}
