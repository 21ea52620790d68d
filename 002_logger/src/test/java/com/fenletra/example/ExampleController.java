/*
 * Exposes two GET endpoints marked @Logger with a description and a module, one returning a sum
 * and one throwing on blank text, so the aspect tests can exercise both outcomes.
 */
package com.fenletra.example;

import com.fenletra.aop.logger.Logger;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    /**
     * excludeParams names token; the test expects params to hold only a and b, without token or
     * the request argument.
     */
    @Logger(value = "adds two numbers", module = "calc", excludeParams = {"token"})
    @GetMapping("/sum")
    public int sum(@RequestParam int a, @RequestParam(defaultValue = "") String token, HttpServletRequest request,
                   @RequestParam int b) {
        return a + b;
    }

    @Logger(value = "echoes a text", module = "echo")
    @GetMapping("/echo")
    public String echo(@RequestParam(defaultValue = "") String text) {
        // A missing or all-whitespace text, such as the single space the test sends, ends in the
        // exception.
        if (text.trim().isEmpty()) {
            throw new IllegalArgumentException("text must not be blank");
        }
        return text;
    }
}
