/*
 * Maps the native player's integer result codes to short English messages. Each code is a public
 * int constant paired with a _STR message constant. toString picks the message through a switch
 * over those codes, and toLogString adds the raw number for log output. Zero maps to "Ok", most
 * codes are negative, and three codes (1, 3 and 99) are positive.
 */
package com.velnorel.playersdk;

public class ZixiError {
	public static final int ZIXI_ERROR_EOF = -12;
	public static final String ZIXI_ERROR_EOF_STR = "End of file";
	public static final int ZIXI_ERROR_NOT_SUPPORTED = -13;
	public static final String ZIXI_ERROR_NOT_SUPPORTED_STR = "Not supported";
	public static final int ZIXI_ERROR_TEST_FAILED = -14;
	public static final String ZIXI_ERROR_TEST_FAILED_STR = "Test Failed";
	public static final int ZIXI_ERROR_RESOLVING_FAILED = -15;
	public static final String ZIXI_ERROR_RESOLVING_FAILED_STR = "Resolving failed";
	public static final int ZIXI_ERROR_CACHE_TO_SMALL = -16;
	public static final String ZIXI_ERROR_CACHE_TO_SMALL_STR = "Cache to small";
	public static final int ZIXI_ERROR_NETWORK = -17;
	public static final String ZIXI_ERROR_NETWORK_STR = "Network";
	public static final int ZIXI_ERROR_NOT_FOUND = -18;
	public static final String ZIXI_ERROR_NOT_FOUND_STR = "Not found";
	public static final int ZIXI_ERROR_BAD_URL = -19;
	public static final String ZIXI_ERROR_BAD_URL_STR = "Bad URL";
	public static final int ZIXI_ERROR_FILE_LOCAL = -20;
	public static final String ZIXI_ERROR_FILE_LOCAL_STR = "Error in local file";
	public static final int ZIXI_ERROR_FILE_REMOTE = -21;
	public static final String ZIXI_ERROR_FILE_REMOTE_STR = "Error in remote file";
	/**
	 * The warning code sits in the same negative range as the errors, so its sign does not
	 * separate it from a failure. Its message constant is declared two lines further down, after
	 * the codec code.
	 */
	public static final int ZIXI_WARNING_REMOTE_FILE_EXISTS = -22;
	public static final int ZIXI_ERROR_STREAM_HAS_CODEC_NOT_SUPPORTED = -23;
	public static final String ZIXI_WARNING_REMOTE_FILE_EXISTS_STR = "Remote file can not be written without overwrite permissions";
	public static final String ZIXI_ERROR_STREAM_HAS_CODEC_NOT_SUPPORTED_STR = "Stream contains an unsupported codec";
	
	/**
	 * This is the only code above 3. toString handles it like any other case.
	 */
	public static final int ZIXI_ERROR_RECONNECTING = 99;
	public static final String ZIXI_ERROR_RECONNECTING_STR = "Reconnecting";
	
	
	/**
	 * Codes -11 through -1 continue the sequence of the block above. Together, the negative codes
	 * run without a gap from -1 down to -23, and each of them has a case in toString.
	 */
	public static final int ZIXI_ERROR_SERVER_FULL = -11;
	public static final String ZIXI_ERROR_SERVER_FULL_STR = "Server full";
	public static final int ZIXI_ERROR_VERSION = -10;
	public static final String ZIXI_ERROR_VERSION_STR = "Version";
	public static final int ZIXI_ERROR_NETWORK_ERRORS = -9;
	public static final String ZIXI_ERROR_NETWORK_ERRORS_STR = "Network errors";
	public static final int ZIXI_ERROR_LICENSING_FAILED = -8;
	public static final String ZIXI_ERROR_LICENSING_FAILED_STR = "Licensing failed";
	public static final int ZIXI_ERROR_AUTHORIZATION_FAILED = -7;
	public static final String ZIXI_ERROR_AUTHORIZATION_FAILED_STR = "Authorization failed";
	public static final int ZIXI_ERROR_FUNCTION_NOT_FOUND = -6;
	public static final String ZIXI_ERROR_FUNCTION_NOT_FOUND_STR = "Function not found";
	public static final int ZIXI_ERROR_DLL_NOT_FOUND = -5;
	public static final String ZIXI_ERROR_DLL_NOT_FOUND_STR = ".so not found";
	
	public static final int ZIXI_ERROR_NOT_CONNECTED = -4;
	public static final String ZIXI_ERROR_NOT_CONNECTED_STR = "Not connected";
	public static final int ZIXI_ERROR_NOT_INITIALIZED = -3;
	public static final String ZIXI_ERROR_NOT_INITIALIZED_STR = "Not initialized";
	public static final int ZIXI_ERROR_TIMEOUT = -2;
	public static final String ZIXI_ERROR_TIMEOUT_STR = "Timeout";
	public static final int ZIXI_ERROR_FAILED = -1;
	public static final String ZIXI_ERROR_FAILED_STR = "Failed";
	public static final int ZIXI_ERROR_OK = 0;
	public static final String ZIXI_ERROR_OK_STR = "Ok";
	/**
	 * No constant uses the value 2, so toString(2) falls through to the fallback text.
	 */
	public static final int ZIXI_ERROR_ALREADY_INITIALIZED = 3;
	public static final String ZIXI_ERROR_ALREADY_INITIALIZED_STR = "Already initialized";
	public static final int ZIXI_ERROR_INVALID_PARAMETER = 1;
	public static final String ZIXI_ERROR_INVALID_PARAMETER_STR = "Invalid parameter";
	
