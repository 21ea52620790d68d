/*
 * Holds the fields of one logged call as a Lombok data class whose chained setters return the
 * entity, so it can be built in one expression and written as one JSON line.
 */
package com.fenletra.aop.logger.entity;

import com.fenletra.aop.logger.LoggerType;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 一次接口调用的日志，写成一行JSON
 */
@Data
@Accessors(chain = true)
public class LoggerEntity {
    /**
     * The tests expect API_LOG for a successful call and ERROR_LOG for a failed one.
     */
    private LoggerType type;
    /**
     * 日志描述，取自 Logger.value
     */
    private String value;
    private String app;
    private String module;
    private String ip;
    private String url;
    private String method;
    private String browser;
    private Long timestamp;
    /**
     * 方法签名：类名.方法名
     */
    private String signature;
    private Map<String, Object> params;
    private String username;
    /**
     * 本机地址
     */
    private String server;
    private Boolean success;
    /**
     * On failure error holds the exception message and trace its stack trace text, while result
     * stays null.
     */
    private String error;
    private String trace;
    /**
     * 响应时间，毫秒
     */
    private Long resptime;
    private Object result;
}
