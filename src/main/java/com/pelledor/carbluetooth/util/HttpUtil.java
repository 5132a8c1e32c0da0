/*
 * Sends GET, form, JSON and multipart requests through two shared OkHttp clients, and downloads a
 * response body to a local file. Requests are enqueued, so results arrive later through an OkHttp
 * Callback, or through DownloadListener for downloads, on OkHttp's worker threads; early URL
 * rejections are reported at once instead. Each method builds its Request and uses the
 * short-timeout client unless postJson is asked for the long one. downloadFile streams the body to
 * disk in 2 KB chunks and reports progress as it goes. uploadImages builds multipart form parts
 * whose names depend on the type and on how many image paths are sent.
 */
package com.pelledor.carbluetooth.util;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.data.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and the clients are built once when the class loads, so every call
 * shares their connection pools and dispatchers.
 */
public class HttpUtil {


    private static final MediaType jpgMediaType = MediaType.parse("image/jpg");
    /**
     * Used by every method except postJson with a true flag; only the connect timeout is set, to 6
     * seconds, so read and write timeouts keep OkHttp's defaults.
     */
    private static final OkHttpClient shortTimeoutClient = new OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .build();
    /**
     * Chosen only by postJson when its flag is true; it allows 15 seconds to connect and keeps the
     * same default read and write timeouts.
     */
    private static final OkHttpClient longTimeoutClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * The UTF-8 charset makes RequestBody.create encode the JSON string as UTF-8.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Declared content type of every uploaded image part, whatever format the file actually has.
     */
    private static final MediaType octetStreamMediaType = MediaType.parse("application/octet-stream; charset=utf-8");


    /**
     * Sends a GET on the short client; the callback runs later on an OkHttp thread unless the URL
     * check rejects the URL first.
     */
    public static void get(String url, Callback callback) {
        // The prefix check accepts both http and https; a null or empty url, or any other scheme,
        // sends nothing.
        if (StringUtils.isEmpty(url) || !url.startsWith("http")) {
            // Reported at once on the caller's thread with a null Call and a null IOException, so
            // callbacks must not dereference either argument.
            callback.onFailure(null, null);
            return;
        }
        Request request = new Request.Builder().url(url).build();
        shortTimeoutClient.newCall(request).enqueue(callback);
    }

    /**
     * Posts a URL-encoded form with a single field named q holding the given text.
     */
    public static void postQuery(String url,String q, Callback callback) {
        FormBody formBody = new FormBody.Builder().add("q", q).build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        shortTimeoutClient.newCall(request).enqueue(callback);
    }

