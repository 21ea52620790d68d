package com.fenletra.aop.logger.principal;

import com.fenletra.aop.logger.entity.Principal;

import javax.servlet.ServletRequest;

/**
 * 从请求ServletRequest中获取日志中的用户信息
 */
public interface ServletRequestPrincipalHandler {
    /**
     * 从请求中获取日志中的用户信息
     */
    Principal getPrincipal(ServletRequest request);
}
