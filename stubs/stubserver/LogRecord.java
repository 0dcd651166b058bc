// Part of the stand-in for the bank's server (not available): see BankServer.
package stubserver;

/** A log entry the app sent to lordador-api/v1/logs, with when and for whom it arrived. */
public final class LogRecord {

    public final long receivedAt;
    /** The disposer of the user token that sent it, or null for the anonymous token. */
    public final String disposerNumber;
    public final String logType;
    public final String code;
    public final String text;

    LogRecord(long receivedAt, String disposerNumber, String logType, String code, String text) {
        this.receivedAt = receivedAt;
        this.disposerNumber = disposerNumber;
        this.logType = logType;
        this.code = code;
        this.text = text;
    }

    @Override
    public String toString() {
        return logType + " " + code + ": " + text;
    }
}
