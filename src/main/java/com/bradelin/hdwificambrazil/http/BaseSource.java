/*
 * Holds one request's description (URL, GET or POST, parameter object, result class) and delivers
 * its finished result. Subclasses run the request in CallSource and store the outcome with
 * setResultModel. sendMessage then hands that stored object to the callback and to the handler, so
 * CallSource has to run before sendMessage or listeners receive null.
 */
package com.bradelin.hdwificambrazil.http;

import android.os.Handler;
import android.os.Message;

import com.bradelin.hdwificambrazil.base.model.BaseResultModel;

public class BaseSource extends BaseService implements ISource {
    private BaseSourceCallBack callBack;


    /**
     * 用于请求的URL
     */
    public String requestUrl;
    /**
     * true是post请求，false是get请求
     */
    public boolean isPost;


    /**
     * 请求各种参数
     */
    public Object paramterModel;


    /**
     * 请求类型
     */
    public Class mClass;


    public void setCallBack(BaseSourceCallBack callBack) {
        this.callBack = callBack;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private Handler handler;


    private int requestID;
    private Object resultModel;




    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public void setResultModel(Object resultModel) {
        this.resultModel = resultModel;
    }

    @Override
    public void CallSource() {

    }

    @Override
    public int getRequestID() {
        return requestID;
    }


    @Override
    public void sendMessage() {
        if (callBack != null) {
            callBack.onSuccess(resultModel);
        }
        if (handler != null) {
            // obtainMessage(requestID) puts the ID in Message.what, so one Handler can tell
            // several requests apart; the result travels in obj.
            Message msg = handler.obtainMessage(requestID);
            msg.obj = resultModel;
            handler.sendMessage(msg);
        }
    }

    /**
     * Failures reach the callback only; a caller that set just a Handler gets no notice.
     */
    @Override
    public void onFail(BaseResultModel resultModel) {
        if (callBack != null) {
            callBack.onFail(resultModel);
        }
    }




}
