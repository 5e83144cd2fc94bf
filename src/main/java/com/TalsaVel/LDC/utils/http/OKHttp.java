/*
 * Callback contract for the HTTP helpers; all() runs after either outcome.
 */
package com.TalsaVel.LDC.utils.http;

import java.io.IOException;

import okhttp3.Request;

public interface OKHttp {
    void onSuccess( String result);

    void onFail(Request request, IOException e);

    void all();
}
