/*
 * Sends the app's account, push-token and upload calls as background HTTP requests to a backend
 * chosen by build flavor. Each public method builds a JSON or multipart body. sendRequest then
 * looks up a per-tag timeout and wraps the call in a RequestTask queued on the shared priority
 * executor. The task runs the call on one lazily built OkHttpClient, turns the reply or exception
 * into an ApiResponse and passes it to the callback on the executor thread. An error raised while
 * building a body is instead reported to the callback at once, on the caller's thread, with code
 * -1002, and no request is sent.
 */
package app.share;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthApi {

    /**
     * Shared by every request. It is built on first use and dropped after an IOException, so the
     * next request builds a fresh one.
     */
    private static OkHttpClient client;

    public static final okhttp3.MediaType JSON_MEDIA_TYPE = okhttp3.MediaType.parse("application/json; charset=utf-8");
    public static final okhttp3.MediaType OCTET_STREAM_MEDIA_TYPE = okhttp3.MediaType.parse("application/octet-stream");

    private AuthApi() {
    }

    /**
     * Double-checked lazy creation: the unlocked read returns an existing client, and the check
     * under the class lock keeps two threads from both building one. Only the timeout of the call
     * that builds the client is applied, and only as the connect timeout; later calls reuse that
     * client whatever timeout they pass.
     */
    private static OkHttpClient buildClient(long timeout) {
        if (null != client)
            return client;
        synchronized (AuthApi.class) {
            if (null == client) {
                client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .build();
            }
        }

        return client;
    }

    /**
     * Clears the shared client so the next buildClient call creates a new one; RequestTask calls
     * this after an IOException.
     */
    private static void resetClient() {
        if (null == client)
            return;
        synchronized (AuthApi.class) {
            client = null;
        }
    }

    
    /**
     * A configured local server host overrides the flavor and is reached over plain HTTP on port
     * 8080. Otherwise each flavor maps to its own base, and any flavor not listed falls to the
     * default branch.
     */
    private static String baseUrl() {
        if (AppFlavor.localServer() != null)
            return "http://" + AppFlavor.localServer() + ":8080";
        switch (AppFlavor.current()) {
            case RELEASE:
                return "https://api.chat.example";
            case PRE:
                return "https://api-pre.chat.example";
            case DEBUG:
                return "http://203.0.113.10:8080";
            case WTEST:
                return "http://203.0.113.10:8080";
            default:
                return "http://203.0.113.10:8080";
        }

    }

    /**
     * Adds the phone number, operation type and salt to the base device fields and posts them as
     * JSON. Only a JSONException is caught here; it gives the callback code -1002 synchronously
     * and sends nothing.
     */
    public static void requestSmsCode(String countryCode, String mobile, int opType, String salt, TaskCallback callback) {
        try {
            JSONObject json = buildBaseParams();
            json.put("countryCode", countryCode);
            json.put("mobile", mobile);
            json.put("opType", opType);
            json.put("salt", salt);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

            sendRequest("getCode", baseUrl() + "/verification/getSmsCode/v2", 101, body, callback);

        } catch (JSONException e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Posts the phone number together with validCode; the reply reaches the callback only after
     * the queued task runs.
     */
    public static void login(String countryCode, String mobile, String validCode, TaskCallback callback) {
        try {
            JSONObject json = buildBaseParams();
            json.put("countryCode", countryCode);
            json.put("mobile", mobile);
            json.put("validCode", validCode);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

            sendRequest("login", baseUrl() + "/user/login", 101, body, callback);

        } catch (JSONException e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Posts the current language and the unbind flag. Unlike the phone-number calls it catches
     * every Exception, so a failure inside LanguageUtils also reaches the callback as -1002.
     */
    public static void guestLogin(boolean unbind, TaskCallback callback) {
        try {
            JSONObject json = buildBaseParams();
            json.put("language", LanguageUtils.getLanguage());
            json.put("unbind", unbind);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

            sendRequest("login", baseUrl() + "/user/guest", 101, body, callback);

        } catch (Exception e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Sends the device id, avatar sequence, uuid and nickname plus a fixed from value under the
     * tag lite_create_user, and that tag also selects the timeout.
     */
    public static void createLiteUser(String shareItDeviceId, int shareItAvatarSeq, long uuid, String nickName, TaskCallback callback) {
        try {
            JSONObject json = buildBaseParams();
            json.put("shareItDeviceId", shareItDeviceId);
            json.put("shareItAvatarSeq", shareItAvatarSeq);
            json.put("uuid", uuid);
            json.put("nickName", nickName);
            json.put("from", "shareitsharing");

            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

            sendRequest("lite_create_user", baseUrl() + "/user/sharelite/create", 101, body, callback);

        } catch (Exception e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Avatar and cover uploads share one endpoint and differ only in the type form field: 2 here,
     * 1 in uploadCover.
     */
    public static void uploadAvatar(String src, long uuid, String token, TaskCallback callback) {
        uploadPortrait(src, uuid, 2, token, callback);
    }

    public static void uploadCover(String src, long uuid, String token, TaskCallback callback) {
        uploadPortrait(src, uuid, 1, token, callback);
    }

    /**
     * Builds a multipart form with a portrait part that streams the file at src, named by
     * FileUtils.getFileName, plus token, uuid and type text fields. Any exception while building
     * the body becomes a -1002 failure, and no request is sent.
     */
    private static void uploadPortrait(String src, long uuid, int type, String token, TaskCallback callback) {
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("portrait", FileUtils.getFileName(src), RequestBody.create(OCTET_STREAM_MEDIA_TYPE, new File(src))).addFormDataPart("token", token)
                    .addFormDataPart("uuid", String.valueOf(uuid)).addFormDataPart("type", String.valueOf(type)).build();

            sendRequest("portrait", baseUrl() + "/upload/portrait", 102, body, callback);

        } catch (Exception e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Same multipart pattern as the portrait upload: the image goes under feedbackfile, with uuid,
     * device id and app name fields, and the request is sent as type 102, a POST.
     */
    public static void uploadFeedbackImage(String imageUrl, long uuid, TaskCallback callback) {
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("feedbackfile", FileUtils.getFileName(imageUrl), RequestBody.create(OCTET_STREAM_MEDIA_TYPE, new File(imageUrl)))
                    .addFormDataPart("uuid", String.valueOf(uuid)).addFormDataPart("deviceId", DeviceInfo.getDeviceId(AppContext.get())).addFormDataPart("appName", "weshare").build();

            sendRequest("feedback img", baseUrl() + "/upload/feedback", 102, body, callback);

        } catch (Exception e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Posts the uuid and token to the binding endpoint; only a JSONException is turned into a
     * -1002 failure.
     */
    public static void bindFcmToken(long uuid, String fcmToken, TaskCallback callback) {
        try {
            JSONObject json = buildBaseParams();
            json.put("uuid", uuid);
            json.put("fcmToken", fcmToken);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

            sendRequest("bind_fcm", baseUrl() + "/fcm/binding", 101, body, callback);

        } catch (JSONException e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Counterpart of bindFcmToken that sends only the uuid.
     */
    public static void unbindFcmToken(long uuid, TaskCallback callback) {
        try {
            JSONObject json = buildBaseParams();
            json.put("uuid", uuid);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

            sendRequest("unbind_fcm", baseUrl() + "/fcm/unbinding", 101, body, callback);

        } catch (JSONException e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Forwards both outcomes of uploadThumbnailRequest unchanged to the given callback.
     */
    public static void uploadThumbnail(String fileUrl, String token, boolean isOss, String digest, long fileSize, TaskCallback callback) {
        uploadThumbnailRequest(fileUrl, token, isOss, digest, fileSize, new TaskCallback() {
            @Override
            public void onSucceeded(ApiResponse response) {
                callback.onSucceeded(response);
            }

            @Override
            public void onFailed(ApiResponse response) {
                callback.onFailed(response);
            }
        });
    }

    /**
     * Posts the file as the thumbnail part, with compress set to 1 when isOss is true and 0
     * otherwise, plus digest, size and token fields.
     */
    public static void uploadThumbnailRequest(String fileUrl, String token, boolean isOss, String digest, long fileSize, TaskCallback callback) {
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("thumbnail", FileUtils.getFileName(fileUrl), RequestBody.create(OCTET_STREAM_MEDIA_TYPE, new File(fileUrl)))
                    .addFormDataPart("compress", isOss ? "1" : "0").addFormDataPart("digest", digest).addFormDataPart("fileSize", String.valueOf(fileSize)).addFormDataPart("token", token).build();

            sendRequest("upload", baseUrl() + "/upload/thumbnail", 102, body, callback);

        } catch (Exception e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * PUTs the raw file bytes (type 103) to ossUrl as given, without baseUrl, so the caller
     * supplies the full target address.
     */
    public static void uploadFileByPut(String fileUrl, String ossUrl, TaskCallback callback) {
        try {
            File file = new File(fileUrl);
            RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file);
            sendRequest("upload_with_put", ossUrl, 103, body, callback);

        } catch (Exception e) {
            ApiResponse diyError = new ApiResponse();
            diyError.setCode(-1002);
            diyError.setMessage("input param invailed");
            callback.onFailed(diyError);
        }
    }

    /**
     * Every JSON body starts from these two device fields. A put failure is only printed, and the
     * object is returned with whatever was added.
     */
    private static JSONObject buildBaseParams() {
        final JSONObject json = new JSONObject();
        try {
            json.put("deviceId", DeviceInfo.getDeviceId(AppContext.get()));
            json.put("appName", "weshare");
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Runnable queued on the priority executor; the priority it stores decides its place in the
     * queue through PriorityTask.compareTo.
     */
    private static class RequestTask extends PriorityTask {
        private final String tag;
        private final String url;
        private final int type;
        private final TaskCallback callback;
        private final long timeoutMillis;

        private RequestBody body;

        RequestTask(String tag, String url, int type, long timeoutMillis, int priority, RequestBody body, TaskCallback callback) {
            this.tag = tag;
            this.url = url;
            this.type = type;
            this.body = body;
            this.callback = callback;
            this.priority = priority;
            this.timeoutMillis = timeoutMillis;
        }

        /**
         * Blocks on OkHttp's synchronous execute call. starttime is passed to RequestReporter at
         * the end together with the outcome.
         */
        @Override
        public void run() {
            long starttime = System.currentTimeMillis();

            ApiResponse response = new ApiResponse();
            try {
                Request request;

                Request.Builder rb = new Request.Builder();

                // Types 101 and 102 both POST the body, 103 PUTs it, and any other type sends a
                // GET without a body, the OkHttp builder default.
                switch (type) {
                    case 101:
                        request = rb.url(url).post(body).build();
                        break;
                    case 102:
                        request = rb.url(url).post(body).build();
                        break;
                    case 103:
                        request = rb.url(url).put(body).build();
                        break;
                    default:
                        request = rb.url(url).build();
                        break;
                }

                // Reuses the shared client, so timeoutMillis matters only when this call is the
                // one that builds it.
                OkHttpClient client = buildClient(timeoutMillis);

                Response rp = client.newCall(request).execute();

                // The HTTP status and reason are recorded first, so a 2xx reply with an empty body
                // keeps them as the result.
                response.setCode(rp.code());
                response.setMessage(rp.message());
                if (rp.isSuccessful()) {

                    String res = rp.body().string();

                    Logger.debug("HttpRemoteOpsImpl", "Response body length = " + (res == null ? 0 : res.length()));

                    if (!TextUtils.isEmpty(res)) {
                        response = BaseModel.fromJson(res, ApiResponse.class);

                        // Data is the body with its code and msg keys removed. For example
                        // {"code":0,"msg":"ok","token":"t"} leaves {"token":"t"} as data. A
                        // JSONException here is handled below as -1002.
                        JSONObject sourceData = new JSONObject(res);
                        sourceData.remove("code");
                        sourceData.remove("msg");
                        response.setData(sourceData);
                    }

                } else {
                    // A non-2xx status is stored negated, so 404 becomes -404. The reply is closed
                    // here because its body is never read.
                    response.setCode(-rp.code());
                    response.setMessage(rp.message());
                    rp.close();
                }
                Logger.info("HttpRemoteOpsImpl", "%s --------: %s", tag, response.toString());
            } catch (JSONException e) {
                response.setCode(-1002);
                response.setMessage(e.getMessage());
                response.setExceptionName(e.getClass().getName());
                Logger.errorFormat("HttpRemoteOpsImpl", "http *%s* error : params or result *build* error; url : %s ; detail : %s", tag,
                        url, e.getMessage());
            } catch (IOException e) {
                // IO failures such as a timeout or refused connection give -1008 and drop the
                // shared client, so the next request starts with a new one.
                response.setCode(-1008);
                response.setMessage(e.getMessage());
                response.setExceptionName(e.getClass().getName());
                Logger.errorFormat("HttpRemoteOpsImpl", "http *%s* error : params *IO* error; url : %s ; detail : %s", tag, url,
                        e.getMessage());
                resetClient();
            } catch (Exception e) {
                // response can be null here if the JSON parse above returned null and a later call
                // on it threw.
                if (null == response) {
                    response = new ApiResponse();
                }
                response.setCode(-1006);
                response.setMessage(e.getMessage());
                response.setExceptionName(e.getClass().getName());
                Logger.errorFormat("HttpRemoteOpsImpl", "http *%s* error : invoke *unknow* error; url : %s ; detail : %s", tag, url,
                        e.getMessage());
            }

            // The callback runs on this executor thread, and the branch is chosen by
            // ApiResponse.isSuccess rather than by the HTTP status directly.
            if (callback != null) {
                if (response.isSuccess()) {
                    callback.onSucceeded(response);
                } else {
                    callback.onFailed(response);
                }
            }
            // Runs for every request, including those with no callback, and reports the exception
            // name and message the response carries, if any.
            RequestReporter.report(tag, starttime, response.isSuccess(), response.getExceptionName() + ": " + response.getMessage());
        }
    }

    /**
     * Every request goes to the one shared priority executor from ExecutorPool.
     */
    private static void enqueueRequest(String tag, String url, int type, long timeoutMillis, int priority, RequestBody body,
                                       TaskCallback callback) {
        RequestTask task = new RequestTask(tag, url, type, timeoutMillis, priority, body, callback);
        ExecutorPool.getDefaultExecutor().execute(task);
    }

    /**
     * Looks up this tag's timeout in seconds, defaulting to 20, and converts it to milliseconds,
     * so 20 gives 20000. Every request is queued at priority 3, so none outranks another.
     */
    private static void sendRequest(String tag, String url, int type, RequestBody body, TaskCallback callback) {
        enqueueRequest(tag, url, type, RemoteConfig.getHttpTimeout(tag, 20L) * 1000L, 3, body, callback);
    }

}
