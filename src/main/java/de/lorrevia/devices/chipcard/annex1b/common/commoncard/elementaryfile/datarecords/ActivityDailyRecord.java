package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

/**
 * Repräsentiert einen einzelnen Eintrag eines Tagesprotokolls.
 *
 *
 */
class ActivityDailyRecord implements Comparable<ActivityDailyRecord> {
  // Entspricht der ActivityDailyRecords-Struktur (BER der Karte)
  protected int prevRecordLength = 0;
  /**
   * Field values of one day record as parsed by CardActivityDailyRecord.parseData;
   * ActivityDailyRecord.compareTo and the getters of CardActivityDailyRecord read them directly.
   */
  protected int activityRecordLength = 0;
  protected long activityRecordDate = 0;
  protected String activityDailyPresenceCounter = "";
  protected int activityDayDistance = 0;
  protected CardActivityChangeInfoRecord activityChangeInfo[];

  public ActivityDailyRecord() {

  }

  /**
   * Orders by date, then by presence counter string, then by the sum 10 * prev + 100 * length +
   * 1000 * distance; prev 20, length 30, distance 5 gives 200 + 3000 + 5000 = 8200. A result of 0
   * makes the TreeSet in CardActivityDailyRecord treat the record as a duplicate and not add it.
   */
  @Override
  public int compareTo(ActivityDailyRecord activityDailyRecord) {
    int retVal = -1;
    if (activityDailyRecord.activityRecordDate == this.activityRecordDate) {
      retVal = this.activityDailyPresenceCounter.compareTo(activityDailyRecord
          .activityDailyPresenceCounter);
      if (retVal == 0) {
        // PresenceCounter gleich, nun noch pruefen ob der Record genauso oder kleiner als aktuelle
        // ist
        int val1 = (10 * this.prevRecordLength) + (100 * this.activityRecordLength)
                   + (1000 * this.activityDayDistance);
        int val2 = (10 * activityDailyRecord.prevRecordLength)
                   + (100 * activityDailyRecord.activityRecordLength)
                   + (1000 * activityDailyRecord.activityDayDistance);
        if (val1 != val2) {
          retVal = val1 < val2 ? -1 : 1;
        }
      }
    } else {
      retVal = activityDailyRecord.activityRecordDate < this.activityRecordDate ? 1 : -1;
    }
    return retVal;
  }

  /**
   * Speicherbereich fuer Array erstellen.
   *
   * @param size Anzahl der Elemente
   */
  public void setNoOfActivityChangeInfo(final int size) {
    // A negative size throws NegativeArraySizeException. Every slot is filled so that
    // addActivityChangeInfo can write into an existing object.
    this.activityChangeInfo = new CardActivityChangeInfoRecord[size];
    for (int i = 0; i < size; i++) {
      this.activityChangeInfo[i] = new CardActivityChangeInfoRecord();
    }
  }

  /**
   * ChangeInfo setzen.
   *
   * @param changeInfo Information zur aktuellen Aktivitaet
   * @param idx Index des changeInfo Records
   */
  public void addActivityChangeInfo(final int changeInfo, final int idx) {
    // Needs setNoOfActivityChangeInfo first, and idx must be below the size given there.
    this.activityChangeInfo[idx].activityChangeInfo = changeInfo;
  }

}
