/*
 * Reports whether the device currently has a network connection.
 */
package com.helpshift.common.platform;

public interface Device {
    boolean isNetworkAvailable();
}
