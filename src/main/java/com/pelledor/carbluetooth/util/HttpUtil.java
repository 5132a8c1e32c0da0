package com.pelledor.carbluetooth.util;

import a.aa;
import a.ab;
import a.e;
import a.f;
import a.p;
import a.u;
import a.v;
import a.w;
import a.z;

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
 * Static request helpers built on two shared clients that differ only in the seconds value passed
 * to their builders.
 */
public class HttpUtil {


    private static final u jpgMediaType = u.a("image/jpg");
    /**
     * Every call uses this client except postJson with a true flag. The 6 is read as seconds
     * through TimeUnit.SECONDS.
     */
    private static final w shortTimeoutClient = new w.a()
            .a(6, TimeUnit.SECONDS)
            .a();
    /**
     * Only postJson picks this client, and only when its first flag is true.
     */
    private static final w longTimeoutClient = new w.a()
            .a(15, TimeUnit.SECONDS)
            .a();
    private static final u jsonMediaType = u.a("application/json; charset=utf-8");
    private static final u octetStreamMediaType = u.a("application/octet-stream; charset=utf-8");


    public static void get(String url, f callback) {
        // Both "http" and "https" pass the prefix check. A null or empty url, or any other scheme,
        // sends nothing.
        if (StringUtils.isEmpty(url) || !url.startsWith("http")) {
            // The callback still gets exactly one call, with both arguments null, so the handler
            // has to accept a null exception.
            callback.a((e) null, (IOException) null);
            return;
        }
        z request = new z.a().a(url).a();
        shortTimeoutClient.a(request).a(callback);
    }

    /**
     * The q value is sent under the parameter name "q". Unlike get, the url is not checked here.
     */
    public static void getWithQuery(String url,String q, f callback) {
        p q1 = new p.a().a("q", q).a();
        z request = new z.a().a(url).a(q1).a();
        shortTimeoutClient.a(request).a(callback);
    }

    /**
     * Only the first element of isLongTimeout counts. Leaving it out or passing false keeps the
     * 6-second client, and any further elements are ignored.
     */
    public static void postJson(String url, String json, f callback,boolean... isLongTimeout) {
        z request = new z.a()
                .a(url)
                .a(aa.a(jsonMediaType,json))
                .a();
        //如果有第四个参数且为true，使用长超时
        if(isLongTimeout.length > 0 && isLongTimeout[0]){
            longTimeoutClient.a(request).a(callback);
        }else{
            shortTimeoutClient.a(request).a(callback);
        }
    }

    /**
     * A download reports in this order: the three-argument method once before any byte is written,
     * the float method after every chunk, then the no-argument method after the streams are
     * closed. When the request fails, the int method is called instead of that sequence.
     */
    public interface DownloadListener2 {
        void a(String serverFileName, long fileTotalSize, String saveDir);

        void a(float percent);

        void a();

        /**
         * @param errorCode -1:url 格式错误，-2:http请求失败，-3:response unsuccessful，-4:创建文件夹失败
         * @param errorMsg  错误信息
         */
        void a(int errorCode, String errorMsg);
    }

    /**
     * dir is joined to the file name by plain string concatenation, so it must end with a path
     * separator.
     */
    public static void downloadFile(final String url, final String dir, final DownloadListener2 listener) {
        // This uses the same prefix rule as get, but reports error -1 instead of null arguments.
        if (StringUtils.isEmpty(url) || !url.startsWith("http")) {
            listener.a(-1, "url格式错误");
            return;
        }
        z request = new z.a().a(url).a();
        shortTimeoutClient.a(request).a(new f() {
            @Override
            public void a(e call, IOException e) {
                listener.a(-2, "http请求失败");
            }

            @Override
            public void a(e call, ab response) throws IOException {
                // A response that is not successful reports -3, and nothing is written to disk.
                if (response.c()) {
                    long totalLen = response.f().b();


                    File temp = null;
                    // Any URL containing "company" is saved under the fixed name
                    // update_description.txt instead of the last path segment, and that name is
                    // what the listener receives.
                    if (url.contains("company")) {
                        String realPath = dir;
                        // A false second flag reports -4 before any file is opened. The file name
                        // is appended only when the first flag is true; otherwise the path stays
                        // dir itself.
                        boolean[] dirInfo = FileUtils.ensureDirectories(dir);
                        if (dirInfo[1]) {
                            if (dirInfo[0]) {
                                realPath = dir + "update_description.txt";
                            }
                        } else {
                            listener.a(-4, "创建文件夹出错，dir=" + realPath);
                            return;
                        }
                        temp = new File(realPath);

                        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(temp));
                        InputStream is = response.f().c();

                        listener.a("update_description.txt", totalLen, dir);

                        byte[] buff = new byte[2048];
                        long sum = 0;
                        int len = 0;
                        // The loop ends on a read that returns 0 or -1.
                        while ((len = is.read(buff)) > 0) {
                            fos.write(buff, 0, len);
                            sum += len;
                            // percent is a fraction from 0 to 1, not a percentage. After two
                            // 2048-byte reads with a totalLen of 8192 it is 4096 / 8192 = 0.5.
                            float percent = (float) sum / totalLen;
                            listener.a(percent);
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        listener.a();
                    } else {
                        // The file name is everything after the last "/", so ".../files/app.apk"
                        // gives "app.apk". A URL that ends in "/" gives an empty name, and the
                        // path becomes dir alone.
                        int index = url.lastIndexOf("/");
                        String serverFileName = url.substring(index + 1);

                        String realPath = dir;
                        boolean[] dirInfo = FileUtils.ensureDirectories(dir);
                        if (dirInfo[1]) {
                            if (dirInfo[0]) {
                                realPath = dir + serverFileName;
                            }
                        } else {
                            listener.a(-4, "创建文件夹出错，dir=" + realPath);
                            return;
                        }
                        temp = new File(realPath);

                        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(temp));
                        InputStream is = response.f().c();

                        listener.a(serverFileName, totalLen, dir);

                        byte[] buff = new byte[2048];
                        long sum = 0;
                        int len = 0;
                        while ((len = is.read(buff)) > 0) {
                            fos.write(buff, 0, len);
                            sum += len;
                            float percent = (float) sum / totalLen;
                            listener.a(percent);
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        listener.a();
                    }
                } else {
                    listener.a(-3, "response unsuccessful");
                }

            }
        });
    }

