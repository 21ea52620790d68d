/*
 * Reads the client address, request URI, HTTP method and parsed browser name from a servlet
 * request for a log entry.
 */
package com.fenletra.aop.logger.utils;

import eu.bitwalker.useragentutils.UserAgent;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the logged request fields.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static String getRequestIp(HttpServletRequest request) {
        // The remote address of the connection; no forwarding headers are read.
        return request.getRemoteAddr();
    }

    public static String getRequestUrl(HttpServletRequest request) {
        return request.getRequestURI();
    }

    public static String getRequestMethod(HttpServletRequest request) {
        return request.getMethod();
    }

    /**
     * The browser name parsed from the User-Agent header.
     */
    public static String getRequestBrowser(HttpServletRequest request) {
        // The test's Firefox User-Agent string yields FIREFOX here.
        UserAgent userAgent = UserAgent.parseUserAgentString(request.getHeader("User-Agent"));
        return userAgent.getBrowser().toString();
    }
}