    /**
     * Only the first element of isLongTimeout is read; calling with no flag or with false uses the
     * 6-second client, and any further flags are ignored.
     */
    public static void postJson(String url, String json, Callback callback,boolean... isLongTimeout) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(jsonMediaType,json))
                .build();
        //如果有第四个参数且为true，使用长超时
        if(isLongTimeout.length > 0 && isLongTimeout[0]){
            longTimeoutClient.newCall(request).enqueue(callback);
        }else{
            shortTimeoutClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * A download reports in this order: the three-argument method once before any byte is written,
     * the float method after every chunk, then the no-argument method after the streams are
     * closed. When the request or the transfer fails, the int method is called instead of the rest
     * of that sequence.
     */
    public interface DownloadListener {
        void onStart(String serverFileName, long fileTotalSize, String saveDir);

        void onProgress(float percent);

        void onFinish();

        /**
         * @param errorCode -1:url 格式错误，-2:http请求失败，-3:response unsuccessful，-4:创建文件夹失败
         * @param errorMsg  错误信息
         */
        void onError(int errorCode, String errorMsg);
    }

    /**
     * Unlike get, a bad URL here is reported through onError with -1 rather than through a
     * callback with null arguments.
     */
    public static void downloadFile(final String url, final String dir, final DownloadListener listener) {
        if (StringUtils.isEmpty(url) || !url.startsWith("http")) {
            listener.onError(-1, "url格式错误");
            return;
        }
        Request request = new Request.Builder().url(url).build();
        // Every listener call after the -1 check happens on OkHttp's worker thread, so a listener
        // that updates views has to switch threads itself.
        shortTimeoutClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection or request failure is reported with -2, the same code used when the
                // body transfer fails midway.
                listener.onError(-2, "http请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 200 to 299 goes to the else branch, which closes the response
                // and reports -3.
                if (response.isSuccessful()) {
                    // Read before the body stream is opened; it is passed to onStart and is the
                    // denominator of every progress value below.
                    long totalLen = response.body().contentLength();


                    File file = null;
                    // Any URL containing the text company anywhere, host included, is saved under
                    // the fixed name update_description.txt instead of its last path segment;
                    // otherwise both branches take the same steps.
                    if (url.contains("company")) {
                        String realPath = dir;
                        // Only the two returned flags are used: if the second is false the
                        // download stops with -4, if both are true the fixed name is appended to
                        // dir, and if only the second is true the path stays as dir itself.
                        boolean[] dirInfo = FileUtils.ensureDirectories(dir);
                        if (dirInfo[1]) {
                            if (dirInfo[0]) {
                                realPath = dir + "update_description.txt";
                            }
                        } else {
                            // Closing the response here releases the connection, because no body
                            // stream has been opened yet.
                            response.close();
                            listener.onError(-4, "创建文件夹出错，dir=" + realPath);
                            return;
                        }
                        file = new File(realPath);

                        // Creates the file, or empties an existing one, before onStart is
                        // reported.
                        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                        InputStream is = response.body().byteStream();

                        // onStart receives dir as given rather than the resolved path, and the
                        // fixed name even when the path stays as dir alone.
                        listener.onStart("update_description.txt", totalLen, dir);

                        // Bytes are copied in 2048-byte chunks; each read may return fewer, and
                        // only len bytes are written.
                        byte[] buff = new byte[2048];
                        long sum = 0;
                        int len = 0;
                        try {
                            // read returns -1 at end of stream, which ends the loop; it blocks
                            // until at least one byte is available, so with this non-empty buffer
                            // a zero return does not occur.
                            while ((len = is.read(buff)) > 0) {
                                fos.write(buff, 0, len);
                                sum += len;
                                // Progress is a fraction, not a percentage: after 4096 of 8192
                                // bytes it is 4096 / 8192 = 0.5, and it reaches 1.0 on the last
                                // chunk when the length is known.
                                float percent = (float) sum / totalLen;
                                listener.onProgress(percent);
                            }
                            // Flushing inside the try means a write error during the flush is also
                            // reported as -2.
                            fos.flush();
                        } catch (IOException e) {
                            // onError runs before the finally block closes both streams, and the
                            // return skips onFinish.
                            listener.onError(-2, "http请求失败");
                            return;
                        } finally {
                            // Closing the body stream also releases the response; this finally
                            // runs on success and on error alike.
                            is.close();
                            fos.close();
                        }

                        // Called only after both streams are closed, so the file is complete on
                        // disk when the listener sees it.
                        listener.onFinish();
                    } else {
                        // The file name is everything after the last slash, query text included,
                        // so a URL ending in /files/app.apk yields app.apk and a URL ending in a
                        // slash yields an empty name.
                        int index = url.lastIndexOf("/");
                        String serverFileName = url.substring(index + 1);

                        String realPath = dir;
                        // Same flag handling as the other branch, but the appended name is the one
                        // taken from the URL.
                        boolean[] dirInfo = FileUtils.ensureDirectories(dir);
                        if (dirInfo[1]) {
                            if (dirInfo[0]) {
                                // dir is joined to the name by plain concatenation, so it must end
                                // with a separator: dir /data/dl/ and name app.apk give
                                // /data/dl/app.apk.
                                realPath = dir + serverFileName;
                            }
                        } else {
                            response.close();
                            listener.onError(-4, "创建文件夹出错，dir=" + realPath);
                            return;
                        }
                        file = new File(realPath);

                        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                        InputStream is = response.body().byteStream();

                        // Here onStart reports the name taken from the URL rather than a fixed
                        // one.
                        listener.onStart(serverFileName, totalLen, dir);

                        byte[] buff = new byte[2048];
                        long sum = 0;
                        int len = 0;
                        try {
                            while ((len = is.read(buff)) > 0) {
                                fos.write(buff, 0, len);
                                sum += len;
                                float percent = (float) sum / totalLen;
                                listener.onProgress(percent);
                            }
                            fos.flush();
                        } catch (IOException e) {
                            listener.onError(-2, "http请求失败");
                            return;
                        } finally {
                            is.close();
                            fos.close();
                        }

                        listener.onFinish();
                    }
                } else {
                    // The body is closed without being read, and no other listener method follows.
                    response.close();
                    listener.onError(-3, "response unsuccessful");
                }

            }
        });
    }

    /**
     * Type 1 sends msg only, and type 2 also sends phone from params[1]. Any other type, or an
     * imageCount outside 0 to 4, sends no request and never calls the callback. imagePaths must
     * hold at least imageCount entries.
     */
    public static void uploadImages(final String url,String[] params, int type, ArrayList<String> imagePaths ,int imageCount,Callback callback){
        // Each branch builds a multipart/form-data body with msg and device_id first, then any
        // phone part, then the image parts, and enqueues it on the short client so the callback
        // runs later on an OkHttp thread.
        try {
            if(type == 1) { //第一个参数为msg，不需要联系方式
                switch (imageCount) {
                    // With no images an images part holding an empty value is still sent, and type
                    // 1 sends no phone part here.
                    case 0: {
                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("images","")
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 1: {
                        // Paths beyond imageCount are ignored, and creating a File object does not
                        // check that the path exists.
                        File file1 = new File(imagePaths.get(0));
                        // The file's bytes are read when OkHttp writes the request, not here, so a
                        // missing or unreadable file only shows up later while sending.
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);
                        // This is the only type 1 case that sends a phone part, and it is empty;
                        // type 1 with two to four images sends none.
                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("phone","")
                                .addFormDataPart("images", file1.getName(), body1)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 2: {
                        File file1 = new File(imagePaths.get(0));
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        RequestBody body2 = RequestBody.create(octetStreamMediaType, file2);

                        JSONArray jsonArray = new JSONArray();
                        // JSONObject.put declares JSONException, which is what the catch at the
                        // end of the method handles.
                        jsonArray.put(new JSONObject().put(file1.getName(),body1));
                        jsonArray.put(new JSONObject().put(file2.getName(),body2));
                        // Each image gets its own part name, images for the first and images2 to
                        // images4 for the rest, with the file's own name as the part's filename.
                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("images", file1.getName(), body1)
                                .addFormDataPart("images2", file2.getName(), body2)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 3: {
                        File file1 = new File(imagePaths.get(0));
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        RequestBody body2 = RequestBody.create(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        RequestBody body3 = RequestBody.create(octetStreamMediaType, file3);

                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("images", file1.getName(), body1)
                                .addFormDataPart("images2", file2.getName(), body2)
                                .addFormDataPart("images3", file3.getName(), body3)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 4: {
                        File file1 = new File(imagePaths.get(0));
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        RequestBody body2 = RequestBody.create(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        RequestBody body3 = RequestBody.create(octetStreamMediaType, file3);

                        File file4 = new File(imagePaths.get(3));
                        RequestBody body4 = RequestBody.create(octetStreamMediaType, file4);

                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("images", file1.getName(), body1)
                                .addFormDataPart("images2", file2.getName(), body2)
                                .addFormDataPart("images3", file3.getName(), body3)
                                .addFormDataPart("images4", file4.getName(), body4)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                }
            }else if (type == 2) { //第一个参数为msg，第二个为phone
                // This works like type 1, except that params needs at least two entries, because
                // every case sends params[1] as phone.
                switch (imageCount) {
                    case 0: {
                        // Unlike type 1, the phone part is sent here even with no images, next to
                        // the empty images part.
                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("phone", params[1])
                                .addFormDataPart("images","")
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 1: {
                        File file1 = new File(imagePaths.get(0));
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);
                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("phone", params[1])
                                .addFormDataPart("images", file1.getName(), body1)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 2: {
                        File file1 = new File(imagePaths.get(0));
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        RequestBody body2 = RequestBody.create(octetStreamMediaType, file2);
                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("phone", params[1])
                                .addFormDataPart("images", file1.getName(), body1)
                                .addFormDataPart("images2", file2.getName(), body2)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 3: {
                        File file1 = new File(imagePaths.get(0));
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        RequestBody body2 = RequestBody.create(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        RequestBody body3 = RequestBody.create(octetStreamMediaType, file3);

                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("phone", params[1])
                                .addFormDataPart("images", file1.getName(), body1)
                                .addFormDataPart("images2", file2.getName(), body2)
                                .addFormDataPart("images3", file3.getName(), body3)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                    case 4: {
                        // Four images is the most either type supports; imagePaths needs at least
                        // four entries here, or get throws IndexOutOfBoundsException, which the
                        // JSONException catch does not handle, so it reaches the caller.
                        File file1 = new File(imagePaths.get(0));
                        RequestBody body1 = RequestBody.create(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        RequestBody body2 = RequestBody.create(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        RequestBody body3 = RequestBody.create(octetStreamMediaType, file3);

                        File file4 = new File(imagePaths.get(3));
                        RequestBody body4 = RequestBody.create(octetStreamMediaType, file4);

                        RequestBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", params[0])
                                .addFormDataPart("device_id",AppConfig.deviceSerial)
                                .addFormDataPart("phone", params[1])
                                .addFormDataPart("images", file1.getName(), body1)
                                .addFormDataPart("images2", file2.getName(), body2)
                                .addFormDataPart("images3", file3.getName(), body3)
                                .addFormDataPart("images4", file4.getName(), body4)
                                .build();
                        Request request = new Request.Builder().url(url).post(formBody).build();
                        shortTimeoutClient.newCall(request).enqueue(callback);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // 构建 JSON 失败时放弃上传
        }
    }

}
