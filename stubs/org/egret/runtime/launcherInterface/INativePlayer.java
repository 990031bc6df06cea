/*
 * Stand-in for the Egret runtime's INativePlayer (the engine is not to be had here): only the
 * nested interface that the game's callNative and onNativeCallback messages go through.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
