/*
 * Checked exception that carries a numeric error code alongside its message.
 */
package app.share;

public class LoginException extends Exception {
    public final int code;

    public LoginException(int code, String message) {
        super(message);
        this.code = code;
    }
}
