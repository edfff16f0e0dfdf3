/*
 * Fixed service settings: two server base addresses, the web service file name and a radius value.
 */
package com.soldatix.sjb;

public final class SystemConst {

    //服务URL
    public static final String DEFAULT_SERVER
            = "http://service.example:10087/";
    public static final String ENT_DOMAIN="http://service.example:10086/";
    public static final String DEFAULT_WEBSERVICENAME = "CloudMobileService.asmx";

    public static final int RADIUS = 10000;

}
