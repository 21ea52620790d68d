/*
 * Drives the example app through MockMvc and checks the JSON lines the aspect writes to the logger
 * named com.fenletra.example.api, captured by a logback ListAppender attached before and detached
 * after each test. It checks every field of a successful call. It checks that a failing call is
 * logged twice with identical JSON, first at ERROR then at INFO, before the exception is rethrown.
 * It also checks that a direct call with no bound request fails before the method body runs and
 * logs nothing.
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
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.util.NestedServletException;

@SpringBootTest
@AutoConfigureMockMvc
class LoggerAspectTest {

    private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:60.0) Gecko/20100101 Firefox/60.0";

    /**
     * The name set by aspect.logger.name in the example's application.properties.
     */
    private final ch.qos.logback.classic.Logger apiLogger =
            (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("com.fenletra.example.api");
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();
    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private MockMvc mockMvc;
    /**
     * Injected so a test can call the advised bean directly, outside MockMvc, and still go through
     * the aspect.
     */
    @Autowired
    private ExampleController controller;

    @BeforeEach
    void attach() {
        appender.start();
        apiLogger.addAppender(appender);
    }

    @AfterEach
    void detach() {
        apiLogger.detachAppender(appender);
    }

    /**
     * index is the position in logging order; the level assertion fails first, and readTree throws
     * if the message is not JSON.
     */
    private JsonNode line(int index, Level level) throws Exception {
        ILoggingEvent event = appender.list.get(index);
        assertEquals(level, event.getLevel());
        return mapper.readTree(event.getFormattedMessage());
    }

    @Test
    void successfulCallLogsOneInfoLine() throws Exception {
        // token=secret is sent so the test can show it is excluded from params.
        mockMvc.perform(get("/sum").param("a", "2").param("b", "3").param("token", "secret")
                .header("X-User", "alice").header("User-Agent", FIREFOX)).andExpect(content().string("5"));

        assertEquals(1, appender.list.size());
        JsonNode entry = line(0, Level.INFO);
        // API_LOG marks the successful call.
        assertEquals("API_LOG", entry.get("type").asText());
        assertEquals("adds two numbers", entry.get("value").asText());
        assertEquals("example-app", entry.get("app").asText());
        assertEquals("calc", entry.get("module").asText());
        assertEquals("127.0.0.1", entry.get("ip").asText());
        assertEquals("/sum", entry.get("url").asText());
        assertEquals("GET", entry.get("method").asText());
        assertEquals("FIREFOX", entry.get("browser").asText());
        assertTrue(entry.get("timestamp").isNumber());
        assertEquals("com.fenletra.example.ExampleController.sum", entry.get("signature").asText());
        // params hold only a and b: token is excluded by name and the HttpServletRequest argument
        // is left out; JsonNode equality ignores field order.
        assertEquals(mapper.readTree("{\"a\":2,\"b\":3}"), entry.get("params"));
        // alice comes from the X-User header, read by the example's ServletRequestPrincipalHandler
        // bean through the helper.
        assertEquals("alice", entry.get("username").asText());
        // The server address differs per machine, so only that it is present is checked.
        assertFalse(entry.get("server").asText().isEmpty());
        assertTrue(entry.get("success").asBoolean());
        assertEquals(5, entry.get("result").asInt());
        assertTrue(entry.get("resptime").isNumber());
    }

    @Test
    void failingCallLogsErrorThenInfoAndRethrows() throws Exception {
        NestedServletException thrown = assertThrows(NestedServletException.class,
                () -> mockMvc.perform(get("/echo").param("text", " ")));

        assertTrue(thrown.getCause() instanceof IllegalArgumentException);
        // One failing call gives exactly two events.
        assertEquals(2, appender.list.size());
        JsonNode entry = line(0, Level.ERROR);
        // The same entry is logged at ERROR and then at INFO, and whole-tree equality shows the
        // two lines match field for field.
        assertEquals(entry, line(1, Level.INFO));
        assertEquals("ERROR_LOG", entry.get("type").asText());
        assertFalse(entry.get("success").asBoolean());
        assertEquals("text must not be blank", entry.get("error").asText());
        // The trace starts with the exception's text form: its class name, a colon and its
        // message.
        assertTrue(entry.get("trace").asText().startsWith("java.lang.IllegalArgumentException: text must not be blank"));
        assertTrue(entry.get("result").isNull());
    }

    @Test
    void callOutsideWebRequestFailsBeforeTheMethodRuns() {
        // Clearing the thread's request attributes makes the direct call below run with no web
        // request bound.
        RequestContextHolder.resetRequestAttributes();

        // The method body would throw IllegalArgumentException for a blank text.
        assertThrows(IllegalStateException.class, () -> controller.echo(""));
        // No entry is written, because the failure comes before any logging.
        assertTrue(appender.list.isEmpty());
    }
}
