/*
 * Base callback that needs only onSuccess; onFail and all default to doing nothing.
 */
package com.TalsaVel.LDC.utils.http;

import java.io.IOException;

import okhttp3.Request;

public abstract class OKHttpImp implements OKHttp {

    @Override
    public void onFail(Request request, IOException e) {

    }
    @Override
    public abstract void onSuccess( String result);

    @Override
    public void all() {

    }
}
