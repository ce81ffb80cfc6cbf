/*
 * Runs one support-ticket conversation screen, keyed by the "room_id" intent extra. onCreate finds
 * the views, loads the room header through initFetch and then the message list through get_chat,
 * which refills the shared items list behind TiketChatAdapter. Sending goes through sending(),
 * with an optional image picked in onActivityResult and stored as document_path. A rating dialog
 * is built by init_dialog from server categories: the frmNilai map and iKategori are shared by the
 * category buttons, the star handlers and penilaian_save. Close and delete icons ask for
 * confirmation, call the server, and finish the activity when it reports success.
 */
package com.evtarix.esupport.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtarix.esupport.R;
import com.evtarix.esupport.Session;
import com.evtarix.esupport.api.ApiClient;
import com.evtarix.esupport.api.ApiInterface;
import com.evtarix.esupport.model.mChat;
import com.evtarix.esupport.model.mNilai;
import com.evtarix.esupport.model.mResponse;
import com.google.gson.JsonObject;
import com.material.components.utils.Tools;
import com.material.components.utils.ViewAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most state lives in fields because the anonymous listeners and Retrofit callbacks below read and
 * write it after onCreate has returned; every callback runs on the main thread, so no locking is
 * used.
 */
public class TiketChat extends AppCompatActivity {

    /**
     * The close and delete icons; initMenu hides them by user kind, and initFetch and get_chat can
     * hide them again later.
     */
    public ImageView img_tutup, img_hapus;

    /**
     * Holds the label's starting text so that collapsing the description can put it back.
     */
    String c_readmore;
    LayoutInflater inflater;
    /**
     * Both are replaced on each init_dialog call; the star and category handlers look their stars
     * up in dialogView, so they always act on the newest dialog.
     */
    AlertDialog.Builder dialog;
    View dialogView;

