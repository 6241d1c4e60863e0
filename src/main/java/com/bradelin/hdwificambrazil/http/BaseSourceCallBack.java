/*
 * Listener that BaseSource notifies with the stored result on success or a failure model on
 * failure.
 */
package com.bradelin.hdwificambrazil.http;

import com.bradelin.hdwificambrazil.base.model.BaseResultModel;

public interface BaseSourceCallBack {
    void onFail(BaseResultModel resultModel);

    void onSuccess(Object resultModel);
}
