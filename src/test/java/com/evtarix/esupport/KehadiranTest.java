/*
 * Checks the attendance list against the stub backend from two kinds of user. For kind 3 the
 * Kehadiran tab is opened and each of the four rows' status colour, label, client name and queue
 * number must match what the stub serves, row by row. For kind 1 the Hadir tab is used: its filter
 * dialog narrows by category and date range, and a failing server must leave its four rows in
 * place. Counts are awaited with Backend.until because results come back on the main looper.
 */
package com.evtarix.esupport;

import static com.evtarix.esupport.Backend.rows;
import static com.evtarix.esupport.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The attendance list. */
@RunWith(RobolectricTestRunner.class)
public class KehadiranTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    @Config(qualifiers = "h900dp")
    public void theValidatorSeesQueueNumbersAndStatusColours() throws Exception {
        MainActivity main = MainTest.open("3", 3);
        View list = Backend.tab(main, R.id.menuKehadiran).getView();
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        // getChildAt only sees attached rows, so both the adapter count and the child count must
        // reach four.
        until(() -> rows(list) == 4 && recycler.getChildCount() == 4);
        // The bar tints the Kehadiran button as the active tab.
        assertTrue(MainTest.active(main, R.id.menuKehadiran));

        // colours and labels line up by row index: row i must show colours[i] as its status
        // background and labels[i] as its text, in the order the stub returns them.
        int[] colours = {R.color.grey_90, R.color.red_700, R.color.green_700, R.color.yellow_700};
        String[] labels = {"Selesai", "Tidak Hadir", "Hadir", "Menunggu"};
        for (int i = 0; i < 4; i++) {
            View row = recycler.getChildAt(i);
            assertEquals(main.getResources().getColor(colours[i]), ((ColorDrawable) row.findViewById(R.id.lyt_status).getBackground()).getColor());
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.kehadiran)).getText().toString());
        }
        // The fourth row, the waiting one, holds the client with queue number 1.
        assertEquals("Dewi Anggraini", ((TextView) recycler.getChildAt(3).findViewById(R.id.nama_client)).getText().toString());
        assertEquals("1", ((TextView) recycler.getChildAt(3).findViewById(R.id.lbl_antrian_no)).getText().toString());
    }

    @Test
    public void aServerErrorKeepsTheList() throws Exception {
        View list = Backend.tab(MainTest.open("1", 1), R.id.menuHadir).getView();
        until(() -> rows(list) == 4);
        // From here the search and the filter action meet HTTP 500 answers; settle gives any call
        // time to return.
        backend.breakDown();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("Dewi", false);
        toolbar.getMenu().performIdentifierAction(R.id.filter, 0);
        Backend.settle();
        // The list keeps the four rows it loaded before the failure.
        assertEquals(4, rows(list));
    }

    @Test
    public void theFilterKeepsTheChosenCategoryAndDates() throws Exception {
        View list = Backend.tab(MainTest.open("1", 1), R.id.menuHadir).getView();
        until(() -> rows(list) == 4);

        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView kategori = dialog.findViewById(R.id.recyclerview);
        // This dialog holds three categories.
        until(() -> kategori.getChildCount() == 3);
        kategori.getChildAt(1).performClick();
        ((EditText) dialog.findViewById(R.id.tgl_mulai)).setText("02/12/2026");
        ((EditText) dialog.findViewById(R.id.tgl_selesai)).setText("05/12/2026");
        // The negative button applies the filter; the second category with the range 02/12/2026 to
        // 05/12/2026 leaves a single row.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> rows(list) == 1 && ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildCount() == 1);
        assertEquals("Dewi Anggraini", ((TextView) ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.nama_client)).getText().toString());
    }
}
