/*
 * Launches the app once, waits for its first screen and then for the home banner. It prints every
 * visible non-empty text, sorted by its vertical position on screen, then the banner's pixel size
 * or a not-loaded marker. Native graphics mode makes views really draw, which the banner check
 * relies on.
 */
package com.welsavel.truereligion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavel.truereligion.home.HomeBannersTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The start command's host (see README): starts the stand-in backend, launches the app from the
 * manifest's launcher under Robolectric, draws its first screen until the home banner has loaded
 * and prints the texts it shows, top to bottom, and the banner's picture.
 * Not a test: surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Before Robolectric creates the Application, whose SDK start reaches the stand-in. */
    @BeforeClass
    public static void startBackend() {
        MainActivityStartTest.startBackend();
    }

    @Test
    public void start() {
        MainActivity activity = MainActivityStartTest.launch();
        MainActivityStartTest.shown(activity);
        // Records whether the banner loaded before the texts are gathered. The false case is
        // printed at the end instead of failing.
        boolean banner = HomeBannersTest.bannerShows(activity);

        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Collections.sort is stable, so texts at the same height keep the left-to-right order of
        // the view tree.
        Collections.sort(texts, new Comparator<TextView>() {
            @Override
            public int compare(TextView a, TextView b) {
                return Integer.compare(top(a), top(b));
            }
        });
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (TextView text : texts) {
            System.out.println(text.getText());
        }
        View view = activity.findViewById(R.id.homeBanner);
        System.out.println(banner ? "[home banner picture, " + view.getWidth() + "x" + view.getHeight() + "]"
                : "[home banner not loaded]");
    }

    private static void collect(View view, List<TextView> texts) {
        // An invisible view skips its whole subtree. Buttons are TextViews too, so their labels
        // are printed.
        if (!view.isShown()) {
            return;
        }
        // A view whose text is empty is left out, but its children are still searched.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static int top(View view) {
        // Index 1 is the y coordinate in screen pixels, the only value the sort uses.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
