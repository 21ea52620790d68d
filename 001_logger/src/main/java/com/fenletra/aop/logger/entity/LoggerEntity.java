package com.fenletra.aop.logger.entity;

import java.util.Date;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One logged call of a method marked {@link com.fenletra.aop.logger.Logger}, written as one JSON line.
 */
@Data
@Accessors(chain = true)
public class LoggerEntity {
    private String appId;
    private String module;
    private String ip;
    private String url;
    private Date date;
    private String requestMethod;
    /**
     * 方法签名：类名.方法名
     */
    private String methodignature;
    private Map<String, Object> params;
    private String username;
    private String browserType;
    private Boolean success;
    private String message;
    private Object result;
    /**
     * 执行时间，毫秒
     */
    private Long execTime;
}
