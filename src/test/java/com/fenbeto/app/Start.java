package com.fenbeto.app;

import android.app.Activity;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as its launcher icon (or, with -Dlink=URL, a share link) would, through
 * the real Application, follows the screens it opens, prints the texts of the one it ends on and
 * saves it as target/start.png. Run: mvn -B test -Dtest=Start [-Dlink=URL]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Screens.installProviders();
        Activity screen = Screens.launch(System.getProperty("link"));
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen)) {
            System.out.println(text);
        }
        Screens.savePng(screen, "target/start.png");
        System.out.println("== saved target/start.png");
    }
}
