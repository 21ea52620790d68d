/*
 * Runs the example app through MockMvc and checks the JSON lines the logging aspect writes to the
 * com.fenletra.api logger. A logback ListAppender is attached to that logger before each test and
 * detached after it, so each test sees only its own events, in logging order. line() checks one
 * event's level and parses its message as JSON. One test covers two successful calls, the other a
 * call that throws.
 */
package com.fenletra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.util.NestedServletException;

@SpringBootTest
@AutoConfigureMockMvc
class LoggerAspectTest {

    private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:60.0) Gecko/20100101 Firefox/60.0";

    /**
     * The cast to logback's Logger is what makes addAppender and detachAppender available; it
     * throws ClassCastException if SLF4J is bound to another backend.
     */
    private final ch.qos.logback.classic.Logger apiLogger =
            (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("com.fenletra.api");
    /**
     * The captured events collect in the appender's public list, in the order they were logged.
     */
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();
    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private MockMvc mockMvc;

    @BeforeEach
    void attach() {
        appender.start();
        apiLogger.addAppender(appender);
    }

    @AfterEach
    void detach() {
        // Without detaching, this appender would keep collecting events from later tests.
        apiLogger.detachAppender(appender);
    }

    /**
     * index is the position in logging order; the level assertion fails first, and readTree throws
     * if the message is not valid JSON.
     */
    private JsonNode line(int index, Level level) throws Exception {
        ILoggingEvent event = appender.list.get(index);
        assertEquals(level, event.getLevel());
        return mapper.readTree(event.getFormattedMessage());
    }

    @Test
    void successfulCallsLogOneInfoLineEach() throws Exception {
        mockMvc.perform(get("/sum").param("a", "2").param("b", "3")
                .header("X-User", "alice").header("User-Agent", FIREFOX)).andExpect(content().string("5"));
        // Only the log line of this call is checked, not its response.
        mockMvc.perform(get("/type").param("name", "LOGIN"));

        // One line per call: two successful calls give exactly two events.
        assertEquals(2, appender.list.size());
        JsonNode sum = line(0, Level.INFO);
        assertEquals("example-app", sum.get("appId").asText());
        assertEquals("alice", sum.get("username").asText());
        assertEquals("calc", sum.get("module").asText());
        assertEquals("127.0.0.1", sum.get("ip").asText());
        assertEquals("/sum", sum.get("url").asText());
        assertEquals("GET", sum.get("requestMethod").asText());
        assertEquals("com.fenletra.example.ExampleController.sum", sum.get("methodignature").asText());
        // Only a and b appear in params; sum's HttpServletRequest argument is left out. JsonNode
        // equality ignores field order.
        assertEquals(mapper.readTree("{\"a\":2,\"b\":3}"), sum.get("params"));
        assertEquals("FIREFOX", sum.get("browserType").asText());
        assertTrue(sum.get("success").asBoolean());
        assertEquals(5, sum.get("result").asInt());
        assertTrue(sum.get("execTime").isNumber());
        // Jackson writes the Date as a number of epoch milliseconds by default.
        assertTrue(sum.get("date").isNumber());

        JsonNode type = line(1, Level.INFO);
        // The /type result is written as an object with label and description fields, not as the
        // name LOGIN.
        assertEquals(mapper.readTree("{\"label\":\"login\",\"description\":\"登录模块\"}"), type.get("result"));
    }

    @Test
    void failingCallLogsOneErrorLineAndRethrows() throws Exception {
        // The exception passes through the aspect, and MockMvc wraps it in NestedServletException.
        NestedServletException thrown = assertThrows(NestedServletException.class,
                () -> mockMvc.perform(get("/echo").param("text", " ")));

        assertTrue(thrown.getCause() instanceof IllegalArgumentException);
        // A failing call gives a single event, the ERROR line, and no success line.
        assertEquals(1, appender.list.size());
        JsonNode entry = line(0, Level.ERROR);
        assertFalse(entry.get("success").asBoolean());
        assertEquals("text must not be blank", entry.get("message").asText());
        // On failure result is written as JSON null.
        assertTrue(entry.get("result").isNull());
    }
}