    /**
     * Type 1 sends msg only, and type 2 also sends phone from str[1]. Any other type, or an
     * imageCount outside 0 to 4, sends no request and never calls the callback. imagePaths must
     * hold at least imageCount entries.
     */
    public static void uploadImages(final String url,String[] str, int type, ArrayList<String> imagePaths ,int imageCount,f callback){
        try {
            if(type == 1) { //第一个参数为msg，不需要联系方式
                switch (imageCount) {
                    // With no images, "images" is sent as an empty text part instead of a file
                    // part, so the field is still present.
                    case 0: {
                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("images","")
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 1: {
                        // Files become the parts images, images2, images3 and images4 in list
                        // order. Each is sent as application/octet-stream under its own file name.
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);
                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("phone","")
                                .a("images", file1.getName(), body1)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 2: {
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        aa body2 = aa.a(octetStreamMediaType, file2);

                        // JSONObject.put declares JSONException, which is why the whole method
                        // sits inside try. The catch drops the upload without calling the
                        // callback.
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(new JSONObject().put(file1.getName(),body1));
                        jsonArray.put(new JSONObject().put(file2.getName(),body2));
                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("images", file1.getName(), body1)
                                .a("images2", file2.getName(), body2)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 3: {
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        aa body2 = aa.a(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        aa body3 = aa.a(octetStreamMediaType, file3);

                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("images", file1.getName(), body1)
                                .a("images2", file2.getName(), body2)
                                .a("images3", file3.getName(), body3)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 4: {
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        aa body2 = aa.a(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        aa body3 = aa.a(octetStreamMediaType, file3);

                        File file4 = new File(imagePaths.get(3));
                        aa body4 = aa.a(octetStreamMediaType, file4);

                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("images", file1.getName(), body1)
                                .a("images2", file2.getName(), body2)
                                .a("images3", file3.getName(), body3)
                                .a("images4", file4.getName(), body4)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                }
            }else if (type == 2) { //第一个参数为msg，第二个为phone
                // This works like type 1, except that str needs at least two entries, because
                // every case sends str[1] as phone.
                switch (imageCount) {
                    case 0: {
                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("phone", str[1])
                                .a("images","")
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 1: {
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);
                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("phone", str[1])
                                .a("images", file1.getName(), body1)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 2: {
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        aa body2 = aa.a(octetStreamMediaType, file2);
                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("phone", str[1])
                                .a("images", file1.getName(), body1)
                                .a("images2", file2.getName(), body2)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 3: {
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        aa body2 = aa.a(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        aa body3 = aa.a(octetStreamMediaType, file3);

                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("phone", str[1])
                                .a("images", file1.getName(), body1)
                                .a("images2", file2.getName(), body2)
                                .a("images3", file3.getName(), body3)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                    case 4: {
                        File file1 = new File(imagePaths.get(0));
                        aa body1 = aa.a(octetStreamMediaType, file1);

                        File file2 = new File(imagePaths.get(1));
                        aa body2 = aa.a(octetStreamMediaType, file2);

                        File file3 = new File(imagePaths.get(2));
                        aa body3 = aa.a(octetStreamMediaType, file3);

                        File file4 = new File(imagePaths.get(3));
                        aa body4 = aa.a(octetStreamMediaType, file4);

                        aa formBody = new v.a()
                                .a(v.e)
                                .a("msg", str[0])
                                .a("device_id",AppConfig.deviceSerial)
                                .a("phone", str[1])
                                .a("images", file1.getName(), body1)
                                .a("images2", file2.getName(), body2)
                                .a("images3", file3.getName(), body3)
                                .a("images4", file4.getName(), body4)
                                .a();
                        z request = new z.a().a(url).a(formBody).a();
                        shortTimeoutClient.a(request).a(callback);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // 构建 JSON 失败时放弃上传
        }
    }

}
