/*
 * Read-only view of one decoded control activity record: getters for each parsed field, with the
 * registration number's codepage kept alongside its decoded text.
 */
package de.lorrevia.devices.chipcard.annex1b.controlcard.efrecords;

public interface ControlActivityRecordIf
{
    public int getControlActivityType();

    public long getControlActivityTime();

    public int getCardType();

    public int getCardIssuingMemberState();

    public String getCardNumber();

    public int getVrnNation();

    public byte getVrnCodepage();

    public String getVrn();

    public long getDownloadPeriodBegin();

    public long getDownloadPeriodEnd();
}
