/*
 * Stand-in for the JSON library's com.alibaba.fastjson.JSONException.
 */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
