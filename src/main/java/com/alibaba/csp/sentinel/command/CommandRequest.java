/*
 * Holds a command's named string parameters; addParam returns this so calls chain, and adding a
 * key again keeps the last value.
 */
package com.alibaba.csp.sentinel.command;

import java.util.HashMap;
import java.util.Map;

public class CommandRequest {

    private final Map<String, String> parameters = new HashMap<>();

    public String getParam(String key) {
        return parameters.get(key);
    }

    public CommandRequest addParam(String key, String value) {
        parameters.put(key, value);
        return this;
    }
}
