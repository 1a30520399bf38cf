/*
 * Unchecked exception for a failed flow, with constructors taking a message, a cause or both, kept
 * as RuntimeException keeps them.
 */
package com.evlenor.jph.process.exception;

/**
 * <br>
 * <b>功能：</b>流程执行异常<br>
 */
public class ProcessException extends RuntimeException {

    public ProcessException(String message) {
        super(message);
    }

    public ProcessException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcessException(Throwable cause) {
        super(cause);
    }
}
