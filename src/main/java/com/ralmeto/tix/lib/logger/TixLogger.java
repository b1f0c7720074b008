/*
 * Declares four leveled logging calls, each taking a message, a structured-data map and a request
 * id; error also takes an error text.
 */
package com.ralmeto.tix.lib.logger;

import java.util.Map;

public interface TixLogger {

    void info(String message, Map<String, Object> sdc, String xRequestId);

    void debug(String message, Map<String, Object> sdc, String xRequestId);

    void warn(String message, Map<String, Object> sdc, String xRequestId);

    void error(String message, String err, Map<String, Object> sdc, String xRequestId);

}
