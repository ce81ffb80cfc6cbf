/*
 * Follows a meet-up from both sides against the stub backend. A kind-2 client opens MeetUpForm
 * from the bar, picks a category, date and note, and sends it. After a resume, main treats the
 * client as scheduled and the same button opens QrActivity, whose QR bitmap is decoded with ZXing
 * as a scanner would. A kind-3 validator opens ValidasiKehadiranActivity, whose scanner intent is
 * answered directly, and the result label shows who attended or why the scan was refused. An
 * incomplete form must show its error and send nothing.
 */
package com.evtarix.esupport;

import static com.evtarix.esupport.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.client.MeetUpForm;
import com.evtarix.esupport.client.QrActivity;
import com.evtarix.esupport.validator.ValidasiKehadiranActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The client's meet-up button and the validator's scan. */
@RunWith(RobolectricTestRunner.class)
public class MeetUpTest {
    @Rule
    public final Backend backend = new Backend();

    /** What a scanner reads from the QR code that QrActivity shows, once it is there. */
    static String scanQr(QrActivity qr) throws Exception {
        ImageView image = qr.findViewById(R.id.img_qr);
        // The image is only set once the backend has answered, so it is polled for.
        until(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the bitmap into ARGB ints, the form RGBLuminanceSource takes; HybridBinarizer
        // then turns them into the black and white grid QRCodeReader decodes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Without a scheduled meet-up the button starts MeetUpForm; the form is ready once its two
     * category rows are laid out.
     */
    static MeetUpForm openForm(MainActivity main) throws Exception {
        main.findViewById(R.id.menuMeetUp).performClick();
        MeetUpForm form = Backend.follow(main, MeetUpForm.class);
        until(() -> ((RecyclerView) form.findViewById(R.id.recyclerview)).getChildCount() == 2);
        return form;
    }

    @Test
    public void aClientAsksForAMeetUpAndThenShowsItsQrCode() throws Exception {
        Backend.session("2", 2);
        // The controller is kept so main can be paused and resumed after the form closes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MeetUpForm form = openForm(main);

        ((RecyclerView) form.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.tgl_meetup)).setText("21/12/2026");
        ((EditText) form.findViewById(R.id.input_keterangan)).setText("Butuh bantuan instalasi");
        form.findViewById(R.id.btn_kirim).performClick();
        // The form finishes itself only after a successful send.
        until(form::isFinishing);
        assertEquals("Meet up berhasil diajukan, nomor antrian 2", ShadowToast.getTextOfLatestToast());

        // Resuming makes main ask the backend again, after which clientTerjadwal is set and the
        // button leads to QrActivity instead of the form.
        controller.pause().resume();
        until(() -> main.clientTerjadwal);
        main.findViewById(R.id.menuMeetUp).performClick();
        QrActivity qr = Backend.follow(main, QrActivity.class);
        assertEquals("5", scanQr(qr));
        // The QR screen shows the queue number and date given when the meet-up was sent.
        assertEquals("No. Antrian 2", ((TextView) qr.findViewById(R.id.lbl_antrian_no)).getText().toString());
        assertEquals("21/12/2026", ((TextView) qr.findViewById(R.id.tanggal)).getText().toString());
    }

    @Test
    public void anIncompleteFormShowsItsErrorAndSendsNothing() throws Exception {
        MeetUpForm form = openForm(MainTest.open("2", 2));
        // Sending without a category only shows a toast.
        form.findViewById(R.id.btn_kirim).performClick();
        assertEquals("Pilih kategori meet up!", ShadowToast.getTextOfLatestToast());

        ((RecyclerView) form.findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        ((EditText) form.findViewById(R.id.tgl_meetup)).setText("21/12/2026");
        form.findViewById(R.id.btn_kirim).performClick();
        // With category and date but an empty note, the error goes on the note field instead of a
        // toast.
        assertEquals("Maaf, input harus diisi!", ((EditText) form.findViewById(R.id.input_keterangan)).getError());
        Backend.settle();
        assertTrue(!form.isFinishing());
        // Still open and still one toast, so nothing was sent.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Checks that the activity asked for the ZXing SCAN action for a result, then answers with the
     * given result code and SCAN_RESULT extra, as a scanner app would.
     */
    static ValidasiKehadiranActivity scan(ValidasiKehadiranActivity validasi, int result, String code) {
        ShadowActivity.IntentForResult asked = shadowOf(validasi).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
        shadowOf(validasi).receiveResult(asked.intent, result, new Intent().putExtra("SCAN_RESULT", code));
        return validasi;
    }

    @Test
    public void aValidatorScansAClientsCodeAndMarksItAttended() throws Exception {
        Backend.session("4", 2);
        // Client "4"'s own QR screen supplies the code the validator will scan.
        String code = scanQr(Robolectric.buildActivity(QrActivity.class).setup().get());

        // This replaces the session with validator "3".
        MainActivity main = MainTest.open("3", 3);
        main.findViewById(R.id.menuQr).performClick();
        ValidasiKehadiranActivity validasi = scan(Backend.follow(main, ValidasiKehadiranActivity.class), Activity.RESULT_OK, code);
        TextView hasil = validasi.findViewById(R.id.lbl_hasil);
        // The label shows the client's name and queue number once the backend has marked the
        // attendance.
        until(() -> hasil.getText().toString().equals("Dewi Anggraini\nNo. Antrian 1"));

        Backend.session("4", 2);
        // Back as client "4" after the validation, the QR screen gets no code and its image stays
        // empty.
        QrActivity none = Robolectric.buildActivity(QrActivity.class).setup().get();
        Backend.settle();
        assertNull(((ImageView) none.findViewById(R.id.img_qr)).getDrawable());
    }

    @Test
    public void aRepeatedUnknownOrCancelledScanIsRefused() throws Exception {
        Backend.session("3", 3);
        ValidasiKehadiranActivity validasi = Robolectric.buildActivity(ValidasiKehadiranActivity.class).setup().get();
        TextView hasil = validasi.findViewById(R.id.lbl_hasil);
        // Code "3" has already been validated, so the backend refuses it with its own message.
        scan(validasi, Activity.RESULT_OK, "3");
        until(() -> hasil.getText().toString().equals("Kehadiran sudah divalidasi"));

        // The scan button asks for a new scan, which the next scan call answers.
        validasi.findViewById(R.id.btn_scan).performClick();
        scan(validasi, Activity.RESULT_OK, "99");
        until(() -> hasil.getText().toString().equals("QR code tidak dikenal"));

        validasi.findViewById(R.id.btn_scan).performClick();
        // A cancelled scan changes nothing, so the label keeps its previous text.
        scan(validasi, Activity.RESULT_CANCELED, "4");
        Backend.settle();
        assertEquals("QR code tidak dikenal", hasil.getText().toString());
    }
}
