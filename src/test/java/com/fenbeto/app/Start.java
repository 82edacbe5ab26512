package com.fenbeto.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.utils.Base64Helper;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start: opens the app as its launcher icon (or, with -Dlink=URL, a share link) would, through
 * the real Application, follows the screens it opens, prints the texts of the one it ends on (and
 * of its open dialog) and saves it as target/start.png.
 * Run: mvn -B test -Dtest=Start [-Duser=EMAIL [-Dlists=NAME,NAME]] [-Dshared=EMAIL] [-Dlink=URL] [-Dtap=TEXT,TEXT]
 * -Duser: a user of that email signs up first (password "motdepasse"), with the lists -Dlists names.
 * -Dshared: before that, the user of that email saves the list "Liste partagée" and the start
 * opens the share link of it. -Dtap: then taps in turn the views (of the dialog, when one is open)
 * that show these texts, following the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Screens.installProviders();
        String link = System.getProperty("link");
        String owner = System.getProperty("shared", "");
        if (!owner.isEmpty()) {
            AccountsTest.signUp(owner);
            ProductListModel shared = new ProductListModel("Liste partagée", ProductListModel.Type.NORMAL);
            shared.save();
            link = "https://share.example/" + android.net.Uri.encode(Base64Helper.encodeString(shared.toSharableJson().toString()));
            ParseUser.logOut();
        }
        String email = System.getProperty("user", "");
        if (!email.isEmpty()) {
            AccountsTest.signUp(email);
            for (String name : System.getProperty("lists", "").split(",")) {
                if (!name.isEmpty()) {
                    new ProductListModel(name, ProductListModel.Type.NORMAL).save();
                    Thread.sleep(5);
                }
            }
        }
        Activity screen = Screens.launch(link);
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                screen = tap(screen, text);
            }
        }
        Screens.savePng(screen, "target/start.png");
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen)) {
            System.out.println(text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : Screens.texts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
        System.out.println("== saved target/start.png");
    }

    /** Clicks the view showing the text (or the nearest clickable view holding it) and follows what it opens. */
    private static Activity tap(Activity screen, String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        View view = find(root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        }
        view.performClick();
        Screens.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? screen : Screens.follow(next);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
