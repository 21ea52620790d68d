/*
 * Serializes an object to a JSON string through one shared Jackson ObjectMapper, turning Jackson's
 * checked JsonProcessingException into an unchecked IllegalArgumentException that keeps the
 * original as its cause.
 */
package com.fenletra.aop.logger.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes a log entry as one JSON line with Jackson.
 */
public final class LoggerJsonUtils {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private LoggerJsonUtils() {
    }

    public static String toJson(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
