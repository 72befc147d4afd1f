package com.welnerel.sonsmemesengracados;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.StubServer;

import java.util.concurrent.Callable;

/**
 * The stand-in server of stubs/ on the port the app's settings name by default, and a wait for the
 * app's AsyncTasks, whose work runs on real threads and whose results wait on the main looper.
 */
public class Backend {

    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server == null)
            server = StubServer.start(Integer.getInteger("stub.port", 8089));
        return server;
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
