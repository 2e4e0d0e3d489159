/*
 * Collects the outcome of a mass-memory signature check: one state per certificate and per data
 * block, each -1, 0 or 1 as the constants below define, plus a text message per activity date. The
 * setters write inside synchronized(this) while the getters read without locking. Each state stays
 * NOT_CHECKED until its setter is called.
 */
package de.lorrevia.signaturechecking;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.SortedSet;
import java.util.TreeSet;

public class MassmemoryCheckingResult {

	public static final int CHECKING_STATE_NOT_CHECKED = -1;
	public static final int CHECKING_STATE_CHECKED_NOK = 0;
	public static final int CHECKING_STATE_CHECKED_OK = 1;
	
	/**
	 * -1 equals CHECKING_STATE_NOT_CHECKED, so a block that was never examined reads as not
	 * checked.
	 */
	private int overviewBlockOK = -1;
	private int activityBlocksOK = -1;
	private int technicalBlockOK = -1;
	private int detailedSpeedBlockOK = -1;
	private int eventsAndFaultsBlockOK = -1;
	
	/**
	 * Keyed by activity date; a second message for the same date replaces the first.
	 */
	private Hashtable<Long, String> activityChecks = new Hashtable<Long, String>();
	
	private int memberstateCertificate = -1;
	private int vuCertificate = -1;
	
	public void setOverviewBlockCheckingResult(int checkingState) {
		synchronized (this) {
			overviewBlockOK = checkingState;
		}
	}
	
	
	public void setActivityBlockCheckingResult(int checkingState) {
		synchronized (this) {
			activityBlocksOK = checkingState;
		}
	}
	
	public void setTechnicalBlockCheckingResult(int checkingState) {
		synchronized (this) {
			technicalBlockOK = checkingState;
		}
	}
	
	
	public void setMemberstateCheckingResult(int checkingState) {
		synchronized (this) {
			memberstateCertificate = checkingState;
		}
	}
	
	public void setVuCertificateCheckingResult(int checkingState) {
		synchronized (this) {
			vuCertificate = checkingState;
		}
	}
	
	
	public void setDetailedSpeedBlockCheckingResult(int checkingState) {
		synchronized (this) {
			detailedSpeedBlockOK = checkingState;
		}
	}
	
	
	public void setEventsAndFaultsBlockCheckingResult(int checkingState) {
		synchronized (this) {
			eventsAndFaultsBlockOK = checkingState;
		}
	}
	
	public void setActivityCheckedMessage(long activityDate, String checkingMessage) {
		synchronized (this) {
			activityChecks.put(activityDate, checkingMessage);
		}
	}
	
	
	public int getOverviewBlockCheckingResult() {
		return overviewBlockOK;
	}
	
	public int getMemberstateCertificateCheckingResult() {
		return memberstateCertificate;
	}

	public int getVuCertificateCheckingResult() {
		return vuCertificate;
	}
	
	
	public int getActivityBlockCheckingResult() {
		return activityBlocksOK;
	}
	
	
	public int getTechnicalBlockCheckingResult() {
		return technicalBlockOK;
	}
	
	
	public int getDetailedSpeedBlockCheckingResult() {
		return detailedSpeedBlockOK;
	}
	
	
	public int getEventsAndFaultsBlockCheckingResult() {
		return eventsAndFaultsBlockOK;
	}
	
	public String getActivityCheckedMessage(long activityDate) {
		// An unknown date yields an empty string instead of null.
		String retVal = activityChecks.get(activityDate);
		
		if (retVal == null) {
			retVal = "";
		}
		
		return retVal;
	}
	
	
	public SortedSet<Long> getActivityDates() {
		// A fresh TreeSet on each call returns the dates in ascending order, and changing it does
		// not touch the stored messages.
		SortedSet<Long> sortedList = new TreeSet<Long>();
		Enumeration<Long> enumeration = activityChecks.keys();
		
		while (enumeration.hasMoreElements()) {
			sortedList.add(enumeration.nextElement());
		}
		
		return sortedList;
	}
}
