/*
 * Maps integer status codes to short English messages. Each code has an int constant and a
 * matching _STR text. toString picks the text through a switch, and formatToError adds the number
 * in brackets. Most codes are negative, success is zero, and four codes are positive.
 */
package com.velnorel.onairsdk;

/**
 * Adding a code needs a constant pair here plus a case in toString; without the case it prints as
 * ERROR NOT FOUND.
 */
public class ZixiError {
	public static final int ZIXI_ERROR_OK = 0;
	public static final String ZIXI_ERROR_OK_STR = "Ok";
	public static final int ZIXI_ERROR_FAILED = -1;
	public static final String ZIXI_ERROR_FAILED_STR = "Failed";
	public static final int ZIXI_ERROR_TIMEOUT = -2;
	public static final String ZIXI_ERROR_TIMEOUT_STR = "Timeout";
	public static final int ZIXI_ERROR_NOT_INITIALIZED = -3;
	public static final String ZIXI_ERROR_NOT_INITIALIZED_STR = "Not initialized";
	/**
	 * Positive, like INVALID_PARAMETER, NOT_READY and RECONNECTING, so testing code < 0 does not
	 * catch every non-OK value.
	 */
	public static final int ZIXI_ERROR_ALREADY_INITIALIZED = 3;
	public static final String ZIXI_ERROR_ALREADY_INITIALIZED_STR = "Already initialized";
	public static final int ZIXI_ERROR_NOT_CONNECTED = -4;
	public static final String ZIXI_ERROR_NOT_CONNECTED_STR = "Not connected";
	public static final int ZIXI_ERROR_DLL_NOT_FOUND = -5;
	public static final String ZIXI_ERROR_DLL_NOT_FOUND_STR = ".so not found";
	public static final int ZIXI_ERROR_FUNCTION_NOT_FOUND = -6;
	public static final String ZIXI_ERROR_FUNCTION_NOT_FOUND_STR = "Function not found";
	public static final int ZIXI_ERROR_AUTHORIZATION_FAILED = -7;
	public static final String ZIXI_ERROR_AUTHORIZATION_FAILED_STR = "Authorization failed";
	public static final int ZIXI_ERROR_LICENSING_FAILED = -8;
	public static final String ZIXI_ERROR_LICENSING_FAILED_STR = "Licensing failed";
	public static final int ZIXI_ERROR_NETWORK_ERRORS = -9;
	public static final String ZIXI_ERROR_NETWORK_ERRORS_STR = "Network errors";
	public static final int ZIXI_ERROR_VERSION = -10;
	public static final String ZIXI_ERROR_VERSION_STR = "Version";
	public static final int ZIXI_ERROR_SERVER_FULL = -11;
	public static final String ZIXI_ERROR_SERVER_FULL_STR = "Server full";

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
	 * Sits in the negative range with the errors although its name calls it a warning; toString
	 * treats it like any other code.
	 */
	public static final int ZIXI_WARNING_REMOTE_FILE_EXISTS = -22;
	public static final String ZIXI_WARNING_REMOTE_FILE_EXISTS_STR = "Remote file can not be written without overwrite permissions";

	/**
	 * Apart from 3 and 99, 1 and 5 are the only positive codes, and toString has a case for each
	 * of the four.
	 */
	public static final int ZIXI_ERROR_INVALID_PARAMETER = 1;
	public static final String ZIXI_ERROR_INVALID_PARAMETER_STR = "Invalid parameter";
	
	public static final int ZIXI_ERROR_NOT_READY = 5;
	public static final String ZIXI_ERROR_NOT_READY_STR = "Not ready";
	
	//Zixi Callbac messages
	public static final int ZIXI_ERROR_RECONNECTING = 99;
	public static final String ZIXI_ERROR_RECONNECTING_STR = "Reconnecting";
	
	/**
	 * Example: -2 gives "Timeout [-2]", and an unlisted 42 gives "ERROR NOT FOUND [42]".
	 */
	public static String formatToError(int error_code)
	{
		return ZixiError.toString(error_code) + " [" + error_code + "]";
	}
	
