/*
 * Mutable settings object that the app fills through its _2-suffixed setters before handing it to
 * the base library. Only the debug flag can be read back here.
 */
package com.talrevo.base.mode;

/**
 * The app's identity handed to the base library.
 */
public class YConfigs {
    private String appSource;
    private String appChannel;
    private String appPackage;
    private String appVersion;
    private String clazzName;
    private boolean debug;

    /**
     * Each setter stores its argument exactly as given, with no check, so a null or empty value
     * passes through unchanged.
     */
    public void setAppSource_2(String appSource) { this.appSource = appSource; }
    public void setAppChannel_2(String appChannel) { this.appChannel = appChannel; }
    public void setAppPackage_2(String appPackage) { this.appPackage = appPackage; }
    public void setAppVersion_2(String appVersion) { this.appVersion = appVersion; }
    public void setClazzName_2(String clazzName) { this.clazzName = clazzName; }
    public boolean isDebug() { return debug; }
    public void setDebug(boolean debug) { this.debug = debug; }
}
