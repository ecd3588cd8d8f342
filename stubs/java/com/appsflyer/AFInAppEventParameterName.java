// Stand-in for AppsFlyer's SDK (not served by any registry here): event parameter name constants.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
}