	/**
	 * A static overload taking an int, not an override of Object.toString, so it is called as
	 * ZixiError.toString(code).
	 */
	public static String toString(int err)
	{
		String ret;
		// Case labels must be distinct constants, so giving two codes the same number stops this
		// switch from compiling.
		switch(err)
		{
		case ZIXI_ERROR_OK:
			ret = ZIXI_ERROR_OK_STR;
			break;
		case ZIXI_ERROR_FAILED:
			ret = ZIXI_ERROR_FAILED_STR;
			break;
			
		case ZIXI_ERROR_TIMEOUT:
			ret = ZIXI_ERROR_TIMEOUT_STR;
			break;
		case ZIXI_ERROR_NOT_INITIALIZED:
			ret = ZIXI_ERROR_NOT_INITIALIZED_STR;
			break;
		case ZIXI_ERROR_ALREADY_INITIALIZED:
			ret = ZIXI_ERROR_ALREADY_INITIALIZED_STR;
			break;
		case ZIXI_ERROR_INVALID_PARAMETER:
			ret = ZIXI_ERROR_INVALID_PARAMETER_STR;
			break;
		case ZIXI_ERROR_NOT_CONNECTED:
			ret = ZIXI_ERROR_NOT_CONNECTED_STR;
			break;
		case ZIXI_ERROR_DLL_NOT_FOUND:
			ret = ZIXI_ERROR_DLL_NOT_FOUND_STR;
			break;
		case ZIXI_ERROR_FUNCTION_NOT_FOUND:
			ret = ZIXI_ERROR_FUNCTION_NOT_FOUND_STR;
			break;
		case ZIXI_ERROR_AUTHORIZATION_FAILED:
			ret = ZIXI_ERROR_AUTHORIZATION_FAILED_STR;
			break;
		case ZIXI_ERROR_LICENSING_FAILED:
			ret = ZIXI_ERROR_LICENSING_FAILED_STR;
			break;
		case ZIXI_ERROR_NETWORK_ERRORS:
			ret = ZIXI_ERROR_NETWORK_ERRORS_STR;
			break;
		case ZIXI_ERROR_VERSION:
			ret = ZIXI_ERROR_VERSION_STR;
			break;
		case ZIXI_ERROR_SERVER_FULL:
			ret = ZIXI_ERROR_SERVER_FULL_STR;
			break;
		case ZIXI_ERROR_EOF:
			ret = ZIXI_ERROR_EOF_STR;
			break;
		case ZIXI_ERROR_NOT_SUPPORTED:
			ret = ZIXI_ERROR_NOT_SUPPORTED_STR;
			break;
		case ZIXI_ERROR_TEST_FAILED:
			ret = ZIXI_ERROR_TEST_FAILED_STR;
			break;
		case ZIXI_ERROR_RESOLVING_FAILED:
			ret = ZIXI_ERROR_RESOLVING_FAILED_STR;
			break;
		case ZIXI_ERROR_CACHE_TO_SMALL:
			ret = ZIXI_ERROR_CACHE_TO_SMALL_STR;
			break;
		case ZIXI_ERROR_NETWORK:
			ret = ZIXI_ERROR_NETWORK_STR;
			break;
		case ZIXI_ERROR_NOT_FOUND:
			ret = ZIXI_ERROR_NOT_FOUND_STR;
			break;
		case ZIXI_ERROR_BAD_URL:
			ret = ZIXI_ERROR_BAD_URL_STR;
			break;
		case ZIXI_ERROR_FILE_LOCAL:
			ret = ZIXI_ERROR_FILE_LOCAL_STR;
			break;
		case ZIXI_ERROR_FILE_REMOTE:
			ret = ZIXI_ERROR_FILE_REMOTE_STR;
			break;
		case ZIXI_WARNING_REMOTE_FILE_EXISTS:
			ret = ZIXI_WARNING_REMOTE_FILE_EXISTS_STR;
			break;
			
		case ZIXI_ERROR_NOT_READY:
			ret = ZIXI_ERROR_NOT_READY_STR;
			break;
		case ZIXI_ERROR_RECONNECTING:
			ret = ZIXI_ERROR_RECONNECTING_STR;
			break;
		// Any unlisted code, including one added above without a case, gets this fixed text, never
		// null.
		default:
			ret = "ERROR NOT FOUND";
			break;
				
		}
		
		return ret;

	}
}
