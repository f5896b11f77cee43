/*
 * Models a domain as a Product of type TYPE_DOMAIN that also carries an Extension, a status string
 * and a list of add-on products. Add-ons are linked both ways: the domain keeps them in its list,
 * and each add-on records the domain's id as its parent. toBundle and the Bundle constructor
 * round-trip the extension as a nested bundle, the status and the basket flag. They do not carry
 * the add-ons, so a rebuilt domain starts with an empty list.
 */
package com.allador.co.uk.data;

import android.os.Bundle;

import java.util.ArrayList;

public class Domain extends Product {
	public static final String ID = "domain_id";
	public static final String NAME = "domain_name";
	public static final String PRICE = "domain_price";
	public static final String YEARS = "domain_yers";
	public static final String STATUS = "domain_status";
	public static final String EXTENSION = "domain_extension";
	public static final String IN_BAKSKET = "domain_in_basket";
	
	private final String TAG = Domain.class.getSimpleName();
	
	private String status;
	private Extension dm_extension;
	private ArrayList<Product> addons;
	
	/**
	 * Base fields come from Product(), and the extension starts with Extension defaults and no
	 * prices.
	 */
	public Domain(){
		dm_extension = new Extension();
		addons = new ArrayList<Product>();
	}
	
	public Domain(int pId, int pYears, double pPrice, String pName, String pStatus, 
			Extension pExtension){
		super(pId, TYPE_DOMAIN, pYears, pPrice, pName);
		dm_extension = pExtension;
		status = pStatus;
		addons = new ArrayList<Product>();
	}
	
	public Domain(Bundle b){
		super(b);
		status = b.getString(STATUS);
		dm_extension = new Extension(b.getBundle(EXTENSION));
		addons = new ArrayList<Product>();
		setInBasketValue(b.getBoolean(IN_BAKSKET));
	}
	
	/**
	 * contains relies on equals, which neither Product nor Whois overrides, so it only rejects the
	 * very same object. The add-on's parent id is taken from this domain's id at call time, so set
	 * the id before attaching.
	 */
	public Domain attachAddon(Product pAddon){
		if(!addons.contains(pAddon)){
			addons.add(pAddon);
			pAddon.setAsAddonForID(getId());
		}
		return this;
	}
	
	/**
	 * Matches by id rather than by reference and removes only the first hit. It sets that add-on's
	 * parent id to -1, so isAddon turns false. Returns null for null input or when nothing
	 * matches.
	 */
	public Product dettachAddon(Product pAddon){
		if(pAddon != null){
			for(int i = 0; i < addons.size(); i++){
				if(pAddon.getId() == addons.get(i).getId()){
					return addons.remove(i).setAsAddonForID(-1L);
				}
			}
		}
		return null;
	}
	
	public ArrayList<Product> getAddons(){
		return addons;
	}
	
	public Extension getExtension(){
		return dm_extension;
	}
	
	public Domain setExtension(Extension pExtension){
		dm_extension = pExtension;
		return this;
	}
	
	public String getDomainStatus(){
		return status;
	}
	
	public Domain setDomainStatus(String pStatus){
		status = pStatus;
		return this;
	}
	
	public boolean isAvailable(){
		// The comparison ignores case, so a status of "Available" gives true here and false from
		// isTaken and isUnknown.
		return status.toLowerCase().equals("available") ? true : false;
	}
	
	public boolean isTaken(){
		return status.toLowerCase().equals("taken") ? true : false;
	}
	
	public boolean isUnknown(){
		return status.toLowerCase().equals("unknown") ? true : false;
	}
	
	@Override
	public Bundle toBundle() {
		Bundle b = super.toBundle();
		b.putBundle(EXTENSION, dm_extension.toBundle());
		b.putString(STATUS, getDomainStatus());
		b.putBoolean(IN_BAKSKET, isInBasket());
		return b;
	}

	/**
	 * Appends to the current list rather than replacing it. Each Whois takes its year range from
	 * the extension's prices: prices for 1, 2 and 5 years give min 1 and max 5.
	 */
	public Domain setAddons(ArrayList<Product> pAddons) {
		if(pAddons != null){
			Whois w;
			for(int i = 0; i < pAddons.size(); i++){
				if(pAddons.get(i) instanceof Whois){
					w = (Whois) pAddons.get(i);
					w.setMaxYears(getExtension().getMaxYears());
					w.setMinYears(getExtension().getMinYears());
					
					addons.add(w);
				}else
					addons.add(pAddons.get(i));
			}
		}
		return this;
	}

	public Whois getAddonWHOIS() {
		for (int i = 0; i < addons.size(); i++)
			if (addons.get(i) instanceof Whois)
				return (Whois) addons.get(i);
		return null;
	}

	/**
	 * Copies price and years onto the first Whois add-on only, and returns false if there is none.
	 */
	public boolean updateAddon(Whois addonWHOIS) {
		for (int i = 0; i < addons.size(); i++) {
			if (addons.get(i) instanceof Whois) {
				addons.get(i).setPrice(addonWHOIS.getPrice()).setYears(addonWHOIS.getYears());
				return true;
			}
		}
		return false;
	}

	public void detachAllAddons() {
		addons.clear();
		
	}
	
	@Override
	public String toString() {
		String temp = super.toString();
		temp += " status: " + status + " extension: " + dm_extension.toString();
		
		return temp;
	}
}
