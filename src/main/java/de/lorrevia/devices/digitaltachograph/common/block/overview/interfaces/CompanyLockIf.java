/*
 * Declares no members, so implementing it adds no methods.
 */
package de.lorrevia.devices.digitaltachograph.common.block.overview.interfaces;

public interface CompanyLockIf {
}
