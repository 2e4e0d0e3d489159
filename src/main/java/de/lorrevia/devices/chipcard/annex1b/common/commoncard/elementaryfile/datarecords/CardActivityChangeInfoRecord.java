package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces.ActivityChangeInfoIf;

/**
 * Repraesentiert eine CardActivityChangeInfo.
 *
 *
 */
public class CardActivityChangeInfoRecord implements ActivityChangeInfoIf,
    Comparable<CardActivityChangeInfoRecord> {

  // Entspricht der ActivityChangeInfo-Struktur (BER der Karte)
  public int activityChangeInfo = 0;
  /**
   * Position of the change info in the parsed file, set through setIndex; compareTo uses it as the
   * tie-breaker.
   */
  public int index = 0;

  /**
   * Vergleicht Uhrzeiten und Indexe.
   *
   * @param infoRecord Element mit dem verglichen werden soll.
   * @return 1 wenn this > infoRecords, -1 wenn this < infoRecords, 0 sind die Records gleich.
   */
  @Override
  public int compareTo(final CardActivityChangeInfoRecord infoRecord) {
    // Two change infos in the same minute stay apart through their index, so a sorted set keeps
    // both in file order.
    int retVal = 0;
    // Hinweis: ChangeInfo Elemente mit gleichem timeOfChange werden ueber ihren Index
    // (Position im File) unterschieden.
    if (this.getTimeOfChange() > infoRecord.getTimeOfChange()) {
      retVal = 1;
    } else if (this.getTimeOfChange() < infoRecord.getTimeOfChange()) {
      retVal = -1;
    } else if (this.index > infoRecord.index) {
      retVal = 1;
    } else if (this.index < infoRecord.index) {
      retVal = -1;
    } else {
      retVal = 0;
    }
    return retVal;
  }

  @Override
  public int getActivity() {
    // Bit layout of the 16-bit value: bit 15 slot, bit 14 driving type, bit 13 card state, bits
    // 11-12 activity, bits 0-10 time of change. Example 0xA03C: slot 1, driving type 0, card state
    // 1, activity 0, time 60.
    return (this.activityChangeInfo & 0x1800) >> 11;
  }

  @Override
  public int getActivityChangeInfoValue() {
    return this.activityChangeInfo;
  }

  @Override
  public int getCardState() {
    return (this.activityChangeInfo & 0x2000) >> 13;
  }

  @Override
  public int getDrivingType() {
    return (this.activityChangeInfo & 0x4000) >> 14;
  }

  @Override
  public int getSlotUsed() {
    return (this.activityChangeInfo & 0x8000) >> 15;
  }

  @Override
  public int getTimeOfChange() {
    // Eleven bits, so the time runs from 0 to 2047.
    return this.activityChangeInfo & 0x07FF;
  }

  @Override
  public boolean isCardInserted() {
    // Card state 0 counts as inserted, so a set bit 13 means not inserted.
    return this.getCardState() == 0;
  }

  @Override
  public boolean isCoDriverSlotUsed() {
    return this.getSlotUsed() == 1;
  }

  @Override
  public boolean isCrewDriving() {
    return this.getDrivingType() == 1;
  }

  @Override
  public boolean isDriverSlotUsed() {
    return this.getSlotUsed() == 0;
  }

  @Override
  public boolean isSingleDriving() {
    return this.getDrivingType() == 0;
  }

  /**
   * Initialisiere die neue Instanz mit den Daten in data, startend
   * beim Offset "recordpointer".
   *
   * @param data           - Daten aus der Datei
   * @param recordpointer  - Zeigt auf das Startbyte des Satzes
   * @return Zeigt auf die erste nicht verwendete Adresse
   *
   * @throws ParsingException wenn ein Fehler auftritt
   */
  public int parseData(final byte[] data, final int recordpointer) throws ParsingException {
    int retVal = 0;
    // Pruefen, ob mindestens 2 Byte zur Verfuegung stehen
    if (data == null || data.length < (recordpointer + 2)) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }

    // Update data offset
    retVal = recordpointer + 2;
    this.activityChangeInfo = Convert.convertUnsignedByteArrayToInt(
        data, recordpointer, 2);
    return retVal;
  }

  @Override
  public final int getIndex() {
    return this.index;
  }

  /**
   * Setzt den Index des ACInfo-Records. Der Index beschreibt die Position im
   * File. 
   *
   * @param ix der Index
   */
  void setIndex(final int ix) {
    this.index = ix;
  }

}
