/*
 * Offers three GET endpoints marked @Logger so the logging aspect's tests can drive a successful
 * int result, an object-valued result and a thrown exception through it.
 */
package com.fenletra.example;

import com.fenletra.aop.logger.Logger;
import com.fenletra.aop.logger.Type;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    @Logger(module = "calc")
    @GetMapping("/sum")
    public int sum(HttpServletRequest request, @RequestParam int a, @RequestParam int b) {
        return a + b;
    }

    @Logger(module = "type")
    @GetMapping("/type")
    public Type type(@RequestParam String name) {
        return Type.valueOf(name);
    }

    @Logger(module = "echo")
    @GetMapping("/echo")
    public String echo(@RequestParam(defaultValue = "") String text) {
        // A missing text defaults to the empty string, and whitespace such as the single space the
        // test sends trims to empty, so both end in the exception the aspect must log.
        if (text.trim().isEmpty()) {
            throw new IllegalArgumentException("text must not be blank");
        }
        return text;
    }
}
