// Stand-in for the Facebook SDK's FacebookException (unchecked).
package com.facebook;

public class FacebookException extends RuntimeException {
}
