/*
 * Starts a Spring context over the logger package, takes its TixLogger bean and writes one entry
 * per level with a shared structured map; try-with-resources closes the context.
 */
package com.ralmeto.tix.lib.logger;

import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class TixLoggerExample {

    public static void main(String[] args) {
        try (var context = new AnnotationConfigApplicationContext("com.ralmeto.tix.lib.logger")) {
            TixLogger logger = context.getBean(TixLogger.class);
            Map<String, Object> sdc = Map.of("orderId", 42);
            logger.info("order placed", sdc, "req-1");
            logger.debug("order details", sdc, "req-1");
            logger.warn("stock low", sdc, "req-1");
            // A null request id is replaced by a generated UUID, as the test checks.
            logger.error("payment failed", "card declined", sdc, null);
        }
    }

}
