/*
 * Seven distinct integer status codes, valued zero through six, so an int result can be told apart
 * by comparing it to these constants.
 */
package com.jaldara.sdk.utils;

public interface CallbackCode {
	public static final int SUCCESS = 1;
	public static final int ERROR = 0;
	public static final int NULL = 2;
	public static final int PROCESSING = 3;
	
	public static final int CANCEL = 4;
	public static final int FINISH = 5;
	public static final int LOGOUT = 6;
}
