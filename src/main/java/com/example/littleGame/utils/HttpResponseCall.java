/*
 * Callback for an HTTP request that receives either the response object or the exception.
 */
package com.example.littleGame.utils;

public interface HttpResponseCall {
    void onResponse(Object response);

    void onError(Exception e);
}