	/**
	 * Returns the message constant for a known code and the fallback text for any other value.
	 * Java rejects duplicate case labels, so a new code must take a number no other constant uses
	 * before it can get a case here.
	 */
	public static String toString(int error) {
		
		// There is no default branch. This initial value is what an unmatched code returns,
		// including positive values other than 1, 3 and 99.
		String val = "ERROR NOT FOUND";
		switch (error) {
			
			case ZIXI_ERROR_RECONNECTING:
				val= ZIXI_ERROR_RECONNECTING_STR;		
				break;
				
			case ZIXI_ERROR_ALREADY_INITIALIZED:
				val= ZIXI_ERROR_ALREADY_INITIALIZED_STR;		
				break;
				
			case ZIXI_ERROR_AUTHORIZATION_FAILED:
				val= ZIXI_ERROR_AUTHORIZATION_FAILED_STR;		
				break;
			case ZIXI_ERROR_BAD_URL:
				val= ZIXI_ERROR_BAD_URL_STR;		
				break;
			case ZIXI_ERROR_CACHE_TO_SMALL:
				val= ZIXI_ERROR_CACHE_TO_SMALL_STR;		
				break;
			case ZIXI_ERROR_DLL_NOT_FOUND:
				val= ZIXI_ERROR_DLL_NOT_FOUND_STR;		
				break;
			case ZIXI_ERROR_EOF:
				val= ZIXI_ERROR_EOF_STR;		
				break;
			case ZIXI_ERROR_FAILED:
				val= ZIXI_ERROR_FAILED_STR;		
				break;
			case ZIXI_ERROR_FILE_LOCAL:
				val= ZIXI_ERROR_FILE_LOCAL_STR;		
				break;
			case ZIXI_ERROR_FILE_REMOTE:
				val= ZIXI_ERROR_FILE_REMOTE_STR;		
				break;
			case ZIXI_ERROR_FUNCTION_NOT_FOUND:
				val= ZIXI_ERROR_FUNCTION_NOT_FOUND_STR;		
				break;
			case ZIXI_ERROR_INVALID_PARAMETER:
				val= ZIXI_ERROR_INVALID_PARAMETER_STR;		
				break;
			case ZIXI_ERROR_LICENSING_FAILED:
				val= ZIXI_ERROR_LICENSING_FAILED_STR;		
				break;
			case ZIXI_ERROR_NETWORK:
				val= ZIXI_ERROR_NETWORK_STR;		
				break;
			case ZIXI_ERROR_NETWORK_ERRORS:
				val= ZIXI_ERROR_NETWORK_ERRORS_STR;		
				break;
			case ZIXI_ERROR_NOT_CONNECTED:
				val= ZIXI_ERROR_NOT_CONNECTED_STR;		
				break;
			case ZIXI_ERROR_NOT_FOUND:
				val= ZIXI_ERROR_NOT_FOUND_STR;		
				break;
			case ZIXI_ERROR_NOT_INITIALIZED:
				val= ZIXI_ERROR_NOT_INITIALIZED_STR;		
				break;
			case ZIXI_ERROR_NOT_SUPPORTED:
				val= ZIXI_ERROR_NOT_SUPPORTED_STR;		
				break;
			case ZIXI_ERROR_OK:
				val= ZIXI_ERROR_OK_STR;		
				break;
			case ZIXI_ERROR_RESOLVING_FAILED:
				val= ZIXI_ERROR_RESOLVING_FAILED_STR;	
				break;
			case ZIXI_ERROR_SERVER_FULL:
				val= ZIXI_ERROR_SERVER_FULL_STR;	
				break;
			case ZIXI_ERROR_TEST_FAILED:
				val= ZIXI_ERROR_TEST_FAILED_STR;	
				break;
			case ZIXI_ERROR_TIMEOUT:
				val= ZIXI_ERROR_TIMEOUT_STR;	
				break;
			case ZIXI_ERROR_VERSION:
				val= ZIXI_ERROR_VERSION_STR;		
				break;
			case ZIXI_WARNING_REMOTE_FILE_EXISTS:
				val= ZIXI_WARNING_REMOTE_FILE_EXISTS_STR;		
				break;
			case ZIXI_ERROR_STREAM_HAS_CODEC_NOT_SUPPORTED:
				val= ZIXI_ERROR_STREAM_HAS_CODEC_NOT_SUPPORTED_STR;		
				break;
		}					
		return val;	
	}
	
	/**
	 * Puts the raw code in brackets after the message, so values without a message can still be
	 * told apart. For example, toLogString(-17) gives "Network [-17]" and toLogString(2) gives
	 * "ERROR NOT FOUND [2]".
	 */
	public static String toLogString(int error) {		
		return toString(error)+" ["+error+"]";
	}
	
}
