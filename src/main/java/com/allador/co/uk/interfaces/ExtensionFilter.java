/*
 * A single-method boolean test applied to an Extension object.
 */
package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.Extension;

public interface ExtensionFilter {
	public boolean filter(Extension e);
}
