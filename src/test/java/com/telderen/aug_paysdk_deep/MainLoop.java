package com.telderen.aug_paysdk_deep;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper while background threads work, until a condition holds or time is up. */
public class MainLoop {
    /**
     * Idles the looper at least once, even for millis 0, and returns whether the condition held
     * before time ran out.
     */
    public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static void settle() throws Exception {
        until(() -> false, 300);
    }
}
