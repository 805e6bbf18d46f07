/*
 * Stand-in for the host platform: an unchecked error with the message of its error code.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
    }

    public KDException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }
}
