/*
 * Carries only the operator's user name, with chained setters.
 */
package com.fenletra.aop.logger.entity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 日志中的操作人
 */
@Data
@Accessors(chain = true)
public class Principal {
    private String username;
}
