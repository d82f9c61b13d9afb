/*
 * Holds one static, mutable int result code that any class can read or write.
 */
package app.share;

public final class ResultCodes {

    public static int resultCode;

}
