package com.bradelin.hdwificambrazil.base;

/**
 * An EventBus message asking a list to refresh: 10001 pictures, 10002 recordings, 10003 notices,
 * 10005 favourites.
 */
public class BaseEvent {
    /**
     * Which list to refresh; the values are listed in the class comment.
     */
    public int code;

    public BaseEvent(int code) {
        this.code = code;
    }
}
