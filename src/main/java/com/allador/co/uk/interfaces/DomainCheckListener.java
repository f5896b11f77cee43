package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.Domain;

/**
 * Used by Basket.checkDomains(). onDomainChecked runs once per Domain in the basket, then
 * onDomainCheckDone runs once. The totals count only domains found available, plus their Whois
 * addons.
 */
public interface DomainCheckListener {
	/**
	 * Called once all the domains in the basket have been checked.
	 * 
	 * @param productsCount
	 *            the number of available products (including domain
	 *            addons).
	 * @param productsTotal
	 *            the total price of the available products (including domain
	 *            addons).
	 */
	public void onDomainCheckDone(int productsCount, double productsTotal);

	/**
	 * Is called once the status (available / taken) for the specified domain
	 * is known.
	 * 
	 * @param domain
	 *            the {@link Domain} object which has been checked. <b>NOTE:</b>
	 *            to work properly implementors need to check if {@code domain}
	 *            is equal to {@code null}, {@code domain.isAvailable()} before
	 *            using.
	 */
	public void onDomainChecked(Domain domain);
}
