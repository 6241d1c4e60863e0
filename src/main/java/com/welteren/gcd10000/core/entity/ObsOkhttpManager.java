/*
 * Logs a user in over HTTP and returns a decrypted session token. The static account field picks
 * the mode. When it is non-empty, the request goes to the third-login endpoint with only the
 * account; otherwise it goes to the login endpoint with account and password, and the same choice
 * picks the decryption key. State is shared through public static fields, so they must be set
 * before getLoginToken is called.
 */
package com.welteren.gcd10000.core.entity;

import com.welteren.gcd10000.core.device.ObsPlaybackManager;
import com.welteren.gcd10000.core.util.ObsInterceptor;
import com.welteren.gcd10000.core.util.TripleDesCipher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ObsOkhttpManager {
    public static final String OBS_KEY = "OBS_KEY_PLACEHOLDER";//密钥
    public static String fomalSaleDomainUrl = "";
    public static String fomalStoreDomainUrl = "";
    public static String testIpObsUrl = "";
    public static String testIpStoreUrl = "";

    public static String userName = "";

    public static String account = "";
    public static String passwd = "";
    public static String token = "";

    /**
     * Built once in the static block with 10-second connect and read timeouts and an
     * ObsInterceptor; getLoginToken does not use it.
     */
    public static OkHttpClient okHttpClient = null;
    public static String erpSn = "";

    public static int errorCount = 0;

    static {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new ObsInterceptor())
                    .build();
        }
    }

    public static String getLoginToken(String sn, String userAccount,String psw) {
        String result = "";
        // Without a base URL there is nowhere to post, so this returns an empty string, the same
        // value as every other failure.
        if(ObsPlaybackManager.baseUrl.length()<=0){
            return  "";
        }
        JSONObject j = new JSONObject();
        try {
            j.accumulate("sn", sn);
            // This branch tests the static account field, not the userAccount argument;
            // userAccount is sent either way.
            if(account.length()>0){
                j.accumulate("thirdAccount", userAccount);
            }else {
                j.accumulate("account", userAccount);
                j.accumulate("pwd", psw);
            }
        }catch (Exception e){

        }
        String json = j.toString();
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"),
                json);
        String url = "";
        if(account.length()>0){
            url = ObsPlaybackManager.baseUrl+"/users-center-server/api/v1/userCenter/third-login";
        }else {
            url = ObsPlaybackManager.baseUrl+"/users-center-server/api/v1/userCenter/login";
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // A new default client is built here, so the shared client's timeouts and interceptor do
        // not apply to this call.
        Call call = new OkHttpClient().newCall(request);
        Response response = null;
        String orgToken = "";
        try {
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                // 从响应头中取出加密的token并解密
                orgToken = response.header("token");
                // The key is the static account or userName followed by OBS_KEY, matching the
                // branch used to build the request.
                if (orgToken != null && orgToken.length()>0) {
                    if(account.length()>0){
                        result = TripleDesCipher.decrypt(orgToken, account + OBS_KEY);
                    }else {
                        result = TripleDesCipher.decrypt(orgToken, userName + OBS_KEY);
                    }
                    // A decrypted value with no hyphen counts as a failed login and becomes an
                    // empty string.
                    if (result.contains("-")){
                        return result;
                    }else{
                        return "";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
