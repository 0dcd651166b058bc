// Part of the stand-in for the bank's server (not available): see BankServer.
package stubserver;

/** A refused call: the HTTP status and the one error the server reports in x-lordador-errors. */
final class ApiError extends RuntimeException {

    final int status;
    final String code;
    final String text;

    ApiError(int status, String code, String text) {
        super(status + " " + code + ": " + text);
        this.status = status;
        this.code = code;
        this.text = text;
    }
}
