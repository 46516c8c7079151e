package org.drademex.mentiroso.util;

/**
 * Thrown by ConnectionManager when a request fails or the server answers MAINTENANCE_MODE or
 * TOKEN_INACTIVE. The type names the cause (an exception's simple name or that answer).
 */
public class ConnectionException extends Exception {

    /**
     * Exception is Serializable; a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The cause name, kept apart from the message text.
     */
    private String tipo;

    public ConnectionException(String message, String tipo) {
        super(message);
        this.tipo = tipo;
    }
}
