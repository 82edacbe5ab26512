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
 * saves it as target/start.png. With -Duser=EMAIL a user of that email signs up first.
 * Run: mvn -B test -Dtest=Start [-Duser=EMAIL] [-Dlink=URL]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Screens.installProviders();
        String email = System.getProperty("user");
        if (email != null && !email.isEmpty()) {
            AccountsTest.signUp(email);
        }
        Activity screen = Screens.launch(System.getProperty("link"));
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen)) {
            System.out.println(text);
        }
        Screens.savePng(screen, "target/start.png");
        System.out.println("== saved target/start.png");
    }
}
