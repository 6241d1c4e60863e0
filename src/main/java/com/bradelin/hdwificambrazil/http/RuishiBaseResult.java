package com.bradelin.hdwificambrazil.http;

import com.bradelin.hdwificambrazil.base.model.BaseResultModel;

/**
 * The reply envelope with its data left untyped, so the code can be read before the data is
 * parsed into the caller's class.
 */
public class RuishiBaseResult extends BaseResultModel {
    /**
     * Kept as parsed. The caller converts it to its own class once the code is checked.
     */
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
