/*
 * Intercepts methods carrying @Logger inside com.fenletra packages and writes one JSON log record
 * per call. Before the call, buildBaseLoggerEntity gathers the annotation's description and
 * module, the named arguments minus exclusions and servlet objects, details of the current HTTP
 * request, and the username from an optional PrincipalHandler. around then times the call, adds
 * either the return value or the error message and stack trace, and hands the entity to an SLF4J
 * logger. init must have run first, since it creates that logger from the configured name.
 */
package com.fenletra.aop.logger;

import com.fenletra.aop.logger.entity.LoggerEntity;
import com.fenletra.aop.logger.entity.Principal;
import com.fenletra.aop.logger.principal.PrincipalHandler;
import com.fenletra.aop.logger.utils.HttpUtils;
import com.fenletra.aop.logger.utils.LoggerJsonUtils;
import com.fenletra.aop.logger.utils.ServerUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 接口调用日志的拦截器
 */
@Aspect
@Component
public class LoggerAspect {
    /**
     * Optional bean; when it is absent, getUsername records an empty username.
     */
    @Autowired(required = false)
    private PrincipalHandler principalHandler;
    @Value("${aspect.logger.app:}")
    private String app;
    /**
     * The property falls back to com.fenletra.api when unset; a blank value is replaced in init.
     */
    @Value("${aspect.logger.name:com.fenletra.api}")
    private String loggerName;

    private org.slf4j.Logger slf4jLogger;
    private static final String DEFALUT_LOGGER_NAME = "com.fenletra.api";

    @PostConstruct
    public void init() {
        // Covers a property set to blank or whitespace, which the placeholder default does not
        // catch.
        if (loggerName == null || "".equals(loggerName.trim())) {
            loggerName = DEFALUT_LOGGER_NAME;
        }
        slf4jLogger = LoggerFactory.getLogger(loggerName);
    }

    /**
     * 切面申明
     */
    @Pointcut("within(com.fenletra..*) && @annotation(com.fenletra.aop.logger.Logger)")
    public void logger() {
    }

    @Around("logger()")
    public Object around(ProceedingJoinPoint jp) throws Throwable {
        // Taken before the entity is built, so resptime also includes the time spent collecting
        // arguments and request data.
        Long startTime = System.currentTimeMillis();
        LoggerEntity loggerEntity = buildBaseLoggerEntity(jp);

        Object result = null;
        boolean success = true;
        try {
            result = jp.proceed();
            return result;
        } catch (Throwable e) {
            // A failed call is relabelled ERROR_LOG and gets the message and full stack trace;
            // result stays unset.
            loggerEntity
                    .setType(LoggerType.ERROR_LOG)
                    .setSuccess(Boolean.FALSE)
                    .setError(e.getMessage())
                    .setTrace(this.getErrorTrace(e));
            success = false;
            //继续抛出原始异常
            throw e;
        } finally {
            Long endTime = System.currentTimeMillis();
            loggerEntity.setResptime(endTime - startTime);

            // Failures are written at error level here and, when info is enabled, again at info
            // below; successes only get the info line, after result is attached.
            if (!success) {
                slf4jLogger.error(LoggerJsonUtils.toJson(loggerEntity));
            } else {
                loggerEntity.setSuccess(Boolean.TRUE).setResult(result);
            }
            if (slf4jLogger.isInfoEnabled()) {
                slf4jLogger.info(LoggerJsonUtils.toJson(loggerEntity));
            }
        }
    }

    private String getErrorTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter(sw);
        // Renders the same text printStackTrace would print, including causes, into a string.
        e.printStackTrace(writer);
        return sw.toString();
    }

    private LoggerEntity buildBaseLoggerEntity(ProceedingJoinPoint jp) {

        Object[] args = jp.getArgs();
        MethodSignature signature = (MethodSignature) jp.getSignature();
        String[] paramNames = signature.getParameterNames();
        Method method = signature.getMethod();
        // Read to get the description, module and exclusion names for this call.
        Logger logger = method.getAnnotation(Logger.class);
        String[] excludeParams = logger.excludeParams();
        Map<String, Object> params = buildMethodParams(paramNames, args, excludeParams);
        Class clazz = method.getDeclaringClass();
        String methodSignature = clazz.getName() + "." + method.getName();

        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so an annotated method called outside a web request fails here before it runs.
        HttpServletRequest req = getHttpServletRequest();
        String username = getUsername();

        LoggerEntity loggerEntity = new LoggerEntity()
                .setType(LoggerType.API_LOG)
                .setValue(logger.value())
                .setApp(app)
                .setModule(logger.module())
                .setIp(HttpUtils.getRequestIp(req))
                .setUrl(HttpUtils.getRequestUrl(req))
                .setMethod(HttpUtils.getRequestMethod(req))
                .setBrowser(HttpUtils.getRequestBrowser(req))
                .setTimestamp(System.currentTimeMillis())
                .setSignature(methodSignature)
                .setParams(params)
                .setUsername(username)
                .setServer(ServerUtils.getServerIp());
        return loggerEntity;
    }

    private Map<String, Object> buildMethodParams(String[] paramNames, Object[] paramValues, String[] excludeParams) {
        if (paramNames == null || paramValues == null) {
            return new HashMap<String, Object>(0);
        }
        // Pairs names with values only up to the shorter array; for example, 3 names and 2 values
        // give 2 entries.
        int len = (paramNames.length > paramValues.length ? paramValues.length : paramNames.length);
        Map<String, Object> params = new HashMap<String, Object>(len);
        for (int i = 0; i < len; i++) {
            if (!excludeParam(paramNames[i], paramValues[i], Arrays.asList(excludeParams))) {
                params.put(paramNames[i], paramValues[i]);
            }
        }
        return params;
    }

    /**
     * Returns true to drop the argument; names are matched exactly, so a listed name that matches
     * no parameter has no effect.
     */
    private boolean excludeParam(String paramName, Object paramValue, List<String> excludeParams) {
        //参数名没有或者被排除或者是参数是servletRequest,servletResponse是排除
        if (paramName == null ||
                "".equals(paramName) ||
                excludeParams.contains(paramName) ||
                paramValue instanceof ServletRequest ||
                paramValue instanceof ServletResponse) {
            return true;
        }
        return false;
    }

    private HttpServletRequest getHttpServletRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    private String getUsername() {
        if (principalHandler != null) {
            Principal principal = principalHandler.getPrincipal();
            // A handler that returns no principal yields an empty username rather than null.
            return principal == null ? "" : principal.getUsername();
        } else {
            return "";
        }
    }
}
