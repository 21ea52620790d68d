/*
 * Kinds a log record can have, each carrying a Chinese label through getLabel.
 */
package com.fenletra.aop.logger;

public enum LoggerType {
    API_LOG("接口日志"),
    BUSINESS_LOG("业务日志"),
    ERROR_LOG("错误日志");

    private String label;

    private LoggerType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
