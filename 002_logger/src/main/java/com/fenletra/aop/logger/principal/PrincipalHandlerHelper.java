/*
 * Implements PrincipalHandler by passing the current servlet request to an optional
 * ServletRequestPrincipalHandler, and is registered under PrincipalConstants.HELPER_NAME.
 */
package com.fenletra.aop.logger.principal;

import com.fenletra.aop.logger.entity.Principal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 默认的操作人信息：交给调用方的 ServletRequestPrincipalHandler 从当前请求中获取，没有该 bean 时为 null。
 * 调用方自己的 PrincipalHandler 以 PrincipalConstants.HANDLER_NAME 命名时，日志切面优先使用它。
 */
@Component(PrincipalConstants.HELPER_NAME)
public class PrincipalHandlerHelper implements PrincipalHandler {

    /**
     * With required = false the field stays null when no such bean exists, and getPrincipal then
     * returns null.
     */
    @Autowired(required = false)
    private ServletRequestPrincipalHandler servletRequestPrincipalHandler;

    @Override
    public Principal getPrincipal() {
        if (servletRequestPrincipalHandler == null) {
            return null;
        }
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread; the cast needs servlet request attributes.
        return servletRequestPrincipalHandler.getPrincipal(
                ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest());
    }
}
