/* Stand-in for the Unity engine's interface through which the player tells its host of an unload or a quit. */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
