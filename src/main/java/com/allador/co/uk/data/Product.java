/*
 * Holds the fields shared by everything that can go in a basket: id, type (TYPE_DOMAIN or
 * TYPE_WHOIS), price, years, name, added date, basket flag and the id of the product it is an
 * add-on for. A parent id of -1 marks a standalone product, and isAddon reads that value. Setters
 * return this so calls can be chained. toBundle writes every field under the PRODUCT_* keys that
 * the Bundle constructor reads back, and subclasses extend both methods.
 */
package com.allador.co.uk.data;

import android.os.Bundle;

import com.allador.co.uk.util.Util;

public class Product {
	public static final int TYPE_DOMAIN = 1;
	public static final int TYPE_WHOIS = 2;
	
	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_NAME = "product_name";
	public static final String PRODUCT_PRICE = "product_price";
	public static final String PRODUCT_DATE_ADD = "product_date_added";
	public static final String PRODUCT_TYPE = "product_type";
	public static final String PRODUCT_IS_IN_BASKET = "product_is_in_basket";
	public static final String PRODUCT_IS_ADDON_FOR_ID = "product_is_addon_for_id";
	public static final String PRODUCT_YEARS = "product_years";
	
	private final String TAG = Product.class.getSimpleName();
	
	private long id;
	private int type;
	private double price;
	private String date_added;
	private String name;
	private int years;
	/**
	 * Id of the parent product, or -1 when this product is not an add-on.
	 */
	private long is_addon_for_id;
	
	private boolean inBasket;
	
	/**
	 * Each constructor takes the added date from Util.now() at creation, except when it reads the
	 * date from a non-null bundle.
	 */
	public Product(){
		id = -1L;
		type = TYPE_DOMAIN;
		price = 0;
		years = 0;
		name = "no-name";
		date_added = Util.now();
		inBasket = false;
		is_addon_for_id = -1L;
	}
	
	public Product(long pId, int pType, int pYears, double pPrice, String pName){
		id = pId;
		type = pType;
		years = pYears;
		price = pPrice;
		name = pName;
		date_added = Util.now();
		inBasket = false;
		is_addon_for_id = -1L;
	}
	
	/**
	 * Same as the five-argument constructor, but the product starts as an add-on of pIsAddonForID.
	 */
	public Product(long pId, int pType, int pYears,  double pPrice, String pName, long pIsAddonForID){
		id = pId;
		type = pType;
		years = pYears;
		price = pPrice;
		name = pName;
		date_added = Util.now();
		inBasket = false;
		is_addon_for_id = pIsAddonForID;
	}
	
	public Product(Bundle b){
		// With a null bundle the fields take the same defaults as Product().
		if(b == null){
			id = -1L;
			type = TYPE_DOMAIN;
			name = "no-name";
			date_added = Util.now();
			is_addon_for_id = -1L;
		}else{
			// A key missing from the bundle reads as Bundle's default: 0 for numbers, null for
			// strings, false for the flag. is_addon_for_id then becomes 0, which isAddon counts as
			// an add-on.
			id = b.getLong(PRODUCT_ID);
			type = b.getInt(PRODUCT_TYPE);
			price = b.getDouble(PRODUCT_PRICE);
			years = b.getInt(PRODUCT_YEARS);
			name = b.getString(PRODUCT_NAME);
			date_added = b.getString(PRODUCT_DATE_ADD);
			inBasket = b.getBoolean(PRODUCT_IS_IN_BASKET);
			is_addon_for_id = b.getLong(PRODUCT_IS_ADDON_FOR_ID);
		}
	}
	
	public long getId(){
		return id;
	}
	
	public Product setId(long pNewId){
		id = pNewId;
		return this;
	}
	
	public Product setType(int pNewType){
		type = pNewType;
		return this;
	}
	
	public int getType(){
		return type;
	}
	/**
	 * Only the exact value -1 means standalone; any other id, including 0, counts as an add-on.
	 */
	public boolean isAddon(){
		return is_addon_for_id == -1L ? false : true;
	}
	public Product setAsAddonForID(long pID){
		is_addon_for_id = pID;
		return this;
	}
	
	public long getAddonParentID(){
		return is_addon_for_id;
	}
	
	public Product setName(String pNewName){
		name = pNewName;
		return this;
	}
	
	public String getName(){
		return name;
	}
	
	public Product setDateAdded(String pNewValue){
		date_added = pNewValue;
		return this;
	}
	
	public String getDateAdded(){
		return date_added;
	}
	
	public Product setPrice(double pNewPrice){
		price = pNewPrice;
		return this;
	}
	
	public double getPrice(){
		return price;
	}
	
	public int getYears(){
		return years;
	}
	
	public Product setYears(int pNewValue){
		years = pNewValue;
		return this;
	}

	public Product setInBasketValue(boolean pNewValue){
		inBasket = pNewValue;
		return this;
	}
	
	public boolean isInBasket(){
		return inBasket;
	}
	@Override
	public String toString() {
		return "name: " + name + 
				" id: " + id + 
				" price: " + price +
				" years:" + years +
				" date_added: " + date_added + 
				" inBasket:" + inBasket;
	}

	/**
	 * Writes every field, including the original added date, so Product(Bundle) rebuilds the same
	 * values field by field.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		
		b.putLong(PRODUCT_ID, id);
		b.putInt(PRODUCT_TYPE, type);
		b.putString(PRODUCT_DATE_ADD, date_added);
		b.putDouble(PRODUCT_PRICE, price);
		b.putString(PRODUCT_NAME, name);
		b.putBoolean(PRODUCT_IS_IN_BASKET, inBasket);
		b.putLong(PRODUCT_IS_ADDON_FOR_ID, is_addon_for_id);
		b.putInt(PRODUCT_YEARS, years);
		
		return b;
		
	}
}
