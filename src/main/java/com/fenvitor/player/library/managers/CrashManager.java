/*
 * Holds no state or behaviour beyond a public no-argument constructor.
 */
package com.fenvitor.player.library.managers;

public class CrashManager {

    public CrashManager() {
    }
}
