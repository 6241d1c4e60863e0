/*
 * Wraps a single shared OkHttpClient with synchronous and asynchronous calls, plus GET and POST
 * helpers that return the response body as a string. Non-2xx statuses are turned into a small JSON
 * text whose code is the HTTP status, so callers such as BaseService can always parse a code
 * field. doGet lets transport IOExceptions propagate. Both POST helpers catch every exception and
 * convert it through doException into JSON with a negative code from HttpConstants.
 */
package com.bradelin.hdwificambrazil.http;

import com.bradelin.hdwificambrazil.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 封装好的HTTP请求
 */
public class OkHttpUtil {
    /**
     * One client serves all calls, so its connection pool and dispatcher threads are shared.
     * Connects give up after 30 seconds and reads after 20.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS).build();

    /**
     * 同步请求
     */
    public static Response execute(Request request) throws IOException {
        // Blocks the calling thread until the response arrives, so it cannot run on Android's main
        // thread.
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * 异步请求
     */
    public static void enqueue(Request request, Callback callback) {
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 异步请求
     */
    public static void enqueue(Request request) {
        // Fires the request and ignores both the response and any failure.
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }


    /**
     * 直接返回字符串
     */
    public static String doGet(String url) throws IOException {
        LogUtil.i("HttpGet:" + url);
        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        // isSuccessful covers statuses 200 to 299. Anything else, for example 503, becomes the
        // body {"code":503,error:"网络异常503"}.
        if (response.isSuccessful()) {
            return response.body().string();
        }
        return getErrorResultByHttpCode(response.code());
    }


    private static String getErrorResultByHttpCode(int code) {

        return "{\"code\":" + code + ",error:\"网络异常" + code + "\"}";
    }


    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * 直接返回字符串
     */
    public static String doPost(String url, String data) {
        String result;
        LogUtil.i("HttpPost:" + url);
        LogUtil.i("HttpPost_data:" + data);
        try {
            RequestBody body = RequestBody.create(JSON, data);
            // The body already carries the JSON media type; the header is added on top of it.
            Request request = new Request.Builder().url(url).addHeader("Content-Type",
                    "application/json").post(body).build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                LogUtil.e(response.toString());
                result = doResponseCode(response.code());
            }
        } catch (Exception e) {
            LogUtil.e("doPost_Exception:" + e.toString());
            // Failures do not escape but are returned as error JSON, so the caller tells them from
            // a server reply only by the negative code.
            result = doException(e);
        }
        LogUtil.i("HttpResponse：" + result);
        return result;

    }

    /**
     * 直接返回字符串
     */
    public static String doPostAndEncypt(String url, String data) {
        String result;
        LogUtil.i("HttpPost:" + url);
        LogUtil.i("HttpPost_data:" + data);
        try {
            RequestBody body = RequestBody.create(JSON, data);
            // Unlike doPost, no Content-Type header is added and the data string is posted as
            // given. Status and exception handling match doPost.
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                LogUtil.e(response.toString());
                result = doResponseCode(response.code());
            }
        } catch (Exception e) {
            result = doException(e);
            LogUtil.e("doPost_Exception:" + e.toString());
        }
        LogUtil.i("HttpResponse：" + result);
        return result;


    }


    /**
     * The first matching instanceof branch decides the code. For example, a ConnectException,
     * being an IOException, yields {"code":-1,"error":"当前网络不可用，请检查网络"}, and an
     * IllegalStateException yields code -2.
     */
    protected static String doException(Exception e) {
        System.out.println("出现异常啦!");
        int code = -1;
        String errorString;
        // 打印异常信息
        System.out.println("异常详情：" + e.getMessage());

        // 按照不同异常进行分类处理
        if (e instanceof IOException) {
            System.out.println("IO异常!");
            errorString = "当前网络不可用，请检查网络";
            code = HttpConstants.NET_ERROR_IO;
        } else if (e instanceof RuntimeException) {
            System.out.println("运行异常!");
            code = HttpConstants.NET_ERROR_RUN;
            errorString = "运行异常";
        } else if (e instanceof UnknownHostException) {
            System.out.println("网络异常!");
            code = HttpConstants.NET_ERROR_NONET;
            errorString = "网络异常";
        } else if (e instanceof SocketTimeoutException) {
            System.out.println("连接超时!");
            code = HttpConstants.NET_ERROR_TIMEOUT;
            errorString = "连接超时";
        } else if (e instanceof InvalidKeyException) {
            System.out.println("解密异常");
            code = HttpConstants.NET_ERROR_KEY_ERROR;
            errorString = "登录超时,请重新登录";
        } else {
            System.out.println("未知异常!");
            errorString = "未知异常";
            code = HttpConstants.NET_ERROR_UNKNOW;
        }
        return "{\"code\":" + code + ",\"error\":\"" + errorString + "\"}";
    }

    /**
     * Used by both POST helpers for non-2xx statuses: a 500 gives
     * {"code":500,"error":"网络异常[500]"}.
     */
    protected static String doResponseCode(int code) {
        return "{\"code\":" + code + ",\"error\":\"网络异常[" + code + "]\"}";
    }


}
