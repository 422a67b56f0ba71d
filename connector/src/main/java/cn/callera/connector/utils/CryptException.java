/*
 * Unchecked exception for encryption failures, with or without a message.
 */
package cn.callera.connector.utils;

public class CryptException extends RuntimeException {

	private static final long serialVersionUID = -8022511248475214031L;

	public CryptException() {
		super();
	}
	
	public CryptException(String msg) {
		super(msg);
	}
	
}
