package com.dallator.armourkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallator.armourkey.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): `mvn -q test -Dtest=StartApp`. Starts the lock-server
 * stand-in, launches SplashActivity as the launcher would, follows the screens it opens and prints
 * the one that stays open with the texts it shows. Not run by `mvn test`.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent started;
        while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
            System.out.println("opened " + screen.getClass().getSimpleName() + ", which started "
                    + started.getComponent().getShortClassName());
            screen = open(started);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), screen.getResources());
    }

    private static void print(View view, Resources res) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence shown = t.length() > 0 ? t.getText() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            String name = t.getClass().getSimpleName();
            if (view.getId() != View.NO_ID) {
                try {
                    name = res.getResourceEntryName(view.getId());
                } catch (Resources.NotFoundException e) {
                    // an id that is no resource's
                }
            }
            if (shown.length() > 0) System.out.println("  " + name + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), res);
    }
}
