// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

/** Thrown by a Route to answer with an HTTP error status and body {"message": message}. */
public class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
