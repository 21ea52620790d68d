package com.fenletra.aop.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志记录标签
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Logger {
    /**
     * 当前日志的描述信息
     */
    String value() default "";

    /**
     * 模块定义
     */
    String module() default "default";

    /**
     * 参数排除。排除不需要写入日志的参数,note:如果定义的排除参数名本来即不存在，则此操作无效
     */
    String[] excludeParams() default {};
}
