/*
 * Robolectric test that finds the launcher activity through the package manager instead of naming
 * it, starts it with that launcher Intent, and prints its title and an indented walk of the
 * visible views. It asserts nothing, so it fails only if startup or the walk throws.
 */
package com.norberia.darwin.norberia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * L'inici de l'app a Robolectric, el seu amfitrió aquí (mvn test -Dtest=Inici): obre l'activitat
 * del llançador com ho fa l'intent del llançador i escriu el que mostra la pantalla.
 */
@RunWith(RobolectricTestRunner.class)
public class Inici {

    @Test
    public void inici() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass turns the manifest's class name into a class buildActivity accepts, and
        // throws ClassCastException if that class is not an Activity.
        Activity activitat = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activitat.getTitle() + " (" + activitat.getLocalClassName() + ")");
        mostra(activitat.getWindow().getDecorView(), "");
    }

    private static void mostra(View v, String sagnat) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Robolectric guarda les pestanyes a l'ombra del TabHost, no al TabWidget
        String text = v instanceof TabHost ? "pestanya " + ((TabHost) v).getCurrentTab() + ": "
                + shadowOf(shadowOf((TabHost) v).getCurrentTabSpec()).getIndicatorLabel()
                : v instanceof TextView ? ((TextView) v).getText().toString()
                : v instanceof AdapterView && ((AdapterView<?>) v).getSelectedItem() != null
                ? ((AdapterView<?>) v).getSelectedItem().toString()
                : v.getContentDescription() != null ? v.getContentDescription().toString() : "";
        // Views without an id return View.NO_ID, which is -1, so only positive ids are turned into
        // entry names.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        // A view with neither text nor id is not printed, but its children are still walked, two
        // spaces deeper for each level.
        if (!text.isEmpty() || !id.isEmpty()) System.out.println(sagnat + v.getClass().getSimpleName() + id + " " + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) mostra(((ViewGroup) v).getChildAt(i), sagnat + "  ");
        }
    }
}
