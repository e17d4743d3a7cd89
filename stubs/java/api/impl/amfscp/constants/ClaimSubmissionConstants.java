package api.impl.amfscp.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the maker's API module: the policy status names, as written between brackets in a
 * policy status with spaces made underscores.
 */
public class ClaimSubmissionConstants {

	public static final Set<String> STATUS_POLICY = Collections.unmodifiableSet(
		new HashSet<>(Arrays.asList("In_Force", "Lapse", "Surrender", "Terminated")));

}
