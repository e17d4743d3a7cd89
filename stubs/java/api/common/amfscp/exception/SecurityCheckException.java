package api.common.amfscp.exception;

/**
 * Stand-in for the maker's common API module: thrown when a request fails the security check.
 */
public class SecurityCheckException extends Exception {

	public SecurityCheckException(String message) {
		super(message);
	}

}
