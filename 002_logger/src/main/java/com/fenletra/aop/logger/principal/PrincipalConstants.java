/*
 * Two fixed Spring bean name constants, shared so the principal handler and helper beans are
 * registered and referenced consistently.
 */
package com.fenletra.aop.logger.principal;

public class PrincipalConstants {
    /**
     * spring bean 名称：principalHandler，提供日志中的操作人信息
     */
    public static final String HANDLER_NAME = "principalHandler";
    /**
     * spring bean 名称：principalHandlerHelper，提供日志中的操作人信息
     */
    public static final String HELPER_NAME = "principalHandlerHelper";
}
