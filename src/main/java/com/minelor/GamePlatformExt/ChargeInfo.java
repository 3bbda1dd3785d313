package com.minelor.GamePlatformExt;

/**
 * One purchase request from the game, as StaticGameHelper.jniCharge reads it from JSON.
 */
public class ChargeInfo {
    public int RuningID;
    public String OrderID;
    public String sku;
    public String NotifyUrl;
    public int PlayerLevel;
    public String PlayerID;
    public String PlayerName;
    public double Price;
    public String Passport;
    public String ext_data;
    public boolean isQuickCharge;
}
