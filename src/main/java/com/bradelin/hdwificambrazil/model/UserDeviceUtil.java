/*
 * Declares one static method taking a base activity handler, a token and a page number.
 */
package com.bradelin.hdwificambrazil.model;

import com.bradelin.hdwificambrazil.base.BaseActivity;

public class UserDeviceUtil {

    public static void getUserDeviceModel(BaseActivity.BaseHandler handler, String token,int page){
    }

}
