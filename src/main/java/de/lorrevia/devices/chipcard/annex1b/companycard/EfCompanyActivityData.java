/*
 * Declares an empty public class with no fields or methods.
 */
package de.lorrevia.devices.chipcard.annex1b.companycard;

public class EfCompanyActivityData {
}
