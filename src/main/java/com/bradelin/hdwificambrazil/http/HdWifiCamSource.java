/*
 * Concrete request that appends a relative path to ServerConfig.SERVER_URL, runs it through
 * BaseService, and stores the parsed reply for BaseSource.sendMessage to deliver.
 */
package com.bradelin.hdwificambrazil.http;

import android.os.Handler;

import com.bradelin.hdwificambrazil.base.ServerConfig;
import com.bradelin.hdwificambrazil.base.model.BaseRequestParams;
import com.bradelin.hdwificambrazil.util.GsonUtil;

public class HdWifiCamSource extends BaseSource implements ISource {
    /**
     *
     * @param requestId 请求ID
     * @param handler 返回主线程的句柄，也可以为null，监听器使用
     * @param requestUrl 接口请求URL
     * @param isPost 是否是POST
     * @param cls 返回的对象Class
     * @param paraments 传入的类
     */
    public HdWifiCamSource(int requestId, Handler handler, String requestUrl, boolean isPost, Class cls, Object paraments) {
        this.paramterModel = paraments;
        // A null parameter object is replaced with an empty BaseRequestParams, so CallSource can
        // always serialize it or call toString on it.
        if (this.paramterModel == null) {
            this.paramterModel = new BaseRequestParams();
        }
        this.mClass = cls;
        this.requestUrl = requestUrl;
        this.isPost = isPost;

        this.setRequestID(requestId);
        this.setHandler(handler);
    }


    @Override
    public void CallSource() {
        // POST sends the parameter object as JSON through postUrl. GET appends the parameter
        // object's toString text to the URL as is, so for a GET that text has to be the query
        // part. Either way the result is stored with setResultModel.
        if (isPost) {
            setResultModel(postUrl(ServerConfig.SERVER_URL + requestUrl,
                    GsonUtil.objToString(paramterModel), mClass));
        } else {
            setResultModel(getUrl(ServerConfig.SERVER_URL + requestUrl + paramterModel.toString(), mClass));
        }
    }


}
