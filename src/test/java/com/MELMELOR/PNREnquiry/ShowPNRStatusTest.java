/*
 * End-to-end lookups. RailwayApiStub starts once on a free port, and before each test
 * railwayapi.base is set to that server's address. AsyncTasks are routed to a paused executor, so
 * fetches wait until the test runs them. status chains a MainActivity search, the intent it
 * started and a ShowPNRStatus built from that intent. It then runs the queued background work and
 * idles the main looper so the result reaches the screen.
 */
package com.MELMELOR.PNREnquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.ServerSocket;

import railwayapi.RailwayApiStub;

/** Lookups typed into the home screen, answered by the stand-in railway API in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ShowPNRStatusTest {

    private static String stub;
    /**
     * JUnit creates a new instance per test, so each test gets an empty queue.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    private static int freePort() throws IOException {
        // Port 0 lets the system choose a free port. The socket is closed on return so the server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startStub() throws IOException {
        int port = freePort();
        RailwayApiStub.main(new String[]{String.valueOf(port)});
        stub = "http://127.0.0.1:" + port + "/";
    }

    @Before
    public void pointAppAtStub() {
        System.setProperty("railwayapi.base", stub);
        // Installed before any activity is built, so tasks started during the test queue on
        // executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void clearSetting() {
        // Keeps the property set by these tests out of any later test in the same JVM.
        System.clearProperty("railwayapi.base");
    }

    private ShowPNRStatus status(String pnr) {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.search(main, pnr);
        ShowPNRStatus status = Robolectric.buildActivity(ShowPNRStatus.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The order matters: runAll performs the HTTP fetch and posts onPostExecute, and only the
        // idle that follows delivers it.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return status;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTicketAndOneRowPerPassenger() {
        View status = status("8524619370").getWindow().getDecorView();
        assertEquals("8524619370", text(status, R.id.pnr_number));
        assertEquals("12951", text(status, R.id.train_number));
        assertEquals("MUMBAI RAJDHANI", text(status, R.id.train_name));
        assertEquals("3A", text(status, R.id.class_name));
        assertEquals("CHART PREPARED", text(status, R.id.chart_status));
        assertEquals("MUMBAI CENTRAL", text(status, R.id.source));
        assertEquals("NEW DELHI", text(status, R.id.destination));
        assertEquals("BORIVALI", text(status, R.id.boarding_at));
        assertEquals("NEW DELHI", text(status, R.id.reservation_upto));

        LinearLayout parent = (LinearLayout) status.findViewById(R.id.parent_ll);
        // The passenger rows are the last three children of parent_ll. Counting back from
        // getChildCount skips whatever views come before them.
        int first = parent.getChildCount() - 3;
        // Each row is the serial number, the booking status and the current status, as the server
        // sends them for this PNR.
        String[][] rows = {{"1", "CNF,B2,23", "CNF,B2,23"}, {"2", "CNF,B2,24", "CNF,B2,24"}, {"3", "W/L 12,GNWL", "CNF,B3,7"}};
        for (int i = 0; i < 3; i++) {
            View row = parent.getChildAt(first + i);
            assertEquals(rows[i][0], text(row, R.id.serial));
            assertEquals(rows[i][1], text(row, R.id.book_pos));
            assertEquals(rows[i][2], text(row, R.id.curr_pos));
        }
    }

    @Test
    public void chartOtherThanYShowsNotPrepared() {
        assertEquals("CHART NOT PREPARED", text(status("2417305968").getWindow().getDecorView(), R.id.chart_status));
    }

    @Test
    public void answersThatAreNotATicketShowADialogWhoseOkOpensHome() throws IOException {
        // A well-formed path with a PNR the server does not hold gets response_code 410.
        assertDialog(status("1234567890"), "Incorrect PNR number entered");
        // With v2/ prepended, the request path no longer matches the server's pattern, so the
        // reply is response_code 404.
        System.setProperty("railwayapi.base", stub + "v2/");
        assertDialog(status("8524619370"), "Server busy.");
        // A newly freed port with nothing listening makes the connection fail, so no JSON arrives.
        System.setProperty("railwayapi.base", "http://127.0.0.1:" + freePort() + "/");
        assertDialog(status("8524619370"), "Wrong Input");
    }

    private static void assertDialog(ShowPNRStatus status, String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // startsWith lets the dialog append further text after the expected message.
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).startsWith(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }
}
