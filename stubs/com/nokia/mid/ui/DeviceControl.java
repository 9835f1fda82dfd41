/*
 * Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members this project calls. This machine has no lights or vibrator, so they do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void flashLights(long duration) {
    }

    public static void setLights(int light, int level) {
    }

    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }
}
