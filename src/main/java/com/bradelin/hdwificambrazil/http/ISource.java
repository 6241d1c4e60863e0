/*
 * Contract a request unit keeps: run the request, report its ID, and deliver the result or a
 * failure model.
 */
package com.bradelin.hdwificambrazil.http;

import com.bradelin.hdwificambrazil.base.model.BaseResultModel;

public interface ISource {

    void CallSource();

    int getRequestID();

    void onFail(BaseResultModel resultModel);

    void sendMessage();


}
