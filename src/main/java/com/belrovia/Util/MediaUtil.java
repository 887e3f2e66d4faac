/*
 * Declares an empty class with no fields or methods.
 */
package com.belrovia.Util;

public class MediaUtil {
}
