/*
 * OkHttp interceptor that keeps the shared login token current for every request. It adds the
 * stored token as a "token" header. When the server answers 401, it logs in again and retries
 * once. Whenever a response carries an encrypted "token" header, it decrypts it with
 * TripleDesCipher and stores the result. All state lives in static ObsOkhttpManager fields, so
 * every client using this interceptor shares one token and one failure count.
 */
package com.welteren.gcd10000.core.util;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ObsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) {

        Request request = chain.request();
        Logger.error("intercept_","url:"+request.url().url());
        // A null or empty token sends the request without the header.
        if(ObsOkhttpManager.token!=null&&ObsOkhttpManager.token.length()>0){
            Request compressRequest = request.newBuilder().header("token",
                    ObsOkhttpManager.token).build();
            request = compressRequest;
            Logger.error("intercepter_","request add ObsOkhttpManager.token");
        }
        Response response = null;
        try {
            response = chain.proceed(request);
            if (response != null) {
                if(401==response.code()){
                    // After 15 counted 401 replies the response is returned unchanged and no
                    // further login is tried.
                    ObsOkhttpManager.errorCount++;
                    if(ObsOkhttpManager.errorCount>15)
                        return response;
                    Logger.error("reLogin", "prepare" + request.url().url());
                    String token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn,
                            ObsOkhttpManager.userName,ObsOkhttpManager.passwd);
                    ObsOkhttpManager.token = token;
                    Logger.error("reLogin token:", "received");
                    //使用新的Token，创建新的请求，开始重连
                    Request newRequest = chain.request().newBuilder().header("token", token)
                            .build();
                    //重连
                    response.close();
                    // The previous response is closed first, because OkHttp refuses a second
                    // proceed while it is still open. The retry starts from chain.request(), the
                    // unmodified original request, and header() sets the fresh token.
                    response = chain.proceed(newRequest);
                }

                String srcToken = response.header("token");
                if(srcToken!=null&&srcToken.length()>0){
                    try{
                        Logger.info("token_src:", "received");
                        String token = "";
                        // The key is the account plus a fixed suffix, or the user name plus that
                        // suffix when account is empty. TripleDesCipher needs at least 24 key
                        // bytes or decrypt throws, and the catch below absorbs that failure.
                        if(ObsOkhttpManager.account.length()>0){
                            token = TripleDesCipher.decrypt(srcToken,ObsOkhttpManager.account+"TOKEN-KEY-SUFFIX-PLACEHOLDER");
                        }else {
                            token = TripleDesCipher.decrypt(srcToken, ObsOkhttpManager.userName + "TOKEN-KEY-SUFFIX-PLACEHOLDER");
                        }
                        // A decrypted value without a hyphen is rejected, and a fresh login token
                        // is fetched instead.
                        if(token.contains("-"))
                            ObsOkhttpManager.token = token;
                        else
                            ObsOkhttpManager.token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn,ObsOkhttpManager.userName,ObsOkhttpManager.passwd);
                        Logger.error("intercepter_","update ObsOkhttpManager.token");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // intercept declares no checked exceptions, so sneakyThrow passes IOException and
            // other exceptions to the caller unchanged.
            throw sneakyThrow(e);
        }
        return response;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
