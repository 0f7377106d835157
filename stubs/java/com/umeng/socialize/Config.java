// Stand-in for Umeng share (com.umeng.socialize 6.x): global share settings the app writes.
package com.umeng.socialize;

public class Config {
    public static String REDIRECT_URL;
    public static boolean OpenEditor;
}
