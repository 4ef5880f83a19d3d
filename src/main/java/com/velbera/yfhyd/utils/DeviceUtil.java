/*
 * Empty utility class that declares no members.
 */
package com.velbera.yfhyd.utils;

public class DeviceUtil {
}
