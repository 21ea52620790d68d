package com.fenletra.example;

import com.fenletra.aop.logger.entity.Principal;
import com.fenletra.aop.logger.principal.ServletRequestPrincipalHandler;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Example application: scans com.fenletra, so the aspect advises {@link ExampleController}; app and
 * logger name are set in application.properties.
 */
@SpringBootApplication(scanBasePackages = "com.fenletra")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * The user name comes from the X-User header of the request.
     */
    @Bean
    public ServletRequestPrincipalHandler servletRequestPrincipalHandler() {
        return request -> new Principal().setUsername(((HttpServletRequest) request).getHeader("X-User"));
    }
}
