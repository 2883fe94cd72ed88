package com.ixnorex.lovehoroscope;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import predictions.PredictionServer;

/**
 * The start: runs the replacement predictions server, launches ActivityMain under Robolectric as
 * the launcher does and prints what the screen shows. Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static HttpServer server;
    static PausedExecutorService fetches;

    /** Starts the replacement server once and points Config at it. */
    static void serve() throws Exception {
        if (server == null) {
            server = PredictionServer.start(0);
        }
        Config.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/horoscope/";
    }

    /** Launches the app's launcher activity as the launcher does; its fetch waits for fetch(). */
    static ActivityMain open() {
        fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixnorex.lovehoroscope");
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    /** Lets the pending fetch run and its result reach the screen. */
    static void fetch() {
        fetches.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityMain launch() {
        ActivityMain main = open();
        fetch();
        return main;
    }

    @Test
    public void start() throws Exception {
        serve();
        ActivityMain main = launch();
        GridView grid = main.findViewById(R.id.list);
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println(((HashMap<?, ?>) grid.getItemAtPosition(i)).get("NAME"));
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Opened next: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        server.stop(0);
    }
}
