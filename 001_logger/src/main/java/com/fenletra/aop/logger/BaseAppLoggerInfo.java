package com.fenletra.aop.logger;

/**
 * Supplies the app id and user name stored on every logged call.
 */
public interface BaseAppLoggerInfo {
    /**
     * 获取appid
     *
     * @return
     */
    String getAppid();

    /**
     * 获取用户名
     *
     * @return
     */
    String getUserName();

    /**
     * 获取userId
     *
     * @return
     */
    Long getUserId();

}
