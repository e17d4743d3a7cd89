/*
 * Groups a policy's tracking records for SMS, hard copy, health card and email into one holder
 * that has no logic of its own.
 */
package web.amfscp.policytracking.dto;

public class PolicyTrackingDto {

	/**
	 * Any channel may hold null, since the mapJsonToDto methods of SmsTrackingDto and
	 * HealthCardDto return null when they map nothing.
	 */
	private SmsTrackingDto smsTracking;
	private HardcopyPolicyDto hardcopyPolicy;
	private HealthCardDto healthCard;
	private EmailTrackingDto emailTracking;
	public SmsTrackingDto getSmsTracking() {
		return smsTracking;
	}
	public void setSmsTracking(SmsTrackingDto smsTracking) {
		this.smsTracking = smsTracking;
	}
	public HardcopyPolicyDto getHardcopyPolicy() {
		return hardcopyPolicy;
	}
	public void setHardcopyPolicy(HardcopyPolicyDto hardcopyPolicy) {
		this.hardcopyPolicy = hardcopyPolicy;
	}
	public HealthCardDto getHealthCard() {
		return healthCard;
	}
	public void setHealthCard(HealthCardDto healthCard) {
		this.healthCard = healthCard;
	}
	public EmailTrackingDto getEmailTracking() {
		return emailTracking;
	}
	public void setEmailTracking(EmailTrackingDto emailTracking) {
		this.emailTracking = emailTracking;
	}
	public PolicyTrackingDto() {
		super();
	}
	/**
	 * Stores the four references as given, so later changes made through a passed record show
	 * through this holder.
	 */
	public PolicyTrackingDto(SmsTrackingDto smsTracking, HardcopyPolicyDto hardcopyPolicy, HealthCardDto healthCard,
			EmailTrackingDto emailTracking) {
		super();
		this.smsTracking = smsTracking;
		this.hardcopyPolicy = hardcopyPolicy;
		this.healthCard = healthCard;
		this.emailTracking = emailTracking;
	}
	@Override
	public String toString() {
		return "PolicyTrackingDto [smsTracking=" + smsTracking + ", hardcopyPolicy=" + hardcopyPolicy + ", healthCard="
				+ healthCard + ", emailTracking=" + emailTracking + "]";
	}
	
}
