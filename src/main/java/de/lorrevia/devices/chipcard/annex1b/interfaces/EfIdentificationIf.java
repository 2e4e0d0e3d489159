/*
 * Read-only view of a card's identification data: dates as long values, and names paired with an
 * int code page. It also exposes card number, issuing member state, and renewal and replacement
 * indexes as single chars.
 */
package de.lorrevia.devices.chipcard.annex1b.interfaces;

/**
 * Interface for all data of EF_IDENTIFIKATION.
 */
public interface EfIdentificationIf
{
	public long getCardExpiryDate();

	public String getCardHolderFirstName();

	public int getCardHolderFirstnameCodepage();

	public String getCardHolderPreferredLanguage();

	public String getCardHolderSureName();

	public int getCardHolderSurenameCodePage();

	public long getCardIssueDate();

	public String getCardIssuingAuthorityName();

	public int getCardIssuingAuthorityNameCodePage();

	public int getCardIssuingMemberstate();

	public String getCardNumber();

	public char getCardRenewalIndex();

	public char getCardReplacementIndex();

	public long getCardValidityBegin();
}
