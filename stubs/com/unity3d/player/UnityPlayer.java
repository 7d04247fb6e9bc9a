package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player: a plain view. UnitySendMessage logs each message and
 * hands it to every listener, in place of the game's scripts.
 */
public class UnityPlayer extends FrameLayout {
    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    public static final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
        for (MessageListener listener : listeners) {
            listener.onMessage(gameObject, method, message);
        }
    }
}
