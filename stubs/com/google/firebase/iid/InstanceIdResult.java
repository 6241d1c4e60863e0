package com.google.firebase.iid;

/**
 * Stands in for firebase-iid's InstanceIdResult (firebase-iid is not served): the token of an
 * instance id.
 */
public interface InstanceIdResult {

    String getToken();
}
