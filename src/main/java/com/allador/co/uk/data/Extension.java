package com.allador.co.uk.data;

import android.os.Bundle;

import com.allador.co.uk.api.APIClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension Class! Extension Object used for handling all parts of an extension.
 * includes: name, price, promo id, year, and an array of Price objects.
 */
public class Extension {
	public static final String EXT_NAME = "ext_name";
	public static final String EXT_PRICE = "ext_price";
	public static final String EXT_PROMO_ID = "ext_promo_id";
	public static final String EXT_PRICES = "ext_prices";
	public static final String EXT_PRESELECTED_YEAR = "ext_preselected_year";
	public static final String EXT_IS_TRANSFERABLE = "ext_is_transferable";
	public static final String EXT_ORDER_POSITION = "ext_order_position";
	public static final String EXT_PRE_CHECKED = "ext_pre_checked";
	
	private final String TAG = Extension.class.getSimpleName();
	
	private String name;
	private int promo_id;
	private double price;
	private int preselected_year;
	private int order_position;
	private boolean isTransferable;
	private boolean pre_checked;
	
	private ArrayList<Price> prices;
	
	/**
	 * Default no-args constructor.
	 * 
	 * Initialises the ArrayList<Price>
	 */
	public Extension(){
		// Placeholder name "-" and promo id -1. Prechecked defaults to true and the preselected
		// year to 1.
		name = "-";
		promo_id = -1;
		price = 0;
		preselected_year = 1;
		isTransferable = false;
		order_position = 0;
		pre_checked = true;
		prices = new ArrayList<Price>();
	}
	
