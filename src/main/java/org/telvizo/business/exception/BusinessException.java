package org.telvizo.business.exception;

/**
 * Exception thrown when a business rule is broken.
 */
public class BusinessException extends Exception {

    /**
     * Kept fixed so serialized exceptions still read back after changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message the reason.
     */
    public BusinessException(final String message) {
        super(message);
    }
}
