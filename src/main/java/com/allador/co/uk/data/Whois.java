/*
 * A Product of type TYPE_WHOIS named "WHOIS privacy" that adds a minimum and maximum number of
 * years. It stores them in the bundle under MIN_YEARS and MAX_YEARS on top of Product's keys.
 * Domain.setAddons overwrites these bounds from the domain's extension.
 */
package com.allador.co.uk.data;

import android.os.Bundle;

public class Whois extends Product {
	public static final String MIN_YEARS = "min_years";
	public static final String MAX_YEARS = "max_years";
	
	private final String TAG = "WHOIS";
	
	private int minYears;
	private int maxYears;
	
	public Whois(){
		super(-1L, TYPE_WHOIS, 0, 0, "WHOIS privacy");
		maxYears = 2;
		minYears = 1;
	}
	
	/**
	 * Years start at pMinYears: min 1 and max 10 give a one-year product.
	 */
	public Whois(int pId, int pMinYears, int pMaxYears, double pPrice){
		super(pId, TYPE_WHOIS, pMinYears, pPrice, "WHOIS privacy");
		maxYears = pMaxYears;
		minYears = pMinYears;
	}
	
	/**
	 * With a null bundle, Product falls back to its defaults while minYears and maxYears stay at
	 * 0.
	 */
	public Whois(Bundle b){
		super(b);
		if(b != null){
			maxYears = b.getInt(MAX_YEARS);
			minYears = b.getInt(MIN_YEARS);
		}
	}
	
	public int getMinYears(){
		return minYears;
	}
	
	public int getMaxYears(){
		return maxYears;
	}
	
	public Whois setMaxYears(int pNewValue){
		maxYears=pNewValue;
		return this;
	}
	
	public Whois setMinYears(int pNewValue){
		minYears = pNewValue;
		return this;
	}
	
	@Override
	public Bundle toBundle(){
		Bundle whoisBundle = super.toBundle();
		
		whoisBundle.putInt(MAX_YEARS, maxYears);
		whoisBundle.putInt(MIN_YEARS, minYears);
		
		return whoisBundle;
	}
	
	@Override
	public String toString() {
		String temp = super.toString();
		return temp + "maxYears:" + maxYears + "\n minYears:" + minYears;
	}
}
