/*
 * Wraps the app's backend REST calls behind one shared instance and reports each outcome to a
 * completion handler. Most request methods build their JSON through a Body, send it asynchronously
 * through the Retrofit IApi proxy, and unwrap the reply with that Body's parseResponse, whose
 * APIError carries a server code and message. The upload, delete and image calls pass ids, the
 * session token or a URL to IApi directly instead. Several calls copy the returned user or service
 * list into the User or ServiceList singletons and save them before onSuccess, so handlers already
 * see the stored state updated. One ProgressDialog field is shared through showProgress and
 * hideProgress, so overlapping requests share and dismiss the same dialog. JSON calls report
 * onError with -1 for an unreadable reply or local exception, 400 for any transport failure, or
 * the APIError code.
 */
package com.norlenix.moveoutseattle.API;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.APIError;
import com.norlenix.moveoutseattle.model.Booking;
import com.norlenix.moveoutseattle.model.ServiceList;
import com.norlenix.moveoutseattle.model.SessionContext;
import com.norlenix.moveoutseattle.model.User;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reached only through getInstance because the constructor is private, so all callers share one
 * Retrofit client and one progress dialog.
 */
public class Api{
    /**
     * Sent with code 400 from every onFailure callback here except getImageByUrl's, whatever the
     * Throwable was.
     */
    static final String MSG_NO_INTERNET = "No internet connection";

    // The system property "moveout.api" points the app at another backend, such as the
    // stand-in on this machine.
    private final String BASE_URL = System.getProperty("moveout.api", "http://backend.example/api/v6-shared/mos/");

    /**
     * Built once in the constructor from BASE_URL with a Gson converter, so every JsonObject
     * request and reply passes through Gson.
     */
    private Retrofit retrofit = null;
    /**
     * Retrofit proxy for IApi; every network method in this class sends its request through it.
     */
    private IApi app = null;
    /**
     * Created on the first getInstance call and returned by every later one; getInstance does no
     * locking.
     */
    private static Api mInstance;
    /**
     * Null whenever nothing has been shown since the last hideProgress; otherwise it keeps the
     * Context it was first created with.
     */
    private ProgressDialog progressDialog = null;
    public static Api getInstance(){
        if (mInstance == null){
            mInstance = new Api();
        }
        return mInstance;
    }

