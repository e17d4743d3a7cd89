package web.amfscp.policytracking.dto;

/**
 * One entry of the policy list shown on the view page: the policy number, its plan code and the
 * plan name shown for it.
 */
public class ListPolicyDto {

	private String policyNo;
	private String planCode;
	private String planName;
	public String getPolicyNo() {
		return policyNo;
	}
	public void setPolicyNo(String policyNo) {
		this.policyNo = policyNo;
	}
	public String getPlanCode() {
		return planCode;
	}
	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}

}
