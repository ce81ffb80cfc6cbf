/*
 * Calls auth_dashboard with the session's user id and the stored token. When the answer's status
 * is positive and kehadiran_status_id is above 0, the screen shows a QR code of meet_up_id, the
 * queue number and the date. In any other case the views keep their layout content.
 * ValidasiKehadiranActivity's scan reads that QR text back as the meet_up_id it validates.
 */
package com.evtarix.esupport.client;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.SharedPrefManager;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mAuth;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client's waiting meet-up: a QR code of its id for the validator's scan, its queue number
 * and date.
 */
public class QrActivity extends AppCompatActivity {
    public final ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        ImageView img_qr = findViewById(R.id.img_qr);
        TextView lbl_antrian_no = findViewById(R.id.lbl_antrian_no);
        TextView tanggal = findViewById(R.id.tanggal);

        Session session = new Session(this);
        mApiInterface.auth_dashboard(session.getUser_id(), new SharedPrefManager(this).getSpUserToken()).enqueue(new Callback<mAuth>() {
            @Override
            public void onResponse(Call<mAuth> call, Response<mAuth> response) {
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    JsonObject userdata = response.body().getUserdata();
                    // The key must be present in userdata. A value of 0 or below leaves the QR,
                    // queue number and date unset.
                    if (userdata.get("kehadiran_status_id").getAsInt() > 0) {
                        img_qr.setImageBitmap(qrCode(userdata.get("meet_up_id").getAsString()));
                        // For example, queue number 7 shows as "No. Antrian 7".
                        lbl_antrian_no.setText("No. Antrian " + userdata.get("meet_up_nomor_antrian").getAsString());
                        tanggal.setText(userdata.get("tanggal").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<mAuth> call, Throwable t) {
            }
        });
    }

    /**
     * Turns any text into a black-on-white QR bitmap of the size the encoder returns, at least 480
     * by 480 when the code fits.
     */
    public static Bitmap qrCode(String text) {
        try {
            // The bitmap is sized from the matrix rather than fixed at 480, because the encoder
            // may return a larger matrix.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            // Sets one pixel per matrix cell: 480 × 480 gives 230,400 setPixel calls.
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            // Rethrown as an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }
}
