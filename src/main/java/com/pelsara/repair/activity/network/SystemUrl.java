/*
 * Holds two mutable static base-address strings, each initially empty.
 */
package com.pelsara.repair.activity.network;

public class SystemUrl {
    //抄表系统
    public static String cb_url = "";
    //安检系统
    public static String sc_url = "";
}
