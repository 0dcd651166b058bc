package com.lordador.securityapp.app.data.api;

/**
 * A failure that already knows its error, so Errors.getErrors reports that error as it is.
 */
public class ErrorBasedException extends RuntimeException {

    public final Errors.Error error;

    public ErrorBasedException(Errors.Error error) {
        super(error.errorType.name());
        this.error = error;
    }
}
