/*
 * Event value telling subscribers whether an expansible fragment is expanded.
 */
package com.belbevan.ui.medication;

public class ExpansibleFragmentStatus {
	public boolean isExpanded;

	public ExpansibleFragmentStatus(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
