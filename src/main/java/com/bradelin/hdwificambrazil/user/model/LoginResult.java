/*
 * Login reply: the base result fields plus the signed-in user in data.
 */
package com.bradelin.hdwificambrazil.user.model;

import com.bradelin.hdwificambrazil.base.model.BaseResultModel;

public class LoginResult extends BaseResultModel {
    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
