/*
 * Checks TixLogger output by redirecting System.err while one call runs, parsing the captured text
 * from its first brace as a JSON map and asserting on fields such as level, message, sdc,
 * x_request_id, err and source.
 */
package com.ralmeto.tix.lib.logger;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class TixLoggerTest {

    /**
     * One logger bean, from a context scanning the logger package, is shared by every test.
     */
    private static final TixLogger logger = new AnnotationConfigApplicationContext("com.ralmeto.tix.lib.logger").getBean(TixLogger.class);
    private static final Map<String, Object> sdc = Map.of("orderId", 42);

    /**
     * Restoring System.err in finally keeps stderr intact even when the call throws; the
     * autoflushing stream collects everything written.
     */
    private static String capture(Runnable call) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            call.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    private static Map<?, ?> line(Runnable call) throws Exception {
        String written = capture(call);
        // Parsing starts at the first '{' so any text before the JSON object is skipped; output
        // with no brace makes indexOf return -1 and substring throw.
        return new ObjectMapper().readValue(written.substring(written.indexOf('{')), Map.class);
    }

    @Test
    void infoAndWarnWriteTheirFieldsAndNameTheCaller() throws Exception {
        Map<?, ?> info = line(() -> logger.info("order placed", sdc, "req-1"));
        Map<?, ?> warn = line(() -> logger.warn("stock low", sdc, "req-2"));
        assertEquals("INFO", info.get("level"));
        assertEquals("order placed", info.get("message"));
        assertEquals(sdc, info.get("sdc"));
        assertEquals("req-1", info.get("x_request_id"));
        assertNull(info.get("err"));
        // The source field names the calling class, here this test, followed by a dot.
        assertTrue(((String) info.get("source")).startsWith(TixLoggerTest.class.getName() + "."));
        assertEquals("WARN", warn.get("level"));
        assertEquals("req-2", warn.get("x_request_id"));
    }

    @Test
    void errorCarriesErrAndMakesARequestIdWhenNull() throws Exception {
        Map<?, ?> error = line(() -> logger.error("payment failed", "card declined", sdc, null));
        assertEquals("ERROR", error.get("level"));
        assertEquals("card declined", error.get("err"));
        // UUID.fromString throws unless the generated id parses, so no separate assertion is
        // needed.
        UUID.fromString((String) error.get("x_request_id"));
    }

    @Test
    void debugIsSkippedAtInfoLevel() {
        // Empty output means debug entries are dropped at the active level.
        assertEquals("", capture(() -> logger.debug("order details", sdc, "req-1")));
    }

    @Test
    void unserialisableSdcKeepsTheEntryAndTheCause() throws Exception {
        Map<?, ?> info = line(() -> logger.info("order placed", Map.of("bad", new Object()), "req-1"));
        assertEquals("order placed", info.get("message"));
        assertEquals("req-1", info.get("x_request_id"));
        // An sdc that Jackson cannot serialise falls back to its toString text, and the error
        // field names the failing type.
        assertTrue(((String) info.get("sdc")).startsWith("{bad=java.lang.Object@"));
        assertTrue(((String) info.get("error")).contains("java.lang.Object"));
    }

}
