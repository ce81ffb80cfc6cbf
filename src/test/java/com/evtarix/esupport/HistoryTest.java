/*
 * Exercises the history tab for user "2" of kind 2, whose list from the stub backend holds three
 * entries. Searching narrows it and a ticket entry starts TiketChat with its room id, while the
 * date dialog keeps only entries in its range. A meet-up entry opens a rating dialog with five
 * stars and category buttons loaded from the backend; the rating tests send a value, reopen to see
 * it saved, and hold the stub server's monitor to delay a reply. A failing server must change
 * neither the list nor the dialog, and a user of kind 3 gets no rating dialog.
 */
package com.evtarix.esupport;

import static com.evtarix.esupport.Backend.rows;
import static com.evtarix.esupport.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.activity.TiketChat;
import com.evtarix.esupport.ui.history.History;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The history tab. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Rule
    public final Backend backend = new Backend();
    MainActivity main;
    /**
     * Kept as History so the test can call init_dialog_nilai directly.
     */
    History fragment;
    View history;

    @Before
    public void setUp() throws Exception {
        main = MainTest.open("2", 2);
        fragment = (History) Backend.tab(main, R.id.menuHistory);
        history = fragment.getView();
        until(() -> rows(history) == 3);
    }

    /**
     * Returns the laid-out child at that position, not an adapter item, so it only reaches rows
     * attached to the RecyclerView.
     */
    View row(int position) {
        return ((RecyclerView) history.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    @Test
    public void searchNarrowsTheListAndATicketEntryOpensItsChat() throws Exception {
        ((SearchView) ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery("login", false);
        // Only one of the three entries matches "login".
        until(() -> rows(history) == 1);
        row(0).performClick();
        // Robolectric records the started intent instead of launching it, so the target class and
        // extras can be read.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(TiketChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("room_id"));
    }

    @Test
    public void theDateFilterKeepsOnlyEntriesInItsRange() throws Exception {
        ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        EditText mulai = filter.findViewById(R.id.tgl_mulai), selesai = filter.findViewById(R.id.tgl_selesai);
        // The end field is prefilled with today's date in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), selesai.getText().toString());

        mulai.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 10 with day 30 is shown as 30/11/2026.
        picker.updateDate(2026, 10, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback so the field's text is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30/11/2026", mulai.getText().toString());

        // The negative button applies the filter; from 30/11/2026 to today, two of the three
        // entries remain.
        filter.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> rows(history) == 2);
    }

    /**
     * A star counts as lit when its colour filter equals a yellow_600 SRC_ATOP filter;
     * PorterDuffColorFilter compares by colour and mode.
     */
    int litStars(Dialog dialog) {
        int lit = 0, yellow = main.getResources().getColor(R.color.yellow_600);
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
            if (new PorterDuffColorFilter(yellow, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) dialog.findViewById(id)).getColorFilter())) lit++;
        }
        return lit;
    }

    AlertDialog openRating() throws Exception {
        row(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is only ready once its three category buttons, which come from the backend,
        // have been added.
        until(() -> ((LinearLayout) dialog.findViewById(R.id.btn_kategori)).getChildCount() == 3);
        return dialog;
    }

    @Test
    public void aClientRatesAMeetUpAndSeesTheSavedValue() throws Exception {
        AlertDialog dialog = openRating();
        // A new rating dialog starts with all five stars lit.
        assertEquals(5, litStars(dialog));
        dialog.findViewById(R.id.star2).performClick();
        assertEquals(2, litStars(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The thank-you toast is shown once the backend has accepted the rating.
        until(() -> "Terima kasih atas penilaian anda".equals(ShadowToast.getTextOfLatestToast()));

        AlertDialog again = openRating();
        // A fresh dialog is built, so its two lit stars come from the saved value and not from the
        // first dialog's state.
        assertTrue(again != dialog);
        assertEquals(2, litStars(again));

        synchronized (backend.server) { // the stand-in holds meet-up 2's categories until the rating is sent
            fragment.init_dialog_nilai("2");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        until(() -> "Tidak ada nilai".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aServerErrorLeavesTheListAndTheRatingDialogQuiet() throws Exception {
        AlertDialog dialog = openRating();
        // From here each call gets HTTP 500, starting with the rating send.
        backend.breakDown();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> main.getString(R.string.gagal_server).equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the dialog and searching both meet the failing server; settle gives those
        // calls time to fail.
        row(1).performClick();
        ((SearchView) ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery("login", false);
        Backend.settle();
        // The newest dialog gets no category buttons, and the list keeps its three rows.
        assertEquals(0, ((LinearLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_kategori)).getChildCount());
        assertEquals(3, rows(history));
    }

    @Test
    public void otherKindsGetNoRatingDialog() throws Exception {
        // User "3" of kind 3 has one history entry.
        View validator = Backend.tab(MainTest.open("3", 3), R.id.menuHistory).getView();
        until(() -> rows(validator) == 1);
        ((RecyclerView) validator.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No AlertDialog has been shown in this test, so the shadow's latest dialog stays null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
