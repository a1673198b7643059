package com.unity3d.player;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for Unity's UnityPlayer (the game engine is not here): it keeps and logs
 * each message a game object would receive, as "object.method(message)".
 */
public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        // Only recorded, unlike Unity, which calls the named object's method.
        messages.add(line);
        Log.i("UnityPlayer", line);
    }
}
