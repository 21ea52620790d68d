package com.fenletra.example;

import com.fenletra.aop.logger.BaseAppLoggerInfo;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Example application: scans com.fenletra, so the aspect advises {@link ExampleController}.
 */
@SpringBootApplication(scanBasePackages = "com.fenletra")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * App id fixed here; the user name comes from the X-User header of the current request.
     */
    @Bean
    public BaseAppLoggerInfo baseAppLoggerInfo(HttpServletRequest request) {
        return new BaseAppLoggerInfo() {
            @Override
            public String getAppid() {
                return "example-app";
            }

            @Override
            public String getUserName() {
                return request.getHeader("X-User");
            }

            @Override
            public Long getUserId() {
                return null;
            }
        };
    }
}
