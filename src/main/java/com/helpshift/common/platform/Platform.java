package com.helpshift.common.platform;

/** What the app hands in: its strings, the device and the support server. */
public interface Platform {
    String getString(String key);

    Device getDevice();

    Network getNetwork();
}
