/*
 * Records calls to methods under the com.fenletra packages that carry the @Logger annotation,
 * writing each call as a JSON line to the "com.fenletra.api" slf4j logger. Before the call,
 * buildLoggerEntity gathers the module, the app id, the user name and the parameters, plus the
 * client address, URI, HTTP method and browser from the current request. The call's result or
 * failure then completes the record, which is logged at info or error level. Each request helper
 * re-reads the request bound to the current thread, so advised methods must run on a thread
 * serving a servlet request.
 */
package com.fenletra.aop.logger;

import com.fenletra.aop.logger.entity.LoggerEntity;

import eu.bitwalker.useragentutils.UserAgent;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class LoggerAspect {

    @Autowired
    private BaseAppLoggerInfo loggedInfoHelper;

    private final org.slf4j.Logger slf4jLogger = LoggerFactory.getLogger("com.fenletra.api");

    @Pointcut("within(com.fenletra..*) && @annotation(com.fenletra.aop.logger.Logger)")
    public void logger() {
    }

    @Around("logger()")
    public Object around(ProceedingJoinPoint jp) throws Throwable {
        // Taken before the record is built, so the measured time also covers gathering request and
        // user data.
        final Long startTime = System.currentTimeMillis();
        // Built outside the try, so if gathering the data throws, the target method never runs and
        // nothing is logged.
        final LoggerEntity loggerEntity = buildLoggerEntity(jp);
        Object result = null;
        try {
            result = jp.proceed();
        } catch (Throwable throwable) {
            // The failure record gets no execTime or result, and its message is null when the
            // throwable has none.
            loggerEntity.setSuccess(Boolean.FALSE).setMessage(throwable.getMessage());
            slf4jLogger.error(LoggerJsonUtils.toJson(loggerEntity));
            // Rethrowing leaves the caller's exception handling unchanged; logging only observes.
            throw throwable;
        }
        final Long endTime = System.currentTimeMillis();
        // Elapsed milliseconds: a start of 1000 and an end of 1250 give an execTime of 250.
        loggerEntity.setSuccess(Boolean.TRUE).setResult(result).setExecTime(endTime - startTime);
        slf4jLogger.info(LoggerJsonUtils.toJson(loggerEntity));
        return result;
    }

    private LoggerEntity buildLoggerEntity(ProceedingJoinPoint jp) {
        final String appId = loggedInfoHelper.getAppid();
        final Object[] args = jp.getArgs();
        final MethodSignature signature = ((MethodSignature) jp.getSignature());
        final String[] paramNames = signature.getParameterNames();
        final Method method = signature.getMethod();
        final Logger logger = method.getAnnotation(Logger.class);
        final Class clazz = method.getDeclaringClass();
        final String methodSignature = clazz.getName() + "." + method.getName();
        final String ip = this.getIp();
        final String url = this.getRequestUrl();
        final String username = loggedInfoHelper.getUserName();
        final String requestMethod = this.getRequestMethod();
        final String browserType = this.getBrowser();
        final Map<String, Object> params = this.builderParams(paramNames, args);
        final LoggerEntity loggerEntity = new LoggerEntity()
                .setAppId(appId)
                .setModule(logger.module())
                .setIp(ip)
                .setUrl(url)
                .setDate(new Date())
                .setRequestMethod(requestMethod)
                .setMethodignature(methodSignature)
                .setParams(params)
                .setUsername(username)
                .setBrowserType(browserType);

        return loggerEntity;
    }

    /**
     * Pairs names and arguments by position, leaving out servlet request and response arguments.
     * Null or empty input gives an empty map.
     */
    private Map<String, Object> builderParams(String[] paramNames, Object[] args) {
        if (paramNames != null && args != null && paramNames.length > 0 && args.length > 0) {
            // Uses the shorter array so indexing stays in bounds: 3 names and 2 arguments give 2
            // pairs checked.
            int size = paramNames.length > args.length ? args.length : paramNames.length;
            Map<String, Object> params = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                if (!(args[i] instanceof ServletRequest) && !(args[i] instanceof ServletResponse)) {
                    params.put(paramNames[i], args[i]);
                }
            }
            return params;
        }
        return new HashMap<>();
    }


    private HttpServletRequest getHttpServletRequest() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread; the cast assumes servlet-based attributes.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    private String getIp() {
        final HttpServletRequest request = this.getHttpServletRequest();
        return request.getRemoteAddr();
    }

    private String getRequestUrl() {
        final HttpServletRequest request = this.getHttpServletRequest();
        return request.getRequestURI();
    }

    private String getRequestMethod() {
        final HttpServletRequest request = this.getHttpServletRequest();
        return request.getMethod();
    }

    private String getBrowser() {
        final HttpServletRequest request = this.getHttpServletRequest();
        UserAgent userAgent = UserAgent.parseUserAgentString(request.getHeader("User-Agent"));
        // Logs the name of the detected browser enum constant.
        return userAgent.getBrowser().toString();
    }
}
