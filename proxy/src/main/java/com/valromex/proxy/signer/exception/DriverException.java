package com.valromex.proxy.signer.exception;

/**
 * The smart card driver is missing or can't be used.
 */
public class DriverException extends Exception {

    public DriverException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
