/*
 * Checks that a PrincipalHandler bean named PrincipalConstants.HANDLER_NAME supplies the logged
 * user name in place of the default helper. The nested configuration is imported into this test's
 * context only. The test attaches its own ListAppender around one request and detaches it in
 * finally, so a failing request still leaves the logger without the appender.
 */
package com.fenletra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenletra.aop.logger.entity.Principal;
import com.fenletra.aop.logger.principal.PrincipalConstants;
import com.fenletra.aop.logger.principal.PrincipalHandler;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@Import(OwnPrincipalHandlerTest.OwnHandler.class)
class OwnPrincipalHandlerTest {

    /**
     * Imported, not scanned, so the example started with spring-boot:run keeps the helper.
     */
    static class OwnHandler {
        /**
         * The bean name is what makes the aspect prefer it; it ignores the request and always
         * returns own-user.
         */
        @Bean(PrincipalConstants.HANDLER_NAME)
        PrincipalHandler principalHandler() {
            return () -> new Principal().setUsername("own-user");
        }
    }

    @Autowired
    private MockMvc mockMvc;

    @Test
    void callersOwnPrincipalHandlerWinsOverTheHelper() throws Exception {
        ch.qos.logback.classic.Logger apiLogger =
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("com.fenletra.example.api");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        apiLogger.addAppender(appender);
        try {
            // Through the helper the X-User header would give alice, so own-user in the log shows
            // the own handler was used.
            mockMvc.perform(get("/sum").param("a", "1").param("b", "1").header("X-User", "alice"));
        } finally {
            apiLogger.detachAppender(appender);
        }

        // The first captured event is the entry for this /sum call.
        String json = appender.list.get(0).getFormattedMessage();
        assertEquals("own-user", new ObjectMapper().readTree(json).get("username").asText());
    }
}
