/*
 * Names the modules that log entries can belong to, each constant holding a short label and a
 * Chinese description. The OBJECT shape makes Jackson write a constant as an object built from its
 * getters, holding its label and description, not as its bare name.
 */
package com.fenletra.aop.logger;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(
        shape = JsonFormat.Shape.OBJECT
)
public enum Type {
    DEFAULT("defalut", "默认"),

    SYSTEM_USER("system_user", "系统管理员模块"),
    SYSTEM_ROLE("system_role", "系统角色模块"),

    APP("app", "应用模块"),
    APP_PERMISSION("app_permission", "应用权限模块"),
    APP_ROLE("app_role", "应用角色模块"),

    USER("user", "用户模块"),

    LOGIN("login", "登录模块"),
    LOGOUT("logout", "登出模块"),

    /**
     * These OAUTH constants have an empty label and description, so only the constant name tells
     * them apart.
     */
    OAUTH_CODE("", ""),
    OAUTH_TOEKN("", ""),
    OAUTH_USERNAME_PASSWORD("", ""),
    OAUTH_MENU("", ""),
    OAUTH_QRCODE("", ""),;

    private String label;

    private String description;

    private Type(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

}
