/*
 * Home screen that builds a bottom bar from the user type stored in Session and sends every button
 * press through one shared click listener. That listener either moves the NavHostFragment to
 * another destination or starts another activity. Each time the screen resumes, the API is asked
 * whether the user has a scheduled attendance, and the answer decides where the meet-up button
 * leads. For types 1 and 2, a Firebase listener on tiket/tiket_diskusi shows the chat mark
 * whenever any entry has status "1". checkSession runs at several lifecycle steps and sends the
 * user to LoginActivity once the session is missing or expired.
 */
package com.evtarix.esupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.evtarix.esupport.activity.LoginActivity;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.client.MeetUpForm;
import com.evtarix.esupport.client.QrActivity;
import com.evtarix.esupport.model.data_insert_tiket;
import com.evtarix.esupport.model.mAuth;
import com.evtarix.esupport.validator.ValidasiKehadiranActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    String TAG = "Main Activity";

    /**
     * Ids of the bar buttons that set_active and set_no_active recolour; initButton fills it with
     * three shared ids plus one that depends on the user type.
     */
    ArrayList<Integer> listMenu;
    ImageButton menuHome, menuFaq, menuTiket, menuHistory;
    FloatingActionButton menuMeetUp;
    /**
     * Decides whether the meet-up button opens QrActivity or MeetUpForm; it starts false and only
     * the dashboard response in onResume changes it.
     */
    Boolean clientTerjadwal;

    private ArrayList<data_insert_tiket> data_insert_tiket;
    private DatabaseReference mDatabaseReference;
    private ValueEventListener notifListener;
    Session session;

    SharedPrefManager sharedPrefManager;
    final ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clientTerjadwal = false;

        // Session must exist before checkSession and before the user-type switch below, since both
        // read from it.
        session = new Session(this);
        checkSession();

        setContentView(R.layout.activity_main);
        sharedPrefManager = new SharedPrefManager(this);

        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.BottomNav);

        // All three bars are inflated without being attached, and only the one matching the user
        // type is added to BottomNav.
        View menuAdmin = getLayoutInflater().inflate(R.layout.admin_nav, relativeLayout, false);
        View menuClient = getLayoutInflater().inflate(R.layout.client_nav, relativeLayout, false);
        View menuValidator = getLayoutInflater().inflate(R.layout.validator_nav, relativeLayout, false);

        // Types other than 1, 2 or 3 match no case, including the 0 returned when no type is
        // stored, so no bar is added.
        switch (session.getUserJenisId()){
            case 1:
                relativeLayout.addView(menuAdmin);
                // The lookup works only after addView, because the button lives inside the bar
                // that was just attached.
                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.menuHadir);
                fab.setOnClickListener(clickListener);
                break;
            case 2:
                relativeLayout.addView(menuClient);
                FloatingActionButton fabMeetUp = (FloatingActionButton) findViewById(R.id.menuMeetUp);
                fabMeetUp.setOnClickListener(clickListener);
                break;
            case 3:
                relativeLayout.addView(menuValidator);
                FloatingActionButton fabQr = (FloatingActionButton) findViewById(R.id.menuQr);
                fabQr.setOnClickListener(clickListener);
                break;
        }

        // The home button starts tinted as the active one; the catch covers a bar that has no
        // menuHome view.
        try {
            ImageButton menuHome = (ImageButton) findViewById(R.id.menuHome);
            menuHome.setColorFilter(getResources().getColor(R.color.blue_700));
        } catch(Exception e){}

        // Needs the bar to be attached already, because initButton looks up views inside it.
        initButton();
    }

    public void setClientTerjadwal(Boolean b){
        clientTerjadwal = b;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scheduled flag is fetched again on every resume, so the meet-up button follows the
        // server's current state; on failure or a non-positive status the previous value stays.
        Call<mAuth> call = mApiInterface.auth_dashboard(session.getUser_id(), sharedPrefManager.getSpUserToken());
        call.enqueue(new Callback<mAuth>() {
            @Override
            public void onResponse(Call<mAuth> call, Response<mAuth> response) {
                // Only a positive status of a successful answer is read; any kehadiran_status_id
                // above zero counts as scheduled, zero or below as not scheduled.
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    // Reads kehadiran_status_id from the userdata JSON object; for example, 3 sets
                    // the flag to true and 0 sets it to false.
                    int kehadiran_id = response.body().getUserdata().get("kehadiran_status_id").getAsInt();

                    if(kehadiran_id > 0){
                        setClientTerjadwal(true);
                    } else {
                        setClientTerjadwal(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<mAuth> call, Throwable t) {
                
            }
        });

        // Runs right after the request is queued, so the response may arrive after the user has
        // already been sent to login.
        checkSession();
    }

    /**
     * One listener serves every bar button and picks its action by view id; the fade animations
     * apply only to the NavController moves, not to the started activities.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NavOptions.Builder navBuilder = new NavOptions.Builder()
                    .setEnterAnim(R.anim.fade_in)
                    .setExitAnim(R.anim.fade_out)
                    .setPopEnterAnim(R.anim.fade_in)
                    .setPopExitAnim(R.anim.fade_out);

            switch (v.getId()){
                case R.id.menuHome:
                    navHostFragment.getNavController().navigate(R.id.navigation_beranda, null, navBuilder.build());
                    break;
                // menuHadir and menuKehadiran both lead to the same destination.
                case R.id.menuHadir:
                    navHostFragment.getNavController().navigate(R.id.navigation_kehadiran, null, navBuilder.build());
                    break;
                case R.id.menuKehadiran:
                    navHostFragment.getNavController().navigate(R.id.navigation_kehadiran, null, navBuilder.build());
                    break;
                case R.id.menuMeetUp:
                    // A user with a scheduled attendance gets QrActivity; everyone else gets the
                    // meet-up form.
                    if(clientTerjadwal) {
                        Intent intent = new Intent(MainActivity.this, QrActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, MeetUpForm.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.menuFaq:
                    navHostFragment.getNavController().navigate(R.id.navigation_faq, null, navBuilder.build());
                    break;
                case R.id.menuTiket:
                    navHostFragment.getNavController().navigate(R.id.navigation_tiket, null, navBuilder.build());
                    break;
                case R.id.menuHistory:
                    navHostFragment.getNavController().navigate(R.id.navigation_history, null, navBuilder.build());
                    break;
                case R.id.menuQr:
                    Intent intent = new Intent(MainActivity.this, ValidasiKehadiranActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Set in onCreate and read by clickListener when a button is pressed.
     */
    NavHostFragment navHostFragment;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Checking again on restart and pause catches a session that expired while the screen was
        // in the background.
        checkSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        checkSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chat mark's listener goes with this activity.
        if (notifListener != null) mDatabaseReference.child("tiket_diskusi").removeEventListener(notifListener);
    }

    /**
     * getCheckSession is true when the user is not logged in or the expiry has passed; the
     * clear-task flags keep Back from returning here.
     */
    private void checkSession(){
        if (session.getCheckSession()){
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    private void initButton(){
        listMenu = new ArrayList<>();
        listMenu.addAll(Arrays.asList(R.id.menuHome, R.id.menuFaq, R.id.menuHistory));

        ImageButton menuHome = (ImageButton) findViewById(R.id.menuHome);
        ImageButton menuFaq = (ImageButton) findViewById(R.id.menuFaq);
        ImageButton menuTiket = (ImageButton) findViewById(R.id.menuTiket);
        ImageButton menuHistory = (ImageButton) findViewById(R.id.menuHistory);
        // May be null when the attached bar has no notifChat view; only the Firebase callbacks use
        // it.
        ImageView notifChat = (ImageView) findViewById(R.id.notifChat);

        ImageButton menuKehadiran = (ImageButton) findViewById(R.id.menuKehadiran);
        FloatingActionButton menuHadir = (FloatingActionButton) findViewById(R.id.menuHadir);
        FloatingActionButton menuMeetUp = (FloatingActionButton) findViewById(R.id.menuMeetUp);

        FloatingActionButton menuQr = (FloatingActionButton) findViewById(R.id.menuQr);

        switch (session.getUserJenisId()){
            case 1:
                listMenu.add(R.id.menuTiket);
                menuTiket.setOnClickListener(clickListener);
                menuHadir.setOnClickListener(clickListener);

                // Firebase is initialised before getInstance so the database can be reached from
                // this screen.
                FirebaseApp.initializeApp(this);
                mDatabaseReference = FirebaseDatabase.getInstance("https://your-project-id-default-rtdb.firebaseio.com/").getReference("tiket");
                // The returned listener is kept so onDestroy can remove it; every change delivers
                // the whole tiket_diskusi subtree again.
                notifListener = mDatabaseReference.child("tiket_diskusi").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        data_insert_tiket = new ArrayList<>();
                        data_insert_tiket data_insert = new data_insert_tiket();
                        // Starts at "0" and turns "1" as soon as any child has status "1". For
                        // example, children with "0", "1", "0" show the mark, and an empty subtree
                        // hides it.
                        String statusNotif = "0";

                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            // Each child is mapped onto data_insert_tiket and given its database
                            // key.
                            data_insert = data.getValue(data_insert_tiket.class);
                            data_insert.setKey(data.getKey());

                            if(data_insert.getStatus().equals("1")){
                                statusNotif = "1";
                            }
                        }

                        if(statusNotif.equals("1")){
                            notifChat.setVisibility(View.VISIBLE);
                        } else {
                            notifChat.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read only shows the error details and message; the mark
                        // keeps its last visibility.
                        Toast.makeText(MainActivity.this, databaseError.getDetails()+" "+databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 2:
                listMenu.add(R.id.menuTiket);
                menuTiket.setOnClickListener(clickListener);
                menuMeetUp.setOnClickListener(clickListener);
                FirebaseApp.initializeApp(this);
                mDatabaseReference = FirebaseDatabase.getInstance("https://your-project-id-default-rtdb.firebaseio.com/").getReference("tiket");
                // Same chat-mark listener as type 1, paired here with the meet-up button instead
                // of menuHadir.
                notifListener = mDatabaseReference.child("tiket_diskusi").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        data_insert_tiket = new ArrayList<>();
                        data_insert_tiket data_insert = new data_insert_tiket();
                        String statusNotif = "0";

                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            data_insert = data.getValue(data_insert_tiket.class);
                            data_insert.setKey(data.getKey());

                            if(data_insert.getStatus().equals("1")){
                                statusNotif = "1";
                            }
                        }

                        if(statusNotif.equals("1")){
                            notifChat.setVisibility(View.VISIBLE);
                        } else {
                            notifChat.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(MainActivity.this, databaseError.getDetails()+" "+databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            // Type 3 sets up no Firebase listener, so notifListener stays null and onDestroy skips
            // removing it.
            case 3:
                listMenu.add(R.id.menuKehadiran);
                menuKehadiran.setOnClickListener(clickListener);
                menuQr.setOnClickListener(clickListener);
                break;
        }

        // The catch covers a bar that lacks one of these shared buttons.
        try {
            menuHome.setOnClickListener(clickListener);
            menuFaq.setOnClickListener(clickListener);
            menuHistory.setOnClickListener(clickListener);
        } catch (Exception e){ }
    }

    /**
     * Greys every button in listMenu, then tints the given id blue. Any failure, such as an id
     * that is not on the current bar, is swallowed and leaves the colours partly updated.
     */
    public void set_active(int id){
        try {
            for (int a = 0; a < listMenu.size(); a++) {
                ImageButton menu = (ImageButton) findViewById(listMenu.get(a));
                menu.setColorFilter(getResources().getColor(R.color.grey_700));
            }

            ImageButton menu_active = (ImageButton) findViewById(id);
            menu_active.setColorFilter(getResources().getColor(R.color.blue_700));
        } catch(Exception e){}
    }

    /**
     * Greys every listed button with no active one; unlike set_active, a missing view here throws.
     */
    public void set_no_active(){
        for(int a =0; a < listMenu.size(); a++){
            ImageButton menu = (ImageButton) findViewById(listMenu.get(a));
            menu.setColorFilter(getResources().getColor(R.color.grey_700));
        }
    }
}
