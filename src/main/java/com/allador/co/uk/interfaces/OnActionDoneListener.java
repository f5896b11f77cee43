package com.allador.co.uk.interfaces;

public interface OnActionDoneListener {

	/**
	 * Integer code passed as the extra of onAction. Other codes sent the same way must not reuse
	 * 0.
	 */
	public static final int BITMAP_LOADED = 0x00000000;

	/**
	 * This method is called once an background operation has finished. The
	 * description of the operation is contained in the {@code extra} parameter.
	 * 
	 * @param extra
	 *            an object describing the operation which has finished. Commonly
	 *            used to be {@link Integer} or {@link String}.
	 */
	public void onAction(Object extra);
}
