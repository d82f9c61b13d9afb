package com.tencent.mars.sdt;

/**
 * Stand-in for Tencent Mars's SdtLogic (signal detection), for running the app under Robolectric.
 * No signal detection runs here, so nothing is reported through the callback; it is only kept.
 */
public class SdtLogic {

    public interface ICallBack {
    }

    private static volatile ICallBack callBack;

    public static void setCallBack(ICallBack cb) {
        callBack = cb;
    }
}
