package svc.amfscp.loyalty.dto;

/**
 * Stand-in for the maker's loyalty service module: one policy of a user.
 */
public class PolicyDto {

	private String policyNumber;

	public PolicyDto(String policyNumber) {
		this.policyNumber = policyNumber;
	}

	public String getPolicyNumber() {
		return policyNumber;
	}

}
