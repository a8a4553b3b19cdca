/*
 * Checked exception that carries a public, mutable integer error code field.
 */
package net.gardanex;

public class ErrorCodeException extends Exception {
    public int errorCode;
}
