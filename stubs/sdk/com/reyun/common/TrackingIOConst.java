// Stand-in for the ReYun tracking SDK's TrackingIOConst (com.reyun.common), not served.
package com.reyun.common;

public class TrackingIOConst {
    /** Debug logging switch read by com.reyun.util.HttpRequests and Logger. */
    public static boolean DEBUG = false;
}
