// Stand-in for AppsFlyer's SDK (not served by any registry here): in-app event name constants.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
