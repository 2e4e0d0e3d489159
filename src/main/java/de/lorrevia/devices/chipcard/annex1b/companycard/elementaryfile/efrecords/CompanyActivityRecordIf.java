/*
 * Read-only view of one parsed company activity record, as held in the activity data file's record
 * array.
 */
package de.lorrevia.devices.chipcard.annex1b.companycard.elementaryfile.efrecords;

/**
 * CompanyActivityRecord implements it and adds setters.
 */
public interface CompanyActivityRecordIf {

	public abstract int getCompanyActivityType();

	public abstract long getCompanyActivityTime();

	public abstract int getCardType();

	public abstract int getCardIssuingMemberState();

	public abstract String getCardNumber();

	public abstract int getVrnNation();

	public abstract byte getVrnCodepage();

	public abstract String getVrn();

	public abstract long getDownloadPeriodBegin();

	public abstract long getDownloadPeriodEnd();

}
