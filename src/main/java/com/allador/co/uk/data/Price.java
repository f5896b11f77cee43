/*
 * Pairs a number of years with a price and converts it to and from JSON under J_YEARS and J_PRICE;
 * Extension stores its prices in bundles this way.
 */
package com.allador.co.uk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Price {
	public static final String J_YEARS = "j_years";
	public static final String J_PRICE = "j_price";
	
	private final String TAG = Price.class.getSimpleName();
	
	private int years;
	private double price;
	
	public Price(int pYears, double pPrice){
		years = pYears;
		price = pPrice;
	}
	
	/**
	 * If either key is missing or not numeric, both fields are reset to years 0 and price -1, even
	 * when years was already read.
	 */
	public Price(JSONObject json){
		try{
			years = json.getInt(J_YEARS);
			price = json.getDouble(J_PRICE);
		}catch(JSONException e){
			e.printStackTrace();
			years = 0;
			price = -1;
		}
	}
	
	public double getPrice() {
		return price;
	}
	
	public int getYears() {
		return years;
	}
	
	public void setPrice(double pPrice) {
		this.price = pPrice;
	}
	
	public void setYears(int pYears) {
		this.years = pYears;
	}
	
	@Override
	public String toString() {
		return "years: " + years +
				" price: " + price;
	}

	/**
	 * put with a NaN or infinite double throws JSONException. The exception is caught here, so the
	 * returned object may lack fields.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try{
			json.put(J_PRICE, price);
			json.put(J_YEARS, years);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return json;
	}
}
