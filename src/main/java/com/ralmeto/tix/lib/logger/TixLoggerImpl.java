/*
 * Builds one JSON line per log call and writes it through SLF4J at the matching level. Each public
 * method checks its level, then formatLog puts timestamp, caller location, thread id, the caller's
 * map and a request id into a map and serializes it with a shared ObjectMapper. getSource walks
 * the current stack so the reported source is the code that called this logger, not the logger
 * itself.
 */
package com.ralmeto.tix.lib.logger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TixLoggerImpl implements TixLogger {

    private static final Logger logger = LoggerFactory.getLogger(TixLoggerImpl.class);
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private static final DateTimeFormatter formatter = DateTimeFormatter.ISO_INSTANT;

    /**
     * A null id becomes a fresh random UUID, so two calls that both pass null are not linked by
     * id.
     */
    private String generateXRequestId(String xRequestId) {
        return (xRequestId != null) ? xRequestId : UUID.randomUUID().toString();
    }

    private String formatLog(String level, String message, String err, Map<String, Object> sdc, String xRequestId) {
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("timestamp", formatter.format(Instant.now()));
        logMap.put("level", level);
        logMap.put("source", getSource());
        logMap.put("message", message);
        // err is null for every level except ERROR; HashMap accepts the null and Jackson writes it
        // as a JSON null.
        logMap.put("err", err);
        logMap.put("thread", String.valueOf(Thread.currentThread().threadId()));
        logMap.put("sdc", sdc);
        logMap.put("x_request_id", generateXRequestId(xRequestId));

        try {
            return objectMapper.writeValueAsString(logMap);
        } catch (JsonProcessingException e) {
            // If sdc holds a value Jackson cannot serialize, its toString text replaces it and the
            // exception message goes under an extra error key, so a line is still returned.
            logMap.put("sdc", String.valueOf(sdc));
            logMap.put("error", "failed to format log: " + e.getOriginalMessage());
            return objectMapper.valueToTree(logMap).toString();
        }
    }

    private String getSource() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Skip the getStackTrace and getSource frames, then return the first caller outside this class
        for (int i = 2; i < elements.length; i++) {
            if (!elements[i].getClassName().equals(TixLoggerImpl.class.getName())) {
                return elements[i].getClassName() + "." + elements[i].getMethodName() + ":" + elements[i].getFileName() + ":" + elements[i].getLineNumber();
            }
        }
        return "unknown source";
    }
    
    @Override
    public void debug(String message, Map<String, Object> sdc, String xRequestId) {
        // The level check skips stack walking and serialization when debug output is off.
        if (logger.isDebugEnabled()) {
            logger.debug(formatLog("DEBUG", message, null, sdc, xRequestId));
        }
    }

    @Override
    public void info(String message, Map<String, Object> sdc, String xRequestId) {
        if (logger.isInfoEnabled()) {
            logger.info(formatLog("INFO", message, null, sdc, xRequestId));
        }
    }

    @Override
    public void warn(String message, Map<String, Object> sdc, String xRequestId) {
        if (logger.isWarnEnabled()) {
            logger.warn(formatLog("WARN", message, null, sdc, xRequestId));
        }
    }

    @Override
    public void error(String message, String err, Map<String, Object> sdc, String xRequestId) {
        if (logger.isErrorEnabled()) {
            logger.error(formatLog("ERROR", message, err, sdc, xRequestId));
        }
    }

}
