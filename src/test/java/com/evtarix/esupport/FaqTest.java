/*
 * Drives the FAQ tab of MainActivity against the stub backend that the Backend rule starts for
 * each test. Every test logs in user "2" of kind 2 and waits for the list's four entries first.
 * The toolbar is the way in: its search view narrows the list, and its filter item opens a
 * category dialog whose choice narrows or widens it. A failing or stopped backend must leave the
 * four rows and show the server-failure toast. Each wait uses Backend.until, since the app's
 * callbacks arrive on the paused main looper.
 */
package com.evtarix.esupport;

import static com.evtarix.esupport.Backend.rows;
import static com.evtarix.esupport.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The FAQ tab. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    @Rule
    public final Backend backend = new Backend();
    View faq;

    @Before
    public void setUp() throws Exception {
        // Backend.tab clicks the bar button and returns the navigation host's primary fragment;
        // its root view is kept so later lookups stay inside this tab.
        faq = Backend.tab(MainTest.open("2", 2), R.id.menuFaq).getView();
        // Four is the full list this user gets, so every test starts from a loaded, unfiltered
        // list.
        until(() -> rows(faq) == 4);
    }

    @Test
    public void searchThenOpenAndCloseAnAnswer() throws Exception {
        Toolbar toolbar = faq.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("meet up", false);
        // The count is polled rather than asserted, since the narrowed list may only appear after
        // later looper work.
        until(() -> rows(faq) == 1);

        RecyclerView list = faq.findViewById(R.id.recyclerview);
        View row = list.getChildAt(0);
        row.findViewById(R.id.bt_expand).performClick();
        // A second of looper time lets the expand animation end, so the rotation reads its final
        // 180 degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.lyt_expand).getVisibility());
        assertEquals(180f, row.findViewById(R.id.bt_expand).getRotation(), 0);

        // Rebinding row 0 checks that the open state is kept outside the view and survives a
        // rebind.
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lyt_expand).getVisibility());

        list.getChildAt(0).findViewById(R.id.bt_expand).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.lyt_expand).getVisibility());
    }

    @Test
    public void aServerErrorOrNoServerKeepsTheListAndSaysSo() throws Exception {
        Toolbar toolbar = faq.findViewById(R.id.toolbar);
        // The filter item's work meets HTTP 500 answers; settle gives it time to come back before
        // the server is taken down.
        backend.breakDown();
        toolbar.getMenu().performIdentifierAction(R.id.filter, 0);
        Backend.settle();
        // With no server at all, the search's request fails to connect, covering the second
        // failure path.
        backend.down();
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("meet up", false);
        // The refresh indicator stopping marks that the failed call has been handled.
        until(() -> !((SwipeRefreshLayout) faq.findViewById(R.id.refreshLayout)).isRefreshing());
        assertEquals(faq.getContext().getString(R.string.gagal_server), ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows(faq));
    }

    /** Opens the filter dialog, sees the category at marked marked, picks the one at position, and presses Filter. */
    void filter(int marked, int position) throws Exception {
        ((Toolbar) faq.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView kategori = dialog.findViewById(R.id.recyclerview);
        // getChildAt below needs the rows attached, so the laid-out child count is awaited as well
        // as the adapter count.
        until(() -> kategori.getAdapter().getItemCount() == 4 && kategori.getChildCount() == 4);
        // The marked category is recognised by the resource its background was created from.
        assertEquals(R.drawable.btn_rounded_green_selection, shadowOf(kategori.getChildAt(marked).getBackground()).getCreatedFromResId());
        kategori.getChildAt(position).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void theCategoryFilterNarrowsTheListAndSemuaWidensIt() throws Exception {
        // Position 0 starts marked; picking 1 leaves two rows, and the dialog then marks 1, so
        // picking 0 brings back all four.
        filter(0, 1);
        until(() -> rows(faq) == 2);
        filter(1, 0);
        until(() -> rows(faq) == 4);
    }
}