    public final String TAG = "Tiket Chat";
    /**
     * One Retrofit service, created when the activity object is built and used for every request
     * on this screen.
     */
    public final ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);
    /**
     * BROWSE_FOTO is the request code matched in onActivityResult; idKat is added to each category
     * id to form its button's view id.
     */
    public final int BROWSE_FOTO = 101, idKat=1100;
    /**
     * String form fields posted by penilaian_save; entries are only ever added, never removed, so
     * keys from an earlier submit stay in the map.
     */
    public HashMap<String,String> mapFormNilai;
    /**
     * Maps a category button id (category id + idKat) to its star value, first from the server and
     * then from starClick.
     */
    public HashMap<Integer,Integer> frmNilai;
    PopupMenu popup;
    /**
     * The category button highlighted last, so clickNilai can reset its background when another
     * one is chosen.
     */
    public View prevViewBtn;
    /**
     * View id of the selected category button; it stays 0 until clickNilai runs.
     */
    public int iKategori;

    public TextView lbl_judul, lbl_lampiran, lbl_keterangan, lbl_ts, lbl_tgl, lbl_lampiran_upload, bt_del_lampiran, lbl_readMore;
    /**
     * document_path is the local file to attach and is null when nothing is attached; document_url
     * is the room attachment opened by lampiranOnClick.
     */
    public String room_id, document_path, document_url;
    public ImageView bt_send, bt_upload, ico_readMore;
    public Button btn_nilai;

    public ProgressDialog LoadingDialog;
    public RecyclerView recyclerView;
    /**
     * Star view ids in display order; a star's position plus one is the rating it stands for.
     */
    final List<Integer> star= Arrays.asList(R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5);
    public LinearLayout lyt_wrapper_upload, lyt_input,lyt_readMore,lyt_nilai, layout_lampiran;

    public TiketChatAdapter adapter;

    public EditText input_msg;

    public Session session;
    ArrayList<TiketChatModel> items;
    SwipeRefreshLayout refreshLayout;
    /**
     * True while the description is collapsed; the read-more click flips it.
     */
    Boolean readm = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiket_chat);
        session=new Session(TiketChat.this);
        room_id=getIntent().getStringExtra("room_id");
        frmNilai=new HashMap<>();
        mapFormNilai=new HashMap<>();
        layout_lampiran=(LinearLayout)findViewById(R.id.layout_lampiran);
        layout_lampiran.setOnClickListener(lampiranOnClick);

        lyt_wrapper_upload=(LinearLayout)findViewById(R.id.lyt_wrapper_upload);
        input_msg=(EditText)findViewById(R.id.ibput_msg);
        lyt_input = (LinearLayout)findViewById(R.id.lyt_input);
        lyt_nilai=(LinearLayout)findViewById(R.id.lyt_nilai);
        items=new ArrayList<>();

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        // Pulling down reloads only the messages, not the room header.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_chat();
            }
        });

        initRecyclerView();
        initTextview();
        initFetch();
        initButton();
        initReadMore();
        initMenu();
        get_chat();

        // With the "berikan_nilai" extra set, the rating dialog opens as soon as the screen
        // starts.
        if (getIntent().getBooleanExtra("berikan_nilai", false)==true) {
            init_dialog();
        }
    }

    /**
     * Wires the close and delete icons and hides them according to the session's user kind.
     */
    public void initMenu(){
        img_tutup=(ImageView) findViewById(R.id.tutup_tiket);
        img_tutup.setOnClickListener(clickTutupTiket);
        img_hapus=(ImageView) findViewById(R.id.hapus_tiket);
        img_hapus.setOnClickListener(clickHapusTiket);

        // Kind 1 keeps only close, kind 2 keeps only delete, kind 3 keeps neither; any other value
        // leaves both visible.
        switch (session.getUserJenisId()){
            case 1:
                img_hapus.setVisibility(View.GONE);
                break;
            case 2:
                img_tutup.setVisibility(View.GONE);
                break;
            case 3:
                img_tutup.setVisibility(View.GONE);
                img_hapus.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets up the expand and collapse toggle for the room description; it relies on initTextview
     * having already assigned lbl_keterangan.
     */
    public void initReadMore(){
        lyt_readMore = (LinearLayout)findViewById(R.id.lyt_readMore);
        lbl_readMore=(TextView)findViewById(R.id.lbl_readMore);
        ico_readMore = (ImageView)findViewById(R.id.ico_readMore);
        c_readmore=lbl_readMore.getText().toString();

        Log.d(TAG, "initReadMore: " + lbl_keterangan.getLineCount());

        // Expanding is animated by ViewAnimation.expand; collapsing sets the height straight back
        // to the tv_chat_height dimension, with no animation.
        lyt_readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.toggleArrow(ico_readMore);
                if (readm) {
                    readm = false;
                    lbl_readMore.setText("Sembunyikan");
                    ViewAnimation.expand(lbl_keterangan);
                } else {
                    readm = true;
                    lbl_readMore.setText(c_readmore);
                    ViewGroup.LayoutParams layoutParams = lbl_keterangan.getLayoutParams();
                    layoutParams.height =getResources().getDimensionPixelSize(R.dimen.tv_chat_height);
                    lbl_keterangan.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Builds and shows a new rating dialog each time it is called. The dialog is shown before the
     * category request answers, so the category buttons and their star colours appear once the
     * response arrives.
     */
    public void init_dialog(){
        dialog=new AlertDialog.Builder(this);

        inflater = getLayoutInflater();
        dialogView=inflater.inflate(R.layout.popup_nilai,null);
        LinearLayout ly_kategori=(LinearLayout)dialogView.findViewById(R.id.btn_kategori);
        // Categories come per room; each one becomes a button added to the freshly inflated dialog
        // view, so repeated calls do not stack buttons in one dialog.
        mApiInterface.get_kategori_nilai_meet_up(room_id).enqueue(new Callback<mNilai>() {
            @Override
            public void onResponse(Call<mNilai> call, Response<mNilai> response) {
                // Only a successful response with status above 0 adds buttons; otherwise the
                // dialog shows no categories.
                if (response.isSuccessful() && response.body().getStatus()>0) {
                    int i=0;
                    for (JsonObject item : response.body().getData()) {
                        String t=item.get("nilai_kategori_nama").getAsString();
                        // view id is the category id shifted by idKat
                        int idx=item.get("nilai_kategori_id").getAsInt()+idKat;

                        Button b=new Button(TiketChat.this);
                        b.setOnClickListener(clickNilai);
                        b.setText(t);
                        b.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_green, null));
                        b.setTextColor(getResources().getColor(R.color.white));
                        b.setId(idx);
                        // Example: category 3 with value 4 from the server is stored as
                        // frmNilai[1103] = 4, under the same id as its button.
                        frmNilai.put(idx,item.get("tiket_nilai_value").getAsInt());
                        ly_kategori.addView(b);
                        // Only the first button is clicked here, so a category is selected and its
                        // stars are drawn before the user taps a star; starClick writes to
                        // the category that iKategori holds.
                        if (i<1) {
                            b.performClick();
                        }
                        i++;
                    }
                }
            }

            @Override
            public void onFailure(Call<mNilai> call, Throwable t) {

            }
        });

        dialog.setView(dialogView);
        dialog.setCancelable(true);

        // Users of kind 1 get disabled stars and no Submit button, so for them the dialog only
        // shows the values.
        if (session.getUserJenisId()==1) {
            for (int i = 0; i < star.size(); i++) {
                ImageView im = (ImageView) dialogView.findViewById(star.get(i));
                im.setEnabled(false);
                im.setOnClickListener(starClick);
            }
        } else {
            for (int i = 0; i < star.size(); i++) {
                ImageView im = (ImageView) dialogView.findViewById(star.get(i));
                im.setOnClickListener(starClick);
            }
            // Submit sends every category rating through penilaian_save, which closes the
            // activity once the server accepts them.
            dialog.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    penilaian_save();
                }
            });
        }
        dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Highlights the tapped category, remembers it in iKategori, and redraws the stars from that
     * category's stored value.
     */
    public View.OnClickListener clickNilai=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (prevViewBtn!=null) {
                prevViewBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_green, null));
            }
            view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_green_selection, null));
            prevViewBtn=view;

            iKategori=view.getId();
            // Every star is first reset to grey so that a lower value from a previous category
            // does not leave extra stars lit.
            for (int i = 0; i < star.size(); i++) {
                ImageView im = (ImageView) dialogView.findViewById(star.get(i));
                im.setColorFilter(getResources().getColor(R.color.grey_80));
            }
            // Example: a stored value of 3 colours star1 to star3 yellow and leaves star4 and
            // star5 grey.
            for (int i = 0; i < frmNilai.get(iKategori); i++) {
                ImageView im = (ImageView) dialogView.findViewById(star.get(i));
                im.setColorFilter(getResources().getColor(R.color.yellow_600));
            }
        }
    };

    public View.OnClickListener starClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: tapping star3 gives indexOf = 2, so nilai = 3.
            int nilai=star.indexOf(view.getId())+1;
            // iKategori holds the button id (category id plus idKat), which matches the keys of
            // frmNilai, not the raw category id; before a category is chosen it is 0 and a star
            // stores nothing.
            if (iKategori == 0) return;
            frmNilai.put(iKategori,nilai);

            // Same two-pass repaint as clickNilai, grey for all five and then yellow for the first
            // nilai stars.
            for (int i = 0; i < star.size(); i++){
                ImageView im = (ImageView)dialogView.findViewById(star.get(i));
                im.setColorFilter(getResources().getColor(R.color.grey_80));
            }

            for (int i = 0; i < nilai; i++){
                ImageView im = (ImageView)dialogView.findViewById(star.get(i));
                im.setColorFilter(getResources().getColor(R.color.yellow_600));
            }
        }
    };

    /**
     * Opens the room attachment URL with whatever app handles ACTION_VIEW; initFetch sets
     * document_url only when it makes this layout visible.
     */
    View.OnClickListener lampiranOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick: hgehe");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(document_url));
            startActivity(i);
        }
    };

    /**
     * Shows the chat_menu popup anchored to v; only the rating entry does anything, and the close
     * and delete entries just consume the click.
     */
    public void init_popup(View v){
        popup = new PopupMenu(TiketChat.this,v);
        popup.inflate(R.menu.chat_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();
                switch(id) {
                    case R.id.menu_berinilai:
                        init_dialog();
                        return true;
                    case R.id.menu_tutup:

                        return true;
                    case R.id.menu_hapus:

                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    public View.OnClickListener clickBtnNilai=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            init_dialog();
        }
    };

    /**
     * Wires send, attach and rate; the rating button lives in lyt_nilai, which initFetch shows
     * only for a closed room.
     */
    public void initButton(){
        bt_send = (ImageView)findViewById(R.id.bt_send);
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sending();
            }
        });

        bt_upload = (ImageView)findViewById(R.id.bt_upload);
        bt_upload.setOnClickListener(btUploadOnClick);

        btn_nilai = (Button)findViewById(R.id.btn_nilai);
        btn_nilai.setOnClickListener(clickBtnNilai);
    }

    /**
     * Opens the gallery picker; the chosen image comes back in onActivityResult under BROWSE_FOTO.
     */
    public View.OnClickListener btUploadOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto , BROWSE_FOTO);
        }
    };

    /**
     * Posts the message text, room id and user id as multipart text parts, together with the file
     * part built from document_path.
     */
    public void sending(){
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("tiket_diskusi_pesan", StringToPart(input_msg.getText().toString()));
        map.put("tiket_room_id", StringToPart(room_id));
        map.put("user_id", StringToPart(session.getUser_id()));

        // Modal progress dialog; the success, error and failure branches below each dismiss it.
        final ProgressDialog loading=ProgressDialog.show(TiketChat.this, "", "Memuat. Silahkan Tunggu...", true);
        String partFile="files";

        // With no attachment chosen, document_path is null and image_upload returns null for the
        // file part.
        mApiInterface.chat_save(map,image_upload(document_path,partFile)).enqueue(new Callback<mResponse>() {
            @Override
            public void onResponse(Call<mResponse> call, Response<mResponse> response) {

                if (response.isSuccessful()) {
                    JsonObject item=response.body().getData();


                    String lampiran_url = item.get("tiket_diskusi_lampiran_url").getAsString();
                    String lampiran_name= item.get("tiket_diskusi_lampiran_nama").getAsString();
                    String user_diskusi= item.get("created_time").getAsString();
                    // After a successful send the input is cleared, the keyboard's done action is
                    // fired, the attachment is dropped and the list is reloaded from the server.
                    input_msg.setText("");
                    input_msg.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    document_path=null;
                    lyt_wrapper_upload.setVisibility(View.GONE);

                    get_chat();
                    loading.dismiss();
                } else {
                    // The message stays in the input, to be sent again by the user.
                    loading.dismiss();
                    Toast.makeText(TiketChat.this, R.string.gagal_server, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<mResponse> call, Throwable t) {
                Log.e("debug", "uploadLampiran0: ERROR > " + t.toString());
                loading.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data != null) {
            switch(requestCode){
                case BROWSE_FOTO:
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    // Asks the media provider for the DATA column, the file path behind the picked
                    // URI.
                    Cursor cursor =getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    // A picker that gives no file path (cloud, newer Android) has its content
                    // copied to the cache, and that copy is sent.
                    if (picturePath == null) {
                        // The cache copy is named after the URI's last path segment, so a later
                        // pick with the same segment overwrites it.
                        File copy = new File(getCacheDir(), selectedImage.getLastPathSegment());
                        try (Source in = Okio.source(getContentResolver().openInputStream(selectedImage)); BufferedSink out = Okio.buffer(Okio.sink(copy))) {
                            out.writeAll(in);
                        } catch (Exception e) {
                            Log.e(TAG, "onActivityResult: " + e.getMessage());
                            // A failed copy breaks out of the switch before document_path is set,
                            // so nothing is attached.
                            break;
                        }
                        picturePath = copy.getPath();
                    }

                    lyt_wrapper_upload.setVisibility(View.VISIBLE);
                    document_path =picturePath;

                    // Example: "/storage/pics/a.jpg" shows as "a.jpg"; a path without "/" gives
                    // lastIndexOf -1, so the whole string is shown.
                    String filename = picturePath.substring(picturePath.lastIndexOf("/") + 1);
                    lbl_lampiran_upload.setText(filename);

                    break;
            }

        }
    }

    /**
     * Loads the room header and its open or closed state, then reloads the messages once the
     * header is in place.
     */
    public void initFetch(){
        mApiInterface.get_tiket_room(room_id).enqueue(new Callback<mResponse>() {
            @Override
            public void onResponse(Call<mResponse> call, Response<mResponse> response) {
                if (response.isSuccessful() && response.body().getStatus()>0){
                    JsonObject item=response.body().getData();


                    lbl_ts.setText(item.get("nama").getAsString());
                    lbl_tgl.setText(item.get("created_time").getAsString());
                    lbl_judul.setText(item.get("tiket_room_nama").getAsString());
                    lbl_keterangan.setText(item.get("tiket_room_keterangan").getAsString());

                    // Fewer than five lines of description hides the read-more toggle; otherwise
                    // it stays visible.
                    if (lbl_keterangan.getLineCount() < 5){
                        lyt_readMore.setVisibility(View.GONE);
                    }

                    int status=item.get("status").getAsInt();

                    // A status above 0 keeps the message input; anything else hides the input and
                    // the close icon and shows the rating button.
                    if (status>0) {
                        lyt_input.setVisibility(View.VISIBLE);
                    } else {
                        lyt_input.setVisibility(View.GONE);
                        ImageView iv=(ImageView)findViewById(R.id.tutup_tiket);
                        iv.setVisibility(View.GONE);
                        lyt_nilai.setVisibility(View.VISIBLE);
                    }

                    // A missing attachment field, or one that is not a string, throws inside this
                    // block; the catch then hides the attachment layout just as an empty name
                    // does.
                    try {
                        if (!TextUtils.isEmpty(item.get("tiket_room_lampiran_nama").getAsString())) {
                            layout_lampiran.setVisibility(View.VISIBLE);
                            lbl_lampiran.setText(item.get("tiket_room_lampiran_nama").getAsString());
                            document_url=item.get("tiket_room_lampiran_url").getAsString();
                        } else {
                            layout_lampiran.setVisibility(View.GONE);
                        }
                    } catch (Exception e){
                        layout_lampiran.setVisibility(View.GONE);
                        Log.e(TAG, "onResponse: " + e.getMessage() );
                    }

                    get_chat();
                }
            }

            @Override
            public void onFailure(Call<mResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Reloads every message of the room for this user and shows the refresh spinner while the
     * request runs.
     */
    public void get_chat(){
        refreshLayout.setRefreshing(true);

        mApiInterface.get_tiket_chat(room_id,session.getUser_id()).enqueue(new Callback<mChat>() {
            @Override
            public void onResponse(Call<mChat> call, Response<mChat> response) {
                refreshLayout.setRefreshing(false);
                // The list is emptied before the status check, so an error response or a status of
                // 0 leaves it empty; a network failure skips this and keeps the old items.
                items.clear();
                adapter.notifyDataSetChanged();

                if (response.isSuccessful() && response.body().getStatus()>0) {


                    items.addAll(response.body().getItems());
                    adapter.notifyDataSetChanged();

                    // Scrolls to the newest message, which is the last one in the list.
                    recyclerView.scrollToPosition(items.size()-1);

                    // For user kind 2 the delete icon disappears once the room has any message.
                    if(session.getUserJenisId() == 2 && response.body().getItems().size()>0)
                        img_hapus.setVisibility(View.GONE);

                }
            }
            @Override
            public void onFailure(Call<mChat> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(TiketChat.this, R.string.gagal_server, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finds the header labels and the attachment strip; the strip's delete label is wired to
     * bt_del_click.
     */
    public void initTextview(){

        lbl_judul=(TextView)findViewById(R.id.lbl_judul);
        lbl_keterangan=(TextView)findViewById(R.id.lbl_keterangan);
        lbl_lampiran=(TextView)findViewById(R.id.lbl_lampiran);
        lbl_ts=(TextView)findViewById(R.id.lbl_ts);
        lbl_tgl=(TextView)findViewById(R.id.lbl_tgl);
        lbl_lampiran_upload=(TextView)findViewById(R.id.lbl_lampiran_upload);
        bt_del_lampiran=(TextView)findViewById(R.id.bt_del_lampiran);
        bt_del_lampiran.setOnClickListener(bt_del_click);
    }

    /**
     * Drops the chosen attachment, so the next send carries no file part.
     */
    View.OnClickListener bt_del_click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            document_path=null;
            lyt_wrapper_upload.setVisibility(View.GONE);
        }
    };

    /**
     * The adapter holds the same items list that get_chat clears and refills, which is why each
     * change there is followed by notifyDataSetChanged.
     */
    public void initRecyclerView(){
        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter=new TiketChatAdapter(items,this);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new TiketChatAdapter.OnClickListener() {
            @Override
            public void setOnViewClickListener(int p) {

            }

            @Override
            public void setOnLampiranClickListener(int p) {
                // Opens the attachment URL of the message at position p.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(p).getText_lampiran_url()));
                startActivity(i);
            }
        });
    }

    /**
     * Posts every rating held in frmNilai, plus the room and user ids, as form fields.
     */
    public void penilaian_save(){
        mapFormNilai.put("tiket_room_id",room_id);
        mapFormNilai.put("user_id",session.getUser_id());
        for(Map.Entry<Integer, Integer> entry : frmNilai.entrySet()) {
            int key = entry.getKey();
            int value = entry.getValue();

            String s="nilai_kategori[%s]";
            // The button-id key is turned back into the category id: key 1103 becomes the field
            // "nilai_kategori[3]".
            mapFormNilai.put(String.format(s,key-idKat),String.valueOf(value));
        }

        mApiInterface.penilaian_save(mapFormNilai).enqueue(new Callback<mResponse>() {
            @Override
            public void onResponse(Call<mResponse> call, Response<mResponse> response) {
                // The server's message is shown on any HTTP success; the activity closes only when
                // the status is above 0.
                Toast.makeText(TiketChat.this, response.isSuccessful() ? response.body().getMsg() : getString(R.string.gagal_server), Toast.LENGTH_LONG).show();
                if (response.isSuccessful() && response.body().getStatus() > 0) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<mResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Asks for confirmation and then asks the server to delete the room; a network failure closes
     * the dialog and shows nothing.
     */
    public View.OnClickListener clickHapusTiket=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder ad2=new AlertDialog.Builder(TiketChat.this);
            ad2.setCancelable(true);
            ad2.setTitle("Peringatan!");
            ad2.setMessage("Anda akan menghapus tiket ?");
            ad2.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mApiInterface.set_tiket_hapus(room_id).enqueue(new Callback<mResponse>() {
                        @Override
                        public void onResponse(Call<mResponse> call, Response<mResponse> response) {
                            // The toast shows the server's message on HTTP success, else the
                            // generic error; finish runs only when the status is above 0.
                            Toast.makeText(TiketChat.this, response.isSuccessful() ? response.body().getMsg() : getString(R.string.gagal_server), Toast.LENGTH_LONG).show();
                            if (response.isSuccessful() && response.body().getStatus() > 0) {
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<mResponse> call, Throwable t) {

                        }
                    });
                }
            });
            ad2.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad2.show();
        }
    };

    /**
     * Same confirm-then-call flow as delete, except that the request also carries the user id.
     */
    public View.OnClickListener clickTutupTiket=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder ad2=new AlertDialog.Builder(TiketChat.this);
            ad2.setCancelable(true);
            ad2.setTitle("Peringatan!");
            ad2.setMessage("Anda akan menutup tiket ?");
            ad2.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mApiInterface.set_tiket_tutup(room_id,session.getUser_id()).enqueue(new Callback<mResponse>() {
                        @Override
                        public void onResponse(Call<mResponse> call, Response<mResponse> response) {
                            // The room closes here only when the server reports a status above 0;
                            // on any other answer the screen stays open.
                            Toast.makeText(TiketChat.this, response.isSuccessful() ? response.body().getMsg() : getString(R.string.gagal_server), Toast.LENGTH_LONG).show();
                            if (response.isSuccessful() && response.body().getStatus() > 0) {
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<mResponse> call, Throwable t) {

                        }
                    });
                }
            });
            ad2.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad2.show();
        }
    };

    /**
     * Wraps the file at _filepath as a form-data part with a wildcard media type, using the file's
     * own name.
     */
    public MultipartBody.Part image_upload(String _filepath, String partFile){
        try{
            File file = new File(_filepath);
            RequestBody requestBody =RequestBody.create(MediaType.parse("*/*"), file);
            return MultipartBody.Part.createFormData(partFile, file.getName(), requestBody);
        }
        catch (Exception e){
            // Any exception ends up here, including the NullPointerException from new File(null)
            // when no path is set, so the caller gets null instead.
            return null;
        }
    }

    /**
     * Wraps a string as a text body with the multipart/form-data media type, for the part maps
     * sent by sending().
     */
    public RequestBody StringToPart(String _param) {
        return RequestBody.create(MultipartBody.FORM, _param);
    }

}
