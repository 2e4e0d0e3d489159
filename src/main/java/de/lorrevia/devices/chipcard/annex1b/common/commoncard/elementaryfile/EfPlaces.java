/*
 * Parses an elementary file of place records into a ring-ordered array and answers date queries
 * over their entry times. getInstance chooses this class or its generation-two subclass and then
 * sets the multiplier, which fixes both the record count and the exact byte length parseData
 * accepts. parseData must run before any query, because the queries read the array it builds. All
 * queries work in UTC, with entry times taken as seconds.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardPlaceRecords;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardPlaceRecordIf;
import de.lorrevia.devices.chipcard.annex1b.interfaces.GenerationType;
import de.lorrevia.devices.chipcard.common.EfCommon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.TreeSet;

public class EfPlaces extends EfCommon
{
  private static final int DATALEN_MIN = 66;
  protected static final int EF_ID = 1286;
  protected int datalen = DATALEN_MIN;
  protected int multiplier = 0;
  protected CardPlaceRecordIf[] cardPlaceRecords;
  protected int newestRecord;

  public EfPlaces()
  {
    this.datalen = DATALEN_MIN;
  }

  public static final EfPlaces getInstance(GenerationType generation, int multiplier) {
    EfPlaces elementaryFile = generation == GenerationType.GEN1 ? new EfPlaces() : new EfPlacesEuGen2();
    elementaryFile.setMultiplier(multiplier);
    return elementaryFile;
  }

  public int parseData(byte[] data, int start)
    throws ParsingException
  {
    // The array must match the expected length exactly, not just be large enough.
    if ((data == null) || (data.length != this.datalen)) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    ByteBuffer bb = ByteBuffer.wrap(data);

    bb.position(start);
    bb.mark();

    int fid = bb.getShort();
    if (fid != EF_ID) {
      throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
    }

    // skip the type byte
    bb.get();

    int len = bb.getShort();

    // len counts everything after the five header bytes, so multiplier 10 needs len 101.
    if (len + 5 != this.datalen) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    int newestRecord = 0xFF & bb.get();
    // The newest-record index must name an existing slot; with multiplier 0 no check is made and
    // no records are read.
    if ((this.multiplier > 0) && (newestRecord >= this.multiplier)) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    this.newestRecord = newestRecord;

    // records are stored newest first, walking backwards through the ring buffer
    this.cardPlaceRecords = new CardPlaceRecordIf[this.multiplier];
    for (int i = 0; i < this.multiplier; i++) {
      int pos = newestRecord - i;
      // With multiplier 4 and newest index 1, records go to slots 1, 0, 3 and 2 in reading order.
      if (pos < 0) pos += this.multiplier;
      this.cardPlaceRecords[pos] = getCardPlaceRecord(bb);
    }

    return bb.position();
  }

  protected CardPlaceRecordIf getCardPlaceRecord(ByteBuffer bb) throws ParsingException
  {
    return CardPlaceRecords.create(bb);
  }

  protected void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
    // Each record adds 10 bytes to a six-byte head: multiplier 10 gives 106.
    this.datalen = (6 + 10 * this.multiplier);
  }

  public CardPlaceRecordIf[] getCardPlaceRecords()
  {
    return this.cardPlaceRecords;
  }

  public CardPlaceRecordIf[] getCardPlaceRecords(long timeValue)
  {
    Calendar calStartTime = new GregorianCalendar();
    calStartTime.setTimeZone(TimeZone.getTimeZone("UTC"));

    calStartTime.setTimeInMillis(timeValue * 1000L);
    // Calendar fields 1, 2 and 5 are year, month and day of month, so this moves to UTC midnight
    // of the same day.
    calStartTime.set(calStartTime.get(1), calStartTime.get(2), calStartTime.get(5), 0, 0, 0);

    Calendar calEndTime = (Calendar)calStartTime.clone();

    calEndTime.set(calEndTime.get(1), calEndTime.get(2), calEndTime.get(5), 23, 59, 59);

    // Both bounds are in seconds: timeValue 90000 gives start 86400 and end 172799.
    long startTime = calStartTime.getTime().getTime() / 1000L;
    long endTime = calEndTime.getTime().getTime() / 1000L;

    ArrayList<CardPlaceRecordIf> placeRecords = new ArrayList<>();

    for (int i = 0; i < this.cardPlaceRecords.length; i++) {
      // Keeps records with start <= entry time < end, so an entry at exactly 23:59:59 is left out.
      if ((this.cardPlaceRecords[i].getEntryTime() < startTime) || 
        (this.cardPlaceRecords[i].getEntryTime() >= endTime)) continue;
      placeRecords.add(this.cardPlaceRecords[i]);
    }

    CardPlaceRecordIf[] retVal = new CardPlaceRecordIf[placeRecords.size()];
    for (int i = 0; i < placeRecords.size(); i++) {
      retVal[i] = placeRecords.get(i);
    }

    return retVal;
  }

  public Collection<Calendar> getActivityDatesByMonthGroup(Calendar month)
  {
    Collection<Calendar> retVal = new TreeSet<>();

    long calStartValue = 0L;
    long calEndValue = 9223372036854775807L;

    Calendar cal = new GregorianCalendar();
    cal.setTimeZone(TimeZone.getTimeZone("UTC"));
    cal.setTimeInMillis(month.getTimeInMillis());
    // Field 14 is milliseconds; this sets the first instant of the month.
    cal.set(cal.get(1), cal.get(2), 1, 0, 0, 0);
    cal.set(14, 0);
    calStartValue = cal.getTime().getTime();
    // Day set to the month's last day, still at midnight, so adding 86399999 ms reaches its final
    // millisecond.
    cal.set(5, cal.getActualMaximum(5));
    // up to the last millisecond of the last day
    calEndValue = cal.getTime().getTime() + 86399999L;

    for (int i = 0; i < this.cardPlaceRecords.length; i++)
    {
      long timeReal = this.cardPlaceRecords[i].getEntryTime() * 1000L;

      if ((timeReal < calStartValue) || (timeReal > calEndValue)) {
        continue;
      }
      cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(normalizeDate(timeReal, 86400000L));

      // The TreeSet orders by time, so several records on one day yield one entry.
      retVal.add(cal);
    }

    return retVal;
  }

  public Collection<Calendar> getActivitiyMonthGroups()
  {
    Hashtable<String, Calendar> monthGroups = new Hashtable<>();

    for (int i = 0; i < this.cardPlaceRecords.length; i++) {
      long timeReal = this.cardPlaceRecords[i].getEntryTime() * 1000L;

      // Records with entry time 0 are skipped.
      if (timeReal == 0L) {
        continue;
      }
      Calendar cal = new GregorianCalendar();
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(normalizeDate(timeReal, 86400000L));

      cal.set(5, cal.getActualMaximum(5));
      // The key uses Calendar's zero-based month, and every record in the same month maps to the
      // same last-day-of-month value, so each month appears once.
      monthGroups.put(Integer.toString(cal.get(1)) + "/" + cal.get(2), cal);
    }

    Collection<Calendar> retVal = new TreeSet<>();
    retVal.addAll(monthGroups.values());

    return retVal;
  }

  /**
   * Rounds down to a multiple of offset, e.g. 90061000 with 86400000 gives 86400000; a negative
   * input moves toward zero instead, as Java's % keeps the sign.
   */
  private long normalizeDate(long timeValue, long offset)
  {
    long restVal = timeValue % offset;
    return timeValue - restVal;
  }
}
