package com.fenletra.aop.logger.principal;

import com.fenletra.aop.logger.entity.Principal;

/**
 * 获取登录用户用户名和账号等信息的接口
 */
public interface PrincipalHandler {
    /**
     * 获取当前用户
     */
    Principal getPrincipal();
}
