/*
 * Thrown when a downloaded resource list names a file that cannot be accepted.
 */
package com.dravelio.cache;

public class InvalidResourceException extends Exception {
    public InvalidResourceException(String message) {
        super(message);
    }
}
