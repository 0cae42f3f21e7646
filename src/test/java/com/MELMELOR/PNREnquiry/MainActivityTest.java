/*
 * Robolectric tests that drive MainActivity only through its views. start builds an activity, and
 * search types a PNR and clicks the search button. The tests then check the "url" extra of the
 * next started activity and the PNRs saved in MainActivity.MyPREFERENCES under keys pnr1 to pnr5.
 * ShowPNRStatusTest reuses start and search.
 */
package com.MELMELOR.PNREnquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup drives the activity through creation to resumed. Each call gives a fresh activity that
     * reads the saved PNRs again, which is how the list tests see what earlier searches stored.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void search(MainActivity activity, String pnr) {
        ((TextView) activity.findViewById(R.id.pnr_editText)).setText(pnr);
        activity.findViewById(R.id.search).performClick();
    }

    private static SharedPreferences prefs(MainActivity activity) {
        // Mode 0 is MODE_PRIVATE; this opens the same preferences file the activity writes to.
        return activity.getSharedPreferences(MainActivity.MyPREFERENCES, 0);
    }

    @Test
    public void searchSavesThePnrAndOpensItsStatus() {
        MainActivity activity = start();
        search(activity, "8524619370");
        // A 10-digit PNR is placed between the fixed path segments of the status URL.
        assertEquals("https://api.railwayapi.com/pnr_status/pnr/8524619370/apikey/YOUR_API_KEY/",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals("8524619370", prefs(activity).getString("pnr1", null));
    }

    @Test
    public void shortPnrShowsDialogWhoseOkEmptiesTheField() {
        MainActivity activity = start();
        // Five digits is rejected, so no status screen opens and a dialog appears instead.
        search(activity, "85246");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Check your PNR and try again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog click posted to the main looper before the field is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.pnr_editText)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs(activity).getString("pnr1", null));
    }

    @Test
    public void fiveLatestPnrsShowNewestFirstAndOpenWithoutBeingSavedAgain() {
        MainActivity activity = start();
        search(activity, "1000000001");
        search(activity, "1000000002");
        // After two saved searches, a fresh activity keeps the third slot hidden, so only filled
        // slots show.
        assertEquals(View.GONE, start().findViewById(R.id.pnr3).getVisibility());

        // Adds 1000000003 to 1000000006, making six searches for five slots. The oldest,
        // 1000000001, drops out, leaving pnr1=1000000006 down to pnr5=1000000002 (button i shows 6
        // - i).
        for (int i = 3; i <= 6; i++) {
            search(activity, "100000000" + i);
        }
        activity = start();
        int[] buttons = {R.id.pnr1, R.id.pnr2, R.id.pnr3, R.id.pnr4, R.id.pnr5};
        for (int i = 0; i < 5; i++) {
            Button button = (Button) activity.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals("100000000" + (6 - i), button.getText().toString());
        }

        activity.findViewById(R.id.pnr5).performClick();
        assertEquals("https://api.railwayapi.com/pnr_status/pnr/1000000002/apikey/YOUR_API_KEY/",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // pnr1 is still 1000000006 after the click. Saving 1000000002 again would have moved it to
        // pnr1.
        assertEquals("1000000006", prefs(activity).getString("pnr1", null));
        assertEquals("1000000002", prefs(activity).getString("pnr5", null));
    }
}
