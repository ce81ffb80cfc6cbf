/*
 * Runs the login screen. A tap on the login button first checks that both fields are filled, then
 * posts the username and password through auth_login. When the answer has a positive status, the
 * session (login flag, user id, user kind) and the token are stored, and MainActivity starts in a
 * fresh task. The sign-up link opens SignupActivity. init_components looks up views, so it must
 * run after setContentView.
 */
package com.evtarix.esupport.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evtarix.esupport.MainActivity;
import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.SharedPrefManager;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mAuth;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    public TextInputEditText input_username, input_password;
    /**
     * The click handler checks fields in this order and stops at the first empty one. With both
     * fields empty, only the username field is marked.
     */
    public final int[] input = {R.id.input_username, R.id.input_password};
    public Button btn_masuk;
    public TextView tv_daftar;
    public ApiInterface mApiInterface;
    private Session session;
    private SharedPrefManager sharedPrefManager;
    public ProgressDialog LoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView, because every findViewById inside needs the inflated
        // activity_login layout.
        init_components();
    }

    public void init_components() {
        session = new Session(this);
        sharedPrefManager = new SharedPrefManager(this);
        // Each activity builds its own Retrofit client from ApiClient.
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        input_username = (TextInputEditText) findViewById(R.id.input_username);
        input_password = (TextInputEditText) findViewById(R.id.input_password);

        btn_masuk = (Button) findViewById(R.id.btn_masuk);
        btn_masuk.setOnClickListener(click_masuk);

        tv_daftar = (TextView) findViewById(R.id.tv_daftar);
        tv_daftar.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, SignupActivity.class)));
    }

    private View.OnClickListener click_masuk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The first empty field gets the error and the handler returns, so do_login runs only
            // when every id in input has text.
            for (int id : input) {
                EditText myEdittext = (EditText) findViewById(id);
                if (TextUtils.isEmpty(myEdittext.getText().toString())) {
                    myEdittext.setError("Maaf, input harus diisi!");
                    return;
                }
            }
            do_login();
        }
    };

    private void do_login() {
        // The dialog is shown before the request is enqueued and dismissed in both callbacks, so
        // it covers the whole round trip.
        LoadingDialog = ProgressDialog.show(LoginActivity.this, "", "Memuat. Silahkan Tunggu...", true);

        mApiInterface.auth_login(input_username.getText().toString(), input_password.getText().toString()).enqueue(new Callback<mAuth>() {
            @Override
            public void onResponse(Call<mAuth> call, Response<mAuth> response) {
                LoadingDialog.dismiss();
                // A non-2xx HTTP answer only closes the dialog; no message is shown.
                if (response.isSuccessful()) {
                    // Status above 0 means the server accepted the login. userdata must then hold
                    // user_id, user_jenis_id and token, since each is read with get(...).getAs*.
                    if (response.body().getStatus() > 0) {
                        JsonObject userdata = response.body().getUserdata();
                        session.setIs_login(true).setUser_id(userdata.get("user_id").getAsString()).setUserJenisId(userdata.get("user_jenis_id").getAsInt()).save();
                        sharedPrefManager.saveSPString(SharedPrefManager.SP_USER_TOKEN, userdata.get("token").getAsString());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                        // MainActivity cannot return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    // Runs for accepted and refused logins alike. A wrong password shows the
                    // server's msg, such as "Username atau password salah", and starts nothing.
                    Toast.makeText(LoginActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<mAuth> call, Throwable t) {
                // A network failure only closes the dialog; the fields keep their text so the user
                // can tap again.
                LoadingDialog.dismiss();
            }
        });
    }
}