	/**
	 * Bundle constructor, creates an extension object based from a received bundle.
	 * 
	 * @param pBundle Extension bundle object.
	 */
	public Extension(Bundle pBundle){
		name = pBundle.getString(EXT_NAME);
		promo_id = pBundle.getInt(EXT_PROMO_ID);
		price = pBundle.getDouble(EXT_PRICE);
		preselected_year = pBundle.getInt(EXT_PRESELECTED_YEAR);
		order_position = pBundle.getInt(EXT_ORDER_POSITION);
		isTransferable = pBundle.getBoolean(EXT_IS_TRANSFERABLE);
		pre_checked = pBundle.getBoolean(EXT_PRE_CHECKED);
		prices = new ArrayList<Price>();
		
		// Each entry is a Price stored as JSON text by toBundle. The bundle must contain this key,
		// or the list is null and the loop fails. Entries that fail to parse are logged and
		// skipped, so the list can come back shorter.
		ArrayList<String> strPrices = pBundle.getStringArrayList(EXT_PRICES);
		for(int i = 0; i < strPrices.size(); i++){
			try{
				prices.add(new Price(new JSONObject(strPrices.get(i))));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Extension constructor. Creates and returns an extension.
	 * 
	 * @param pName String with extensions domain. (name = pName)
	 * @param pPromo_id int with the POSITION of the promotional extension.
	 * 					(promo_id = pPromo_id)
	 * @param pMinYears int with the minimum possible years of this domain. (not stored)
	 * @param pMaxYears int with the maximum possible years of this domain. (not stored)
	 * @param pPrice double of how much this extension costs per year. (price = pPrice)
	 * @param pPreselected_year int of what year is this extension preselected to be purchased under. 
	 * 							(preselected_year = pPreselected_year)
	 * @param pOrder_position int showing in which position this extension should be shown. (order_position = pOrder_position)
	 * @param pIsTransferable boolean showing whether this extension is transferable. (isTransferable = pIsTransferable)
	 * @param pIsPreChecked boolean showing whether extension is pre_checked. (pre_checked = pIsPreChecked)
	 */
	public Extension(String pName, int pPromo_id, int pMinYears, int pMaxYears, double pPrice,
			int pPreselected_year, int pOrder_position, boolean pIsTransferable, boolean pIsPreChecked){
		// The year range is not stored; getMinYears and getMaxYears derive it from prices. Prices
		// start empty here, so those calls return 100 and 0 until prices are added.
		name = pName;
		promo_id = pPromo_id;
		price = pPrice;
		preselected_year = pPreselected_year;
		order_position = pOrder_position;
		isTransferable = pIsTransferable;
		pre_checked = pIsPreChecked;
		prices = new ArrayList<Price>();
	}
	
	/**
	 * Get name of extension.
	 * @return String with extension name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set's the Extension's name.
	 * @param pNewValue String with the extension's name.
	 * @return Extension (this) for command chaining.
	 */
	public Extension setName(String pNewValue){
		name = pNewValue;
		return this;
	}
	
	/**
	 * @return primitive integer with the promo id.
	 */
	public int getPromoID(){
		return promo_id;
	}
	
	/**
	 * @return if the extension is default prechecked.
	 */
	public boolean isPreChecked(){
		return pre_checked;
	}
	/**
	 * Set's the isPreChecked value of a particular extension.
	 * @param pValue boolean
	 * @return Extension (this) for command chaining.
	 */
	public Extension setPreChecked(boolean pValue){
		pre_checked = pValue;
		return this;
	}
	
	/**
	 * Set promotional id.
	 * @param pNewValue primitive int of the promotional value.
	 * @return Extension (this) for command chaining.
	 */
	public Extension setPromoID(int pNewValue){
		promo_id = pNewValue;
		return this;
	}
	
	/**
	 * Get the price of this extension, that equals to the desired amount 
	 * of years required.
	 * 
	 * @param pYears int of year for which we want the price.
	 * @return price double with price. -1 if years not found.
	 */
	public double getPrice(int pYears) {
		// Looks up the term price in the prices list and ignores the per-year price field. Returns
		// the first entry whose years match, or -1.0 when no entry has that term.
		for(int i = 0; i < prices.size(); i++){
			if(prices.get(i).getYears() == pYears)
				return prices.get(i).getPrice();
		}
		
		return -1.0;
	}
	
	/**
	 * Set's the extension's price per year.
	 * @param pNewValue primitive double.
	 * @return Extension (this) for command chaining.
	 */
	public Extension setPrice(double pNewValue){
		price = pNewValue;
		return this;
	}
	
	/**
	 * @return primitive integer with the preselected year.
	 */
	public int getPreselectedYear(){
		return preselected_year;
	}
	
	/**
	 * Set's the preselected year.
	 * @param pNewValue integer.
	 * @return Extension (this) for command chaining.
	 */
	public Extension setPreselectedYear(int pNewValue){
		preselected_year = pNewValue;
		return this;
	}

	/**
	 * Set's this extension's transferable value.
	 * 
	 * @param pNewValue boolean
	 * @return Extension (this) for command chaining.
	 */
	public Extension setTransferableStatus(boolean pNewValue){
		isTransferable = pNewValue;
		return this;
	}
	
	/** 
	 * Checks whether this extension is transferable or not.
	 * @return boolean.
	 */
	public boolean isTransferable(){
		return isTransferable;
	}

	/**
	 * Sets extension's order position.
	 * @param pNewValue primitive integer of extension's order position.
	 * @return Extension (this) for command chaining.
	 */
	public Extension setOrderPosition(int pNewValue){
		order_position = pNewValue;
		return this;
	}
	
	public int getOrderPosition(){
		return order_position;
	}
	
	/**
	 * Set's the ArrayList<Price>s
	 * @param pNewPrices ArrayList<Price>
	 * @return Extension (this) for command chaining.
	 */
	public Extension setPrices(ArrayList<Price> pNewPrices){
		// Keeps the given list itself, so later changes by the caller show up here.
		prices = pNewPrices;
		return this;
	}
	
	/**
	 * @return ArrayList<Price> object.
	 */
	public ArrayList<Price> getPrices(){
		return prices;
	}
	
	/**
	 * Add's a Price object to the Extensions list
	 * @param pPrice Price object.
	 * @return Extension (this) for command chaining.
	 */
	public Extension addPrice(Price pPrice){
		prices.add(pPrice);
		return this;

	}

	@Override
	public String toString() {
		String returnString = "name: " + name + 
				"orderpromo: " + order_position + " promo_id: " + promo_id + 
				"preselected_year: " + preselected_year + 
				"pre_checked: " + pre_checked + 
				"price: " + price + "\n =================================================== ";
		for(int i = 0; i < prices.size(); i++)
			returnString += "\nyear: " + prices.get(i).getYears() + " price: " + prices.get(i).getPrice();
		
		return returnString;
	}

	/**
	 * Creates and returns a bundle with all Extension parameters.
	 * @return Bundle with all Extension objects parameters.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString(EXT_NAME, name);
		b.putInt(EXT_PROMO_ID, promo_id);
		
		// Prices go into the bundle as a list of JSON strings; the Bundle constructor parses them
		// back.
		ArrayList<String> strPrices = new ArrayList<String>();
		for(int i = 0; i < prices.size(); i++)
			strPrices.add(prices.get(i).toJson().toString());
		b.putStringArrayList(EXT_PRICES, strPrices);

		b.putDouble(EXT_PRICE, price);
		b.putInt(EXT_PRESELECTED_YEAR, preselected_year);
		b.putInt(EXT_ORDER_POSITION, order_position);
		b.putBoolean(EXT_IS_TRANSFERABLE, isTransferable);
		b.putBoolean(EXT_PRE_CHECKED, pre_checked);
		return b;
	}

	/** Checks whether the extension is available with Whois or not.
	 * 
	 * @return true if available false if otherwise.
	 */
	public boolean isAvailableWithWhois() {
		// Exact, case-sensitive match of the name against APIClient.whoisExtensions.
		for(int i = 0; i < APIClient.whoisExtensions.length; i++)
			if(name.equals(APIClient.whoisExtensions[i]))
				return true;
		return false;
	}

	/**
	 * Calculate's maximum years of a extension based from it's
	 * Price's arraylist and returns maximum possible.
	 * @return maximum possible years.
	 */
	public int getMaxYears() {
		// Starts at 0, so an empty price list gives 0. Prices for 1, 2 and 5 years give 5.
		int max = 0;
		for(int i = 0; i < prices.size(); i++)
			if(prices.get(i).getYears() > max)
				max = prices.get(i).getYears();
		
		return max;
	}

	/**
	 * Calculate's the minimum years, in the same way as #getMaxYears();
	 * @return minimum possible year.
	 */
	public int getMinYears() {
		// Starts at 100, so an empty price list gives 100, which is above getMaxYears. Terms of
		// 100 years or more never lower it. Prices for 1, 2 and 5 years give 1.
		int min = 100;
		for(int i = 0; i < prices.size(); i++)
			if(prices.get(i).getYears() < min)
				min = prices.get(i).getYears();
		
		return min;
	}
}
