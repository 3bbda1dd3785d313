/*
 * Static build settings: two fixed flags, a fixed platform channel, and a billing flag that is set
 * at runtime. Three lookups map the same seven diamond product IDs to an event ID, an event name
 * and a price. An unknown ID gives "" or 0.0. A null ID throws NullPointerException because each
 * lookup calls PID.equals.
 */
package com.minelor.engine.consts;

public class GameConfig {
    public static final boolean NEED_CHECK_SIZE = true;
    public static final boolean NEED_REFRESH_SYS_LOCALE = false;

    private static final PlatformChannel channel = PlatformChannel.gp_android;

    /**
     * The only mutable setting here; it stays false until setSupportGoogleBilling is called.
     */
    private static boolean supportGoogleBilling = false;
  
    public static PlatformChannel getPlatformChannel() {
        return channel;
    }

    public static boolean isSupportGoogleBilling() {
        return supportGoogleBilling;
    }

    public static void setSupportGoogleBilling(boolean supportGoogleBilling) {
        GameConfig.supportGoogleBilling = supportGoogleBilling;
    }

    /**
     * Adding a product means adding the same ID to all three lookups, or it gets an empty ID, an
     * empty name or a 0.0 price.
     */
    public static String getEventID(String PID) {
    	String EventID = "";
        if (PID.equals("wz_0099_diamond")) {
        	EventID = "932996972";
        } else if (PID.equals("wz_0199_diamond")) {
        	EventID = "932996984";
        } else if (PID.equals("wz_0499_diamond")) {
        	EventID = "932996916";
        } else if (PID.equals("wz_0999_diamond")) {
        	EventID = "932996918";
        } else if (PID.equals("wz_1999_diamond")) {
        	EventID = "932996920";
        } else if (PID.equals("wz_4999_diamond")) {
        	EventID = "932996922";
        } else if (PID.equals("wz_9999_diamond")) {
        	EventID = "932996924";
        } 	
        return EventID;
    }
    
    /**
     * Example: "wz_0499_diamond" gives "IAP4.99" here and 4.99 from getEventPrice.
     */
    public static String getEventName(String PID) {
    	String EventName = "";
        if (PID.equals("wz_0099_diamond")) {
        	EventName = "IAP0.99";
        } else if (PID.equals("wz_0199_diamond")) {
        	EventName = "IAP1.99";
        } else if (PID.equals("wz_0499_diamond")) {
        	EventName = "IAP4.99";
        } else if (PID.equals("wz_0999_diamond")) {
        	EventName = "IAP9.99";
        } else if (PID.equals("wz_1999_diamond")) {
        	EventName = "IAP19.99";
        } else if (PID.equals("wz_4999_diamond")) {
        	EventName = "IAP49.99";
        } else if (PID.equals("wz_9999_diamond")) {
        	EventName = "IAP99.99";
        } 	
        return EventName;
    }
    
    public static Double getEventPrice(String PID) {
    	// An unknown product returns 0.0 rather than null, so callers cannot tell an unknown ID
    	// from a free one by the price alone.
    	Double EventPrice = 0.0;
        if (PID.equals("wz_0099_diamond")) {
        	EventPrice = 0.99;
        } else if (PID.equals("wz_0199_diamond")) {
        	EventPrice = 1.99;
        } else if (PID.equals("wz_0499_diamond")) {
        	EventPrice = 4.99;
        } else if (PID.equals("wz_0999_diamond")) {
        	EventPrice = 9.99;
        } else if (PID.equals("wz_1999_diamond")) {
        	EventPrice = 19.99;
        } else if (PID.equals("wz_4999_diamond")) {
        	EventPrice = 49.99;
        } else if (PID.equals("wz_9999_diamond")) {
        	EventPrice = 99.99;
        } 	
        return EventPrice;
    }
}
