package com.galmeren.eas.error;

/**
 * Custom exception class that provides specific error messages for notifying the user of connection and transaction errors.
 */
public final class EasException extends RuntimeException {

    /**
     * EasException Constructor
     * @param eErrorMessage Error specific message
     */
    public EasException(String eErrorMessage) {
        super(eErrorMessage);
    }
}
