// Stand-in for xUtils 2's HttpException (not served): the failure handed to onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
