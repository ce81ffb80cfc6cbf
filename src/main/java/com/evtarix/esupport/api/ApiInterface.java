/*
 * Declares the backend endpoints for Retrofit, relative to ApiClient's base URL. FormUrlEncoded
 * POSTs send @Field values in the body, and GETs send @Query values in the URL. Each returns a
 * Call of an mBase subclass whose status above 0 signals success. Callers obtain an implementation
 * with ApiClient.getClient().create(ApiInterface.class) and enqueue the calls.
 */
package com.evtarix.esupport.api;

import com.evtarix.esupport.model.mAuth;
import com.evtarix.esupport.model.mChat;
import com.evtarix.esupport.model.mFaq;
import com.evtarix.esupport.model.mHistory;
import com.evtarix.esupport.model.mKategori;
import com.evtarix.esupport.model.mKehadiran;
import com.evtarix.esupport.model.mNilai;
import com.evtarix.esupport.model.mResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * Its userdata carries user_id, user_jenis_id and token, which LoginActivity stores.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Call<mAuth> auth_login(@Field("username") String username, @Field("password") String password);

    /**
     * The caller chooses the field names; the map is sent as form fields.
     */
    @FormUrlEncoded
    @POST("auth/signup")
    Call<mAuth> auth_signup(@FieldMap Map<String, String> params);

    /**
     * QrActivity reads kehadiran_status_id, meet_up_id, meet_up_nomor_antrian and tanggal from its
     * userdata.
     */
    @GET("auth/dashboard")
    Call<mAuth> auth_dashboard(@Query("user_id") String user_id, @Query("token") String token);

    @GET("faq")
    Call<mFaq> get_faq(@Query("search") String search, @Query("kategori_id") String kategori_id);

    @GET("faq/kategori")
    Call<mKategori> get_faq_kategori();

    @GET("history")
    Call<mHistory> get_history(@Query("user_id") String user_id, @Query("search") String search,
                                @Query("tgl_mulai") String tgl_mulai, @Query("tgl_selesai") String tgl_selesai);

    @GET("meetup")
    Call<mKehadiran> get_meetup_list(@Query("search") String search, @Query("kategori_id") String kategori_id,
                                     @Query("tgl_mulai") String tgl_mulai, @Query("tgl_selesai") String tgl_selesai);

    @GET("meetup/kategori")
    Call<mKategori> get_meetup_kategorirv();

    /**
     * MeetUpForm sends tanggal as the dd/MM/yyyy text of its date field.
     */
    @FormUrlEncoded
    @POST("meetup/save")
    Call<mResponse> meetup_save(@Field("user_id") String user_id, @Field("kategori_id") String kategori_id,
                                @Field("tanggal") String tanggal, @Field("keterangan") String keterangan);

    /**
     * meet_up_id is the text read from the client's QR code. On success, data holds nama_lengkap
     * and meet_up_nomor_antrian.
     */
    @FormUrlEncoded
    @POST("meetup/validasi")
    Call<mResponse> meetup_validasi(@Field("meet_up_id") String meet_up_id, @Field("user_id") String user_id);

    /**
     * The same path, meetup/nilai, serves a GET that reads and the POST below that saves, keyed by
     * meet_up_id.
     */
    @GET("meetup/nilai")
    Call<mNilai> get_meetup_dinilai(@Query("meet_up_id") String meet_up_id);

    @FormUrlEncoded
    @POST("meetup/nilai")
    Call<mResponse> penilaian_save_meetup(@FieldMap Map<String, String> params);

    /**
     * Ticket rows come back in mHistory, so they render with the history list's adapter.
     */
    @GET("tiket")
    Call<mHistory> get_tiket_list(@Query("user_id") String user_id);

    @GET("tiket/room")
    Call<mResponse> get_tiket_room(@Query("tiket_room_id") String tiket_room_id);

    @GET("tiket/chat")
    Call<mChat> get_tiket_chat(@Query("tiket_room_id") String tiket_room_id, @Query("user_id") String user_id);

    /**
     * Text fields go in the part map and the attachment goes in the separate file part.
     */
    @Multipart
    @POST("tiket/chat/save")
    Call<mResponse> chat_save(@PartMap Map<String, RequestBody> parts, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("tiket/tutup")
    Call<mResponse> set_tiket_tutup(@Field("tiket_room_id") String tiket_room_id, @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("tiket/hapus")
    Call<mResponse> set_tiket_hapus(@Field("tiket_room_id") String tiket_room_id);

    /**
     * GET counterpart of penilaian_save on tiket/nilai, keyed by the ticket room.
     */
    @GET("tiket/nilai")
    Call<mNilai> get_kategori_nilai_meet_up(@Query("tiket_room_id") String tiket_room_id);

    @FormUrlEncoded
    @POST("tiket/nilai")
    Call<mResponse> penilaian_save(@FieldMap Map<String, String> params);
}
