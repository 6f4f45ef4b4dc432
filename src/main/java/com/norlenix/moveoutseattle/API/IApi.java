/*
 * Retrofit declaration of the backend calls. Each method becomes an HTTP request on a path
 * relative to the Retrofit base URL and returns a Call that the caller must execute or enqueue.
 * Most endpoints POST a JsonObject body and return a JsonObject. Two endpoints upload multipart
 * data, one deletes attachments, and one fetches raw bytes from an arbitrary URL.
 */
package com.norlenix.moveoutseattle.API;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface IApi {

    /**
     * The JsonObject is serialized as the request body, and the header marks it as JSON; the app/
     * paths cover account creation, login, anonymous login, connecting and password reset.
     */
    @Headers("Content-Type: application/json")
    @POST("app/register")
    Call<JsonObject> register(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("app/login")
    Call<JsonObject> login(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("app/login_as_anon")
    Call<JsonObject> loginAnon(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("app/connect")
    Call<JsonObject> connect(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("app/send_new_password")
    Call<JsonObject> sendNewPassword(@retrofit2.http.Body JsonObject requestBody);


    // USER MANAGEMENT

    @Headers("Content-Type: application/json")
    @POST("user/send_booking")
    Call<JsonObject> sendBooking(@retrofit2.http.Body JsonObject requestBody);

    /**
     * The user/ endpoints share the same pattern: a JSON body in and a JSON object out.
     */
    @Headers("Content-Type: application/json")
    @POST("user/get_service_list")
    Call<JsonObject> getServiceList(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("user/get_booking")
    Call<JsonObject> getBooking(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("user/edit_booking")
    Call<JsonObject> editBooking(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("user/change_password")
    Call<JsonObject> changePassword(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("user/get_busy_dates")
    Call<JsonObject> getBusyDates(@retrofit2.http.Body JsonObject requestBody);

    @Headers("Content-Type: application/json")
    @POST("user/update_profile")
    Call<JsonObject> updateProfile(@retrofit2.http.Body JsonObject requestBody);

    /**
     * Each map entry becomes one multipart part named by its key; the booking id and user token
     * are substituted into the path.
     */
    @Multipart
    @POST("rest/booking/{bookingId}/attachment/{userToken}")
    Call<JsonObject> postAttachments(
            @Path("bookingId") String bookingId,
            @Path("userToken") String userToken,
            @PartMap Map<String, RequestBody> params
    );

    /**
     * Sends a single prepared part, unlike the map-based attachment upload above.
     */
    @Multipart
    @POST("rest/user/{userId}/img/{userToken}")
    Call<JsonObject> postUserAvatar(
            @Path("userId") String userId,
            @Path("userToken") String userToken,
            @Part MultipartBody.Part file);

    @GET
    Call<ResponseBody> getImageByUrl(@Url String url);


    /**
     * The DELETE uses the same path as the attachment upload and sends no body.
     */
    @DELETE("rest/booking/{bookingId}/attachment/{userToken}")
    Call<JsonObject> deleteAttachments(
            @Path("bookingId") String bookingId,
            @Path("userToken") String userToken
    );



}
