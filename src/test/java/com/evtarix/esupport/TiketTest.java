/*
 * Drives the ticket features end to end under Robolectric, covering the ticket tab of MainActivity
 * and the TiketChat screen, which talk over HTTP to the server held by the Backend rule. Static
 * helpers open a TiketChat for a given session and room, read its views, and answer its
 * confirmation dialogs, rating dialog and gallery request. Each test chains these helpers in the
 * same way: it sets a session, starts the activity, hands until a condition to wait on, then
 * clicks and asserts. User "1" (kind 1) and user "2" (kind 2) act as admin and client. Room "1"
 * starts open with two messages, and room "3" has none.
 */
package com.evtarix.esupport;

import static com.evtarix.esupport.Backend.rows;
import static com.evtarix.esupport.Backend.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtarix.esupport.activity.TiketChat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** The ticket tab and the ticket chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TiketTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Sets the session to the given user and kind, then runs TiketChat through its full lifecycle
     * with the room_id and berikan_nilai extras. It hands until the condition that the refresh
     * indicator has stopped and the title is not empty. The message list is not part of that
     * condition, so tests that count messages wait for the count separately.
     */
    static TiketChat chat(String userId, int jenis, String roomId, boolean berikanNilai) throws Exception {
        Backend.session(userId, jenis);
        Intent intent = new Intent().putExtra("room_id", roomId).putExtra("berikan_nilai", berikanNilai);
        TiketChat chat = Robolectric.buildActivity(TiketChat.class, intent).setup().get();
        until(() -> !((SwipeRefreshLayout) chat.findViewById(R.id.refreshLayout)).isRefreshing() && chat.lbl_judul.getText().length() > 0);
        return chat;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null while that position has no laid-out view. This
     * helper passes the null on instead of throwing, so callers wait for row(...) != null before
     * reading a row.
     */
    static View row(TiketChat chat, int position) {
        RecyclerView.ViewHolder holder = chat.recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Counts adapter items, which can run ahead of the child views that are bound. Checks that
     * read those views therefore also wait on getChildCount.
     */
    static int messages(TiketChat chat) {
        return chat.recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void theTicketTabListsTheUsersTicketsAndOpensOne() throws Exception {
        // The admin's tab must reach four rows while the client's below reaches three, so the list
        // depends on who is signed in.
        View admin = Backend.tab(MainTest.open("1", 1), R.id.menuTiket).getView();
        until(() -> rows(admin) == 4);

        MainActivity main = MainTest.open("2", 2);
        View client = Backend.tab(main, R.id.menuTiket).getView();
        RecyclerView list = client.findViewById(R.id.recyclerview);
        until(() -> rows(client) == 3 && list.getChildCount() == 3);
        assertTrue(MainTest.active(main, R.id.menuTiket));
        // The third row opens room "3", which is read from the TiketChat that the click started.
        list.getChildAt(2).performClick();
        assertEquals("3", Backend.follow(main, TiketChat.class).room_id);
    }

    @Test
    public void theChatShowsItsHeaderAndMessagesAndSends() throws Exception {
        TiketChat chat = chat("2", 2, "1", false);
        until(() -> messages(chat) == 2 && chat.recyclerView.getChildCount() == 2);
        assertEquals("Tidak bisa login", text(chat, R.id.lbl_judul));
        assertEquals("Budi Santoso", text(chat, R.id.lbl_ts));
        assertEquals("02/12/2026 09:00", text(chat, R.id.lbl_tgl));
        assertEquals(View.VISIBLE, chat.lyt_input.getVisibility());
        assertEquals(Gravity.END | Gravity.TOP, ((LinearLayout) chat.recyclerView.getChildAt(0)).getGravity());
        assertEquals(Gravity.START | Gravity.TOP, ((LinearLayout) chat.recyclerView.getChildAt(1)).getGravity());

        chat.input_msg.setText("Masih belum bisa");
        chat.bt_send.performClick();
        until(() -> messages(chat) == 3);
        // A send clears the input. The second click then sends with an empty input, and the test
        // still expects a fourth message.
        assertEquals("", chat.input_msg.getText().toString());
        chat.bt_send.performClick();
        until(() -> messages(chat) == 4);
    }

    @Test
    public void aLongDescriptionReadsMoreAndAnAttachmentOpens() throws Exception {
        TiketChat chat = chat("2", 2, "1", false);
        assertEquals(View.VISIBLE, chat.lyt_readMore.getVisibility());
        chat.lyt_readMore.performClick();
        // Moves the main looper's clock on by one second, so that work the click posted with a
        // delay has run before the label and the height are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Sembunyikan", text(chat, R.id.lbl_readMore));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, chat.lbl_keterangan.getLayoutParams().height);
        chat.lyt_readMore.performClick();
        // Collapsing is checked without idling, so the height must return to tv_chat_height at
        // once.
        assertEquals(chat.getResources().getDimensionPixelSize(R.dimen.tv_chat_height), chat.lbl_keterangan.getLayoutParams().height);

        assertEquals("panduan.txt", text(chat, R.id.lbl_lampiran));
        chat.layout_lampiran.performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected link carries the Backend server's port, which is only known at run time.
        assertEquals("http://localhost:" + backend.server.port() + "/files/panduan.txt", view.getData().toString());

        // Room "3" is the case in which both the read-more bar and the attachment row must stay
        // gone.
        TiketChat shortOne = chat("2", 2, "3", false);
        assertEquals(View.GONE, shortOne.lyt_readMore.getVisibility());
        assertEquals(View.GONE, shortOne.layout_lampiran.getVisibility());
    }

    /** Taps the upload button and answers as the gallery, with the file as the picked image (null: a picker that gives no path). */
    static void pick(TiketChat chat, File file) {
        chat.bt_upload.performClick();
        // The click must have asked for a result with ACTION_PICK. Its intent is reused below so
        // that the answer matches that request.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // The fake cursor answers every column lookup with index 0 and every string with the
        // file's path, or with null when no file is given. This stands for a gallery row whose
        // path column is empty.
        shadowOf(chat.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return file == null ? null : file.getPath(); }
            @Override public void close() { }
        });
        // Three bytes are served as the URI's stream, so the URI can be opened as well as queried.
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers RESULT_OK with the picked URI back to the activity, after which its upload bar
        // is expected to show the file name.
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aPickedImageIsUploadedAndARemovedOneIsNot() throws Exception {
        File image = File.createTempFile("foto", ".png");
        image.deleteOnExit();
        // The bytes include values above 127, so the array comparison below fails if the upload or
        // the download alters any byte outside ASCII.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Files.write(image.toPath(), bytes);
        TiketChat chat = chat("2", 2, "1", false);
        until(() -> messages(chat) == 2);

        pick(chat, image);
        assertEquals(image.getName(), text(chat, R.id.lbl_lampiran_upload));
        chat.input_msg.setText("Tangkapan layar");
        chat.bt_send.performClick();
        until(() -> messages(chat) == 3 && row(chat, 2) != null);
        TextView lampiran = row(chat, 2).findViewById(R.id.lbl_lampiran);
        assertEquals(image.getName(), lampiran.getText().toString());
        lampiran.performClick();
        // The opened link is fetched directly over HTTP, so the check covers the whole round trip
        // from the picked file to the stored attachment.
        String url = shadowOf(chat).getNextStartedActivity().getData().toString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        pick(chat, image);
        // Removing the attachment before sending must hide the upload bar and leave the next
        // message without an attachment.
        chat.bt_del_lampiran.performClick();
        assertEquals(View.GONE, chat.lyt_wrapper_upload.getVisibility());
        chat.input_msg.setText("Tanpa gambar");
        chat.bt_send.performClick();
        until(() -> messages(chat) == 4 && row(chat, 3) != null);
        assertEquals(View.GONE, row(chat, 3).findViewById(R.id.lbl_lampiran).getVisibility());

        // With a null path the shown name is "7", the last segment of the picked URI. The message,
        // sent with an empty input, must still carry that name.
        pick(chat, null);
        assertEquals("7", text(chat, R.id.lbl_lampiran_upload));
        chat.bt_send.performClick();
        until(() -> messages(chat) == 5 && row(chat, 4) != null);
        assertEquals("7", ((TextView) row(chat, 4).findViewById(R.id.lbl_lampiran)).getText().toString());
    }

    @Test
    public void aServerErrorKeepsTheMessageAndTheTicket() throws Exception {
        TiketChat chat = chat("2", 2, "3", false);
        // From here on the Backend server is made to fail, so each request below is expected to
        // end in the gagal_server toast.
        backend.breakDown();
        chat.input_msg.setText("Halo");
        chat.bt_send.performClick();
        String gagal = chat.getString(R.string.gagal_server);
        until(() -> gagal.equals(ShadowToast.getTextOfLatestToast()));
        // Backend.settle runs before the checks, so they see the state after the failed call: no
        // dialog left showing, and the typed text kept for another try.
        Backend.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Halo", chat.input_msg.getText().toString());

        // Clears the recorded toasts, so the wait below can only be met by a toast raised by the
        // failed delete.
        ShadowToast.reset();
        chat.img_hapus.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> gagal.equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete must leave the screen open.
        assertFalse(chat.isFinishing());

        // A fresh TiketChat built on the same intent shows whether the failed send stored
        // anything. Only the refresh is awaited here, not the non-empty title that chat() also
        // requires.
        TiketChat again = Robolectric.buildActivity(TiketChat.class, chat.getIntent()).setup().get();
        until(() -> !((SwipeRefreshLayout) again.findViewById(R.id.refreshLayout)).isRefreshing());
        Backend.settle();
        // Zero messages means the failed send left nothing behind in room "3".
        assertEquals(0, messages(again));
    }

    /**
     * Clicks the icon and accepts the confirmation with its positive button. It then hands until
     * the activity's isFinishing, so it returns only once the screen is closing.
     */
    static void confirm(TiketChat chat, View icon) throws Exception {
        icon.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(chat::isFinishing);
    }

    @Test
    public void anAdminClosesAnOpenTicketAndAClientDeletesOneWithoutMessages() throws Exception {
        TiketChat open = chat("1", 1, "1", false);
        assertEquals(View.GONE, open.img_hapus.getVisibility());
        confirm(open, open.img_tutup);
        assertEquals("Tiket berhasil ditutup", ShadowToast.getTextOfLatestToast());
        // When the client reopens it, the closed room hides the input and the close icon and shows
        // the rating bar instead.
        TiketChat closed = chat("2", 2, "1", false);
        assertEquals(View.GONE, closed.lyt_input.getVisibility());
        assertEquals(View.GONE, closed.img_tutup.getVisibility());
        assertEquals(View.VISIBLE, closed.lyt_nilai.getVisibility());

        // The delete icon is checked only after both messages have loaded. Room "3", which has no
        // messages, shows the icon.
        until(() -> messages(closed) == 2);
        assertEquals(View.GONE, closed.img_hapus.getVisibility());
        TiketChat empty = chat("2", 2, "3", false);
        assertEquals(View.VISIBLE, empty.img_hapus.getVisibility());
        confirm(empty, empty.img_hapus);
        assertEquals("Tiket berhasil dihapus", ShadowToast.getTextOfLatestToast());
        View tickets = Backend.tab(MainTest.open("2", 2), R.id.menuTiket).getView();
        // After the delete, the client's tab must drop from the three rows seen in the first test
        // to two.
        until(() -> rows(tickets) == 2);
    }

    /**
     * Takes the latest alert dialog and waits for three category buttons in btn_kategori. It also
     * requires the selected category iKategori to equal idKat + 1, the same key the tests use to
     * read frmNilai.
     */
    static AlertDialog rating(TiketChat chat) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        until(() -> ((LinearLayout) dialog.findViewById(R.id.btn_kategori)).getChildCount() == 3);
        assertEquals(chat.idKat + 1, chat.iKategori);
        return dialog;
    }

    @Test
    public void aClientRatesAClosedTicketAndAnAdminOnlyReadsIt() throws Exception {
        TiketChat chat = chat("2", 2, "2", false);
        chat.btn_nilai.performClick();
        AlertDialog dialog = rating(chat);
        // Before a star is chosen the category holds 4. Tapping star3 changes it to 3, which the
        // admin must see below.
        assertEquals(4, (int) chat.frmNilai.get(chat.idKat + 1));
        dialog.findViewById(R.id.star3).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "Terima kasih atas penilaian anda".equals(ShadowToast.getTextOfLatestToast()));

        // Opened with berikan_nilai set to true, the admin's chat shows the rating dialog without
        // a tap. That dialog is read-only: the first star is disabled and the positive button is
        // gone.
        TiketChat admin = chat("1", 1, "2", true);
        AlertDialog readOnly = rating(admin);
        assertEquals(3, (int) admin.frmNilai.get(admin.idKat + 1));
        assertFalse(readOnly.findViewById(R.id.star1).isEnabled());
        assertEquals(View.GONE, readOnly.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }
}
