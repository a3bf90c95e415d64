// Stand-in for the outside Umeng social SDK class com.umeng.socialize.exception.SocializeException.
// Plain stand-in.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