    /**
     * Shows a non-cancelable dialog with the given texts, reusing the current dialog if one exists
     * so at most one is held; a login started while the upload dialog is visible just retitles the
     * upload dialog.
     */
    public void showProgress(Context context, String title, String message){
        // When a dialog is already visible only its texts change; the calls after the if/else set
        // them again and call show(), which leaves a visible dialog on screen.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }else {
            // A dialog that exists but is hidden is reused with its original Context; only a null
            // field gets a new dialog bound to the context passed now.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
        }
        // With cancelable off, back presses and outside taps cannot close it, so only hideProgress
        // ends it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // ProgressDialog is a UI object, so this method must run on the main thread; Retrofit on
        // Android also delivers its callbacks there.
        progressDialog.show();
    }
    /**
     * Does nothing when no dialog exists, which lets callbacks call it even when their method
     * never showed one.
     */
    public void hideProgress(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgress build a fresh dialog for its own
            // Context instead of reusing one tied to an earlier screen.
            progressDialog = null;
        }
    }
    /**
     * BASE_URL is a field initializer, so it is read just before this body runs; the moveout.api
     * property must be set before the first getInstance call to take effect.
     */
    private Api(){
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit builds the IApi implementation from its annotations here; no request is made
        // until a method calls enqueue.
        app = retrofit.create(IApi.class);
    }


    /**
     * Sends a request holding only the Body's base data and, on success, replaces the cached
     * ServiceList with the reply's serviceList array and saves it before notifying the handler. It
     * neither shows nor hides a dialog.
     */
    public void connect(Context ctx, CompletionJsonHandler onFinish){
        // Final so the anonymous callback can capture it and parse the reply with the same Body
        // that built the request.
        final Body body = new Body(ctx);
        Log.i("TAG", "API: connect --body:" + body.toString());
        app.connect(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("TAG", "API: connect --Response:"+ response.toString());
                // Retrofit gives a null body for non-2xx statuses and empty replies, so both fall
                // into the body-is-null branch below.
                final JsonObject jsonBody = response.body();

                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        // Gson's get returns null for a missing key, so a reply without
                        // serviceList throws a NullPointerException here, caught below as
                        // onError(-1, ...) before anything is saved.
                        ServiceList.getInstance().setDataFromJson(jsonData.get("serviceList").getAsJsonArray());
                        // Saved before onSuccess so code the handler runs already reads the new
                        // list from storage.
                        ServiceList.getInstance().save(ctx);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        // Local failures such as missing or wrongly typed JSON fields end here
                        // with code -1 and the exception text, which can itself be null.
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        // APIError is caught in its own clause, and its server-side code and
                        // message reach the handler unchanged.
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    // -1 marks a reply with nothing to read, including HTTP error statuses whose
                    // content sits only in errorBody.
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "API: connect --Failure");
                // Any Throwable ends here, not just lost connectivity; Retrofit also calls
                // onFailure for a cancelled call.
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }

    /**
     * Shows the new-password dialog, sends the given user's short JSON as public data, and passes
     * the parsed data on without changing the stored user.
     */
    public void sendNewPassword(Context context, User user, CompletionJsonHandler onFinish){
        showProgress(context, context.getString(R.string.progress_new_password), context.getString(R.string.progress_wait));
        Log.i("TAG", "API: sendNewPassword ");
        final Body body = new Body(context);
        body.setDataPublic("user", user.getJsonShort());
        app.sendNewPassword(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Hidden first in both callbacks, so the dialog is gone before the handler runs on
                // every outcome.
                hideProgress();
                Log.i("TAG", "API: sendNewPassword --Response:"+ response.toString());
                final JsonObject jsonBody = response.body();

                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: sendNewPassword --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Requests an anonymous login with only the Body's base data, then stores and saves the
     * returned user object before onSuccess.
     */
    public void loginAnon(Context ctx, CompletionJsonHandler onFinish){
        Log.i("TAG", "API: loginAnon");
        showProgress(ctx, ctx.getString(R.string.progress_login), ctx.getString(R.string.progress_wait));

        final Body body = new Body(ctx);
        app.loginAnon(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                Log.i("TAG", "API: loginAnon --Response:"+ response.toString());
                final JsonObject jsonBody = response.body();

                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        // A reply without user fails here, so the stored user stays as it was and
                        // the handler gets onError(-1, ...).
                        User.getInstance().setDataFromJson(jsonData.get("user").getAsJsonObject());
                        User.getInstance().save(ctx);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: loginAnon --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Puts the user's short JSON in the public data and the password in the private data; on
     * success the server's copy of the user replaces and is saved over the stored one.
     */
    public void register(Context ctx, User user, final String password, CompletionJsonHandler onFinish) {
        Log.i("TAG", "API: register");
        showProgress(ctx, ctx.getString(R.string.progress_register), ctx.getString(R.string.progress_wait));

        final Body body = new Body(ctx);
        body.setDataPublic("user", user.getJsonShort());
        body.setDataPrivate("password", new JsonPrimitive(password));
        app.register(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                Log.i("TAG", "API: register --Response:" + response.toString());
                final JsonObject jsonBody = response.body();

                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);

                        // Stored before onSuccess, so a handler reading User.getInstance() sees
                        // the registered account.
                        User.getInstance().setDataFromJson(jsonData.get("user").getAsJsonObject());
                        User.getInstance().save(ctx);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: register --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * The progress flag only controls showing the dialog; the callbacks always call hideProgress,
     * so a login with progress false still dismisses any dialog another call has up.
     */
    public void login(final Context ctx, User user, final String password, boolean progress, final CompletionJsonHandler onFinish) {
        Log.i("TAG", "API: login");

        if (progress) {
            showProgress(ctx, ctx.getString(R.string.progress_login), ctx.getString(R.string.progress_wait));
        }

        final Body body = new Body(ctx);
        body.setDataPublic("user", user.getJsonShort());
        body.setDataPrivate("password", new JsonPrimitive(password));
        app.login(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                Log.i("TAG", "API: login --Response:" + response.toString());
                final JsonObject jsonBody = response.body();
                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        // Replaces the shared User with the server's copy, so fields the server
                        // omits depend on how setDataFromJson treats them.
                        User.getInstance().setDataFromJson(jsonData.get("user").getAsJsonObject());
                        User.getInstance().save(ctx);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: login --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Returns the enqueued Call so the caller can cancel it; a cancelled call reaches onFailure
     * and the handler still gets onError(400, ...).
     */
    public Call<JsonObject> getBooking(Context context, final CompletionJsonHandler onFinish) {
        Log.i("TAG", "API: getBooking");
        final Body body = new Body(context);
        final Call<JsonObject> c = app.getBooking(body.getRequestJson());
        c.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // This method shows no dialog, yet this line still dismisses whatever dialog the
                // shared field holds.
                hideProgress();
                Log.i("TAG", "API: getBooking --Response:" + response.body());
                final JsonObject jsonBody = response.body();
                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: getBooking --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
        return c;
    }
    /**
     * Identifies the user from the stored User singleton rather than a parameter, so it sends
     * whatever user is held there; both passwords go in the private data and the stored user is
     * not changed by the reply.
     */
    public void changePassword(Context context, String oldPassword, String newPassword, final CompletionJsonHandler onFinish){
        Log.i("TAG", "API: changePassword");
        showProgress(context, context.getString(R.string.progress_chenge_password), context.getString(R.string.progress_wait));

        final Body body = new Body(context);
        body.setDataPublic("user", User.getInstance().getJsonShort());
        body.setDataPrivate("oldPassword", new JsonPrimitive(oldPassword));
        body.setDataPrivate("newPassword", new JsonPrimitive(newPassword));

        app.changePassword(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                Log.i("TAG", "API: changePassword --Response:" + response.body());
                final JsonObject jsonBody = response.body();

                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: changePassword --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Sends the normal user JSON instead of the short form other calls use, then replaces and
     * saves the stored user from the reply. The handler comes before the progress flag here, the
     * reverse of login.
     */
    public void updateProfile(Context ctx, User user, final CompletionJsonHandler onFinish, boolean progress) {
        Log.i("TAG", "API: updateProfile");
        if (progress) {
            showProgress(ctx, ctx.getString(R.string.progress_update_profile), ctx.getString(R.string.progress_wait));
        }

        final Body body = new Body(ctx);
        body.setDataPublic("user", user.getJsonNormal());
        app.updateProfile(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Runs whether or not progress was true, with the same effect on a dialog shown by
                // another call as in login.
                hideProgress();
                Log.i("TAG", "API: updateProfile --Response:" + response.toString());
                final JsonObject jsonBody = response.body();
                if (jsonBody != null) {
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        User.getInstance().setDataFromJson(jsonData.get("user").getAsJsonObject());
                        User.getInstance().save(ctx);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: updateProfile --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Passes the two date strings unchanged as public data, so their format is set by the caller;
     * no dialog is used and the parsed data goes to the handler as is.
     */
    public void getBusyDates(Context context, String startDate, String endDate, final CompletionJsonHandler onFinish){
        Log.i("TAG", "API: getBusyDates");
        final Body body = new Body(context);
        body.setDataPublic("startDate", new JsonPrimitive(startDate));
        body.setDataPublic("endDate", new JsonPrimitive(endDate));

        Log.i("TAG", "API: getBusyDates --Request:" + body.getRequestJson().toString());
        app.getBusyDates(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Logs the parsed reply object, which prints null for a non-2xx status.
                Log.i("TAG", "API: getBusyDates --Response:" + response.body());

                final JsonObject jsonBody = response.body();
                if (jsonBody != null){
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);

                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else {
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "API: getBusyDates --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Fetches the service list but, unlike connect, leaves ServiceList untouched; storing the
     * result is left to the handler.
     */
    public void getServiceList(Context context, final CompletionJsonHandler onFinish){
        Log.i("TAG", "API: getServiceList");

        final Body body = new Body(context);

        Log.i("TAG", "API: getServiceList --Request:" + body.getRequestJson().toString());
        app.getServiceList(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("TAG", "API: getServiceList --Response:" + response.body());

                final JsonObject jsonBody = response.body();
                if (jsonBody != null){
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                         onFinish.onSuccess(jsonData);

                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else {
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "API: getServiceList --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Sends the booking's full JSON as public data and the payment token as private data; no
     * dialog is shown, so the caller handles any progress UI.
     */
    public void sendBooking(Context context, Booking booking, String paymentToken, final CompletionJsonHandler onFinish) {
        Log.i("TAG", "API: sendBooking");
        final Body body = new Body(context);
        body.setDataPublic("booking", booking.getJsonFull());
        body.setDataPrivate("paymentToken", new JsonPrimitive(paymentToken));

        Log.i("TAG", "API: sendBooking --Request:" + body.getRequestJson().toString());
        app.sendBooking(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("TAG", "API: sendBooking --Response:" + response.body());
                final JsonObject jsonBody = response.body();
                if (jsonBody != null){
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);

                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else {
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "API: sendBooking --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Sends only the booking's short JSON, a smaller set of fields than sendBooking's full form.
     */
    public void editBooking(Context context, Booking booking, final CompletionJsonHandler onFinish) {
        Log.i("TAG", "API: editBooking");
        final Body body = new Body(context);
        body.setDataPublic("booking", booking.getJsonShort());

        app.editBooking(body.getRequestJson()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("TAG", "API: editBooking --Response:" + response.body());
                final JsonObject jsonBody = response.body();
                if (jsonBody != null){
                    try {
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);

                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else {
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "API: editBooking --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Uploads the bitmap as one multipart part with the session's user id and token instead of a
     * Body request, then replaces and saves the stored User from the reply.
     */
    public void postUserAvatar(final Context ctx, Bitmap bitmap, final CompletionJsonHandler onFinish){
        Log.i("TAG", "API: postUserAvatar");

        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 80; the whole image is encoded
        // into memory before the upload starts.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
        final RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), os.toByteArray());

        // The part is sent under the form field avatar with file name avatar.png, whatever the
        // bitmap's source.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("avatar", "avatar.png", requestFile);
        // The numeric user id goes as a decimal string, for example 42 becomes "42".
        app.postUserAvatar(Long.toString(SessionContext.getInstance().getUserId()), SessionContext.getInstance().getUserToken(),  fileToUpload).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("TAG", "API: postUserAvatar --Response:" + response.toString());

                final JsonObject jsonBody = response.body();
                if (jsonBody != null) {
                    try {
                        // A Body is made here only to unwrap the reply, since the request was
                        // built without one.
                        final Body body = new Body(ctx);
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        User.getInstance().setDataFromJson(jsonData.get("user").getAsJsonObject());
                        User.getInstance().save(ctx);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "API: postUserAvatar --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Downloads raw bytes from the given URL through IApi and decodes them into a Bitmap; every
     * error uses code -1, and a transport failure appends the Throwable's message to the text.
     */
    public void getImageByUrl (Context context, String url, final CompletionBitmapHandler onFinish) {
        Log.i("TAG", "API: getImageByUrl");
        app.getImageByUrl(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null){
                        // decodeStream returns null for bytes it cannot decode, and that null is
                        // passed to onSuccess as is.
                        final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        // Closed after decoding, which has already consumed the stream, so the
                        // connection can be released.
                        response.body().close();
                        onFinish.onSuccess(bitmap);
                    }else {
                        onFinish.onError(-1,"body == null");
                    }
                } else {
                    onFinish.onError(-1,"response is notSuccessful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onFinish.onError(-1,"response Failure" + t.getMessage());
            }
        });
    }
    /**
     * Encodes every bitmap as JPEG at quality 60 and uploads them together in one multipart
     * request for the booking's id, with the dialog shown until the reply or failure.
     */
    public void postAttachments(final Context ctx, Booking booking, Map<String, Bitmap> mapFiles, final CompletionJsonHandler onFinish){
        Log.i("TAG", "API: postAttachments");
        showProgress(ctx, ctx.getString(R.string.progress_upload_files), ctx.getString(R.string.progress_wait));

        final Map<String, RequestBody> filesToUpload = new HashMap<>();

        // One buffer serves every file, emptied after each entry.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Parts are built in the passed map's iteration order and then stored in a HashMap. The
        // part name string built below is, for key photo1, photo1"; filename="photo1.jpeg, so
        // wrapped in name="..." it reads name="photo1"; filename="photo1.jpeg".
        for (Map.Entry<String, Bitmap> files : mapFiles.entrySet()){

            files.getValue().compress(Bitmap.CompressFormat.JPEG, 60, os);
            // toByteArray returns a copy, so the later reset cannot change the bytes already held
            // by this part.
            final RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), os.toByteArray());

            // the part name also carries the file name for the multipart map
            filesToUpload.put(String.format(Locale.getDefault(),"%s\"; filename=\"%s.jpeg\"", files.getKey(), files.getKey()), requestFile);
            // Without this reset the next image would be appended after this one and its part
            // would carry both files.
            os.reset();
        }

        // An empty map skips the loop and still sends the request, only with no file parts.
        app.postAttachments(Long.toString(booking.getId()), SessionContext.getInstance().getUserToken(), filesToUpload).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                Log.i("TAG", "API: postAttachments --Response:" + response.toString());
                final JsonObject jsonBody = response.body();
                if (jsonBody != null) {
                    try {
                        final Body body = new Body(ctx);
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);
                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: postAttachments --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }
    /**
     * Deletes the booking's attachments through IApi using the booking id and session token, with
     * the delete-attachments dialog shown until the reply or failure.
     */
    public void deleteAttachments(final Context ctx, Booking booking, final CompletionJsonHandler onFinish){
        // The log shows the request path with the attachment segment masked as ***.
        Log.i("TAG", String.format("API: deleteAttachments: rest/booking/%s/attachment/***",
                Long.toString(booking.getId())));
        showProgress(ctx, ctx.getString(R.string.delete_attachments), ctx.getString(R.string.progress_wait));
        app.deleteAttachments(Long.toString(booking.getId()), SessionContext.getInstance().getUserToken()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                Log.i("TAG", "API: deleteAttachments --Response:" + response.body());
                final JsonObject jsonBody = response.body();
                if (jsonBody != null) {
                    try {
                        // Used only for parseResponse, since the request itself carried no Body.
                        final Body body = new Body(ctx);
                        final JsonObject jsonData = body.parseResponse(jsonBody);
                        onFinish.onSuccess(jsonData);

                    }catch (Exception ex){
                        onFinish.onError(-1, ex.getMessage());
                    }catch (APIError apiError){
                        onFinish.onError(apiError.getCode(), apiError.getMessage());
                    }
                }else{
                    onFinish.onError(-1, "body is null");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                Log.e("TAG", "API: deleteAttachments --Failure");
                onFinish.onError(400, MSG_NO_INTERNET);
            }
        });
    }

    /**
     * Receives the parsed data object from the JSON calls; onError gets -1, 400 or the APIError
     * code as described for each call.
     */
    public interface CompletionJsonHandler {
        void onSuccess(JsonObject data);
        void onError(int code, String message);
    }
    public interface CompletionVoidHandler{
        void onSuccess();
        void onError(int code, String message);
    }
    /**
     * Used by getImageByUrl, whose onSuccess can receive null when the downloaded bytes are not a
     * decodable image.
     */
    public interface CompletionBitmapHandler {
        void onSuccess(Bitmap data);
        void onError(int code, String message);
    }
}
