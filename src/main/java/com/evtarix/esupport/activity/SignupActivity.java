/*
 * Signup screen that checks the form on the device, sends the fields to the signup endpoint, and
 * on a positive status stores a logged-in session and opens the main screen in a fresh task.
 * onCreate calls init_components first, which binds the views and API client that both click
 * listeners and do_signup then read. click_daftar validates, and only a valid form reaches
 * do_signup, which shows a blocking dialog that each request callback dismisses.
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
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mAuth;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity {
    public TextInputEditText input_username, input_nama_depan, input_nama_belakang, input_email, input_password, input_password_confirm;
    /**
     * Fields that must be non-empty; input_nama_belakang is not listed, so the last name may be
     * left blank.
     */
    public final int[] input={R.id.input_nama_depan,R.id.input_email,R.id.input_username,R.id.input_password,R.id.input_password_confirm};
    public Button btn_daftar;
    public TextView tv_masuk;
    public ApiInterface mApiInterface;
    private Session session;
    public ProgressDialog LoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        init_components();
    }

    public void init_components(){
        session = new Session(this);
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        input_username = (TextInputEditText) findViewById(R.id.input_username);
        input_password = (TextInputEditText) findViewById(R.id.input_password);
        input_nama_depan = (TextInputEditText) findViewById(R.id.input_nama_depan);
        input_nama_belakang = (TextInputEditText) findViewById(R.id.input_nama_belakang);
        input_email = (TextInputEditText) findViewById(R.id.input_email);
        input_password_confirm = (TextInputEditText) findViewById(R.id.input_password_confirm);


        btn_daftar = (Button) findViewById(R.id.btn_daftar);
        btn_daftar.setOnClickListener(click_daftar);

        tv_masuk = (TextView) findViewById(R.id.tv_masuk);
        tv_masuk.setOnClickListener(click_masuk);
    }

    private View.OnClickListener click_daftar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i;
            // Stops at the first empty field and marks only that one, so one error shows per tap.
            for (i=0;i<input.length;i++){
                EditText myEdittext = (EditText) findViewById(input[i]);
                if (TextUtils.isEmpty(myEdittext.getText().toString())){
                    myEdittext.setError("Maaf, input harus diisi!");
                    break;
                }
            }
            // i reaches input.length only when no break happened; with the email blank the loop
            // breaks at i=1 and nothing is sent.
            if (i==input.length){
                // Exact, case-sensitive comparison with no trimming, so "abc" and "abc " differ.
                if (input_password_confirm.getText().toString().equals(input_password.getText().toString())){
                    do_signup();
                }
                else {
                    input_password_confirm.setError("Konfirmasi password tidak sama!");
                }
            }
        }
    };

    private View.OnClickListener click_masuk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
            // CLEAR_TOP returns to an existing LoginActivity in the back stack, finishing the
            // activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    private void do_signup() {
        // ProgressDialog.show already displays the dialog; true makes it indeterminate.
        LoadingDialog = ProgressDialog.show(SignupActivity.this, "", "Memuat. Silahkan Tunggu...", true);
        LoadingDialog.show();

        // The map keys are the parameter names sent in the signup request.
        HashMap<String, String> params_signup = new HashMap<>();
        params_signup.put("user_nama_depan", input_nama_depan.getText().toString());
        params_signup.put("user_nama_belakang", input_nama_belakang.getText().toString());
        params_signup.put("user_email", input_email.getText().toString());
        params_signup.put("username", input_username.getText().toString());
        params_signup.put("password", input_password.getText().toString());

        mApiInterface.auth_signup(params_signup).enqueue(new Callback<mAuth>() {
            @Override
            public void onResponse(Call<mAuth> call, Response<mAuth> response) {
                // Dismissed before any branch, so a response with any HTTP code closes the dialog;
                // a non-successful code shows nothing else.
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    // A status above zero means the account was made; zero or below leaves the
                    // user on the form with the server's message.
                    if (response.body().getStatus()>0){
                        // Chained setters fill the session, and save stores it; user_id is kept as
                        // a string and user_jenis_id as an int.
                        session.setIs_login(true).setUser_id(response.body().getUserdata().get("user_id").getAsString()).setUserJenisId(response.body().getUserdata().get("user_jenis_id").getAsInt()).save();
                        Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK drops signup and login from the back stack, so
                        // Back cannot return here after registering.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    // Runs for both outcomes, so the server's message is shown on success and on
                    // rejection.
                    Toast.makeText(SignupActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<mAuth> call, Throwable t) {
                // A network error closes the dialog and says so. The form stays as filled.
                LoadingDialog.dismiss();
                Toast.makeText(SignupActivity.this, R.string.gagal_server, Toast.LENGTH_LONG).show();
            }
        });

    }
}
