/*
 * Holds the outcome of one API call: a status code plus either the raw body text or a parsed
 * object stored under a fixed key.
 */
package com.dalvevio.solvalix.test.api;

import java.util.HashMap;
import java.util.Map;

import utils.AppLogger;

public class ApiResponse {
    private final String objectKey = "basicObject";
    private int responseCode = -1;
    private String responseBody = null;
    private Map<String, Object> objects = new HashMap<>();

    public Object getBasicObject() {
        return getObject(objectKey);
    }

    public String getResponseBody() {
        return responseBody;
    }
    public Object getObject(String className) {
        AppLogger.logApp("getResponseObject >" + className);
        if (objects.containsKey(className)){
            return objects.get(className);
        } else {
            AppLogger.logApp("object not found");
            return null;
        }
    }
    public int getResponseCode() {
        return responseCode;
    }
    public boolean isSuccessful() {
        // Success means a code was set and is below 300: 200 gives true, while 404 and the initial
        // -1 both give false.
        return responseCode != -1 && responseCode < 300;
    }

    public void setResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }
    /**
     * Shares responseCode with setResponse, so whichever runs last decides the code; the object
     * always goes under basicObject, which getBasicObject reads.
     */
    public void setObject(int responseCode, Object response) {
        this.responseCode = responseCode;
        this.objects.put(objectKey, response);
    }

}
