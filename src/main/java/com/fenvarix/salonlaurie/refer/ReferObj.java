/*
 * Serves as the row model for both the referrals list and the rewards list. setReferral fills the
 * referral fields, setReward fills the voucher fields, and both fill dateAdded. Fields of the
 * other kind stay null, so a screen should read only the getters that match the setter it used.
 */
package com.fenvarix.salonlaurie.refer;

/**
 * A referral the user sent (setReferral) or a reward voucher the user earned (setReward).
 */
public class ReferObj {
	/**
	 * Set only by setReferral; it stays false after setReward.
	 */
	boolean remindBtn;
	/**
	 * isRedeemed is kept as the server's string, not as a boolean.
	 */
	String recepient_name, dateAdded, isRedeemed;
	String voucherCode, rewardAmount, rewardTitle, rewardDescription, rewardexp;

	public void setReferral(boolean remindBtn, String recepient_name, String recepient_email, String dateAdded,
			String referralCode, String isRedeemed) {
		this.remindBtn = remindBtn;
		this.recepient_name = recepient_name;
		this.dateAdded = dateAdded;
		this.isRedeemed = isRedeemed;
	}

	public void setReward(String voucherCode, String rewardAmount, String dateAdded, String rewardTitle,
			String rewardDescription, String rewardexp) {
		this.voucherCode = voucherCode;
		this.rewardAmount = rewardAmount;
		this.dateAdded = dateAdded;
		this.rewardTitle = rewardTitle;
		this.rewardDescription = rewardDescription;
		this.rewardexp = rewardexp;
	}

	public boolean isRemindBtn() {
		return remindBtn;
	}

	public String getRecepient_name() {
		return recepient_name;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public String getIsRedeemed() {
		return isRedeemed;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public String getRewardAmount() {
		return rewardAmount;
	}

	public String getRewardTitle() {
		return rewardTitle;
	}

	public String getRewardDescription() {
		return rewardDescription;
	}

	public String getRewardexp() {
		return rewardexp;
	}
}
