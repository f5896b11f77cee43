package com.allador.co.uk.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allador.co.uk.api.APIClient;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.interfaces.BasketChangeListener;
import com.allador.co.uk.interfaces.DomainCheckListener;

import java.util.ArrayList;

/**
 * The shopping cart under which all the domains are kept.
 * 
 */
public class Basket {

	private final String TAG = "Basket";

	private final int MSG_BASKET_UPDATED = 1;
	private final int MSG_BASKET_SYNCRONIZED = 2;
	private final int MSG_BASKET_PRODUCT_UPDATED = 3;
	private final int MSG_BASKET_PRODUCT_ADDED = 3;
	private final int MSG_ADDON_ATTACHED = 4;
	private final int MSG_ADDON_DETACHED = 5;
	private final int MSG_PRODUCT_ADDED = 6;
	private final int MSG_PRODUCT_REMOVED = 7;
	private final int MSG_DOMAIN_CHECKED = 8;
	private final int MSG_DOMAIN_CHECK_DONE = 9;

	/**
	 * Keys for the Bundles sent through handler. The sender and handleMessage must use the same
	 * key for each field.
	 */
	private final String KEY_UPDATED_PRODUCT = "key_updated_product";
	private final String KEY_STATUS = "key_update_status";
	private final String KEY_ADDON_PRODUCT_PARENT = "key_addon_product_parent";
	private final String KEY_ADDON_ACTIONS_STATUS = "key_addon_action_status";
	private final String KEY_ADDON_PRODUCT = "key_addon_product";
	private final String KEY_ADDED_PRODUCT = "key_added_product";
	private final String KEY_REMOVED_PRODUCT = "key_removed_product";
	private final String KEY_PRODUCTS_COUNT = "key_products_count";
	private final String KEY_TOTAL = "key_products_total";

	private Context context;

	private DatabaseManager dbMan;
	private APIClient api;
	private ArrayList<Product> products;
	private BasketChangeListener lBasketChange;
	private DomainCheckListener lDomainCheck;
	private Handler handler;
	/**
	 * Cached product count. addToBasket and remove adjust it; syncWithDb and
	 * getTotalProducts(true) reset it from the database.
	 */
	private int total;

	/**
	 * Default constructor.
	 * 
	 * @param appContext
	 *            the {@link Context} which uses this basket.
	 */
	public Basket(Context appContext) {
		context = appContext;
		dbMan = DatabaseManager.getInstance(context);
		api = APIClient.getInstance();
		products = new ArrayList<Product>();
		// A Handler built without a Looper argument binds to the constructing thread's Looper.
		// Every listener callback therefore runs on that thread, even when the work ran on a
		// worker thread. The Basket must be created on a thread that has a Looper.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_BASKET_UPDATED:
					// Listeners are checked at delivery time, so a listener set after the work
					// started still gets the callback.
					if (lBasketChange != null) {
						lBasketChange
								.onBasketChange(dbMan.getTotalProducts());
					}
					break;
				case MSG_BASKET_SYNCRONIZED:
					if (lBasketChange != null) {
						lBasketChange.onBasketSyncronized(Basket.this);
					}
					break;
				case MSG_BASKET_PRODUCT_UPDATED:
					if (lBasketChange != null) {
						if (msg.getData() != null) {
							Bundle b = msg.getData();
							lBasketChange
									.onBasketProductUpdated(
											b.getBundle(KEY_UPDATED_PRODUCT),
											b.getBoolean(KEY_STATUS));
							// The item callback is followed by a fresh database count, not the
							// cached total.
							lBasketChange.onBasketChange(dbMan
									.getTotalProducts());
						} else {
							lBasketChange.onBasketProductUpdated(null, false);
						}
					}
					break;
				case MSG_ADDON_ATTACHED:
					// Addon events are dropped entirely when no listener is set.
					if (lBasketChange != null && msg.getData() != null) {
						Bundle b = msg.getData();
						lBasketChange
								.onAddonAttached(
										b.getBundle(KEY_ADDON_PRODUCT_PARENT),
										b.getBundle(KEY_ADDON_PRODUCT),
										b.getBoolean(KEY_ADDON_ACTIONS_STATUS));
						lBasketChange
								.onBasketChange(dbMan.getTotalProducts());
					}
					break;
				case MSG_ADDON_DETACHED:
					if (lBasketChange != null && msg.getData() != null) {
						Bundle b = msg.getData();
						lBasketChange
								.onAddonDetached(
										b.getBundle(KEY_ADDON_PRODUCT_PARENT),
										b.getBundle(KEY_ADDON_PRODUCT),
										b.getBoolean(KEY_ADDON_ACTIONS_STATUS));
						lBasketChange
								.onBasketChange(dbMan.getTotalProducts());
					}
					break;
					
				case MSG_PRODUCT_ADDED:
					if (lBasketChange != null) {
						if (msg.getData() != null) {
							Bundle b = msg.getData();
							lBasketChange
									.onBasketProductAdded(
											b.getBundle(KEY_ADDED_PRODUCT),
											b.getBoolean(KEY_STATUS));
							lBasketChange.onBasketChange(dbMan
									.getTotalProducts());
						} else {
							lBasketChange.onBasketProductAdded(null, false);
						}
					}
					
					break;
				case MSG_PRODUCT_REMOVED:
					if (lBasketChange != null) {
						if (msg.getData() != null) {
							Bundle b = msg.getData();
							lBasketChange
									.onBasketProductRemoved(
											b.getBundle(KEY_REMOVED_PRODUCT),
											b.getBoolean(KEY_STATUS));
							lBasketChange.onBasketChange(dbMan
									.getTotalProducts());
						} else {
							lBasketChange.onBasketProductRemoved(null, false);
						}
					}
					break;
				case MSG_DOMAIN_CHECKED:
					if (lDomainCheck != null) {
						// msg.obj carries the Domain itself, with its status already set by
						// checkDomains.
						lDomainCheck.onDomainChecked((Domain) msg.obj);
					}
					break;
				case MSG_DOMAIN_CHECK_DONE:
					if (lDomainCheck != null) {
						// This message carries its Bundle in obj, not in getData() as the product
						// messages do.
						Bundle b = (Bundle) msg.obj;
						lDomainCheck.onDomainCheckDone(
								b.getInt(KEY_PRODUCTS_COUNT),
								b.getDouble(KEY_TOTAL));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Adds specific product into the basket. If the product is not an instance
	 * of the {@link Domain} class or it's an instance, but availability check
	 * failed the product won't be added into the database table.
	 * 
	 * @param p
	 *            the {@link Product} to add
	 */
	public void addToBasket(Product p) {
		// Only an available Domain is stored. Any other Product, an unavailable Domain, a failed
		// insert or an exception still sends MSG_PRODUCT_ADDED, with status false.
		boolean status = false;
		Message msg = new Message();
		Bundle b = new Bundle();
		msg.what = MSG_PRODUCT_ADDED;
		if (p instanceof Domain) {
			try {
				if (((Domain) p).isAvailable()) {
					long newRownId = dbMan.addProductToBasket(p, -1);
					// addProductToBasket returns -1 when no row was inserted.
					status = newRownId != -1;
					
					if (status) {
						// The list, the cached total and the id change only after the insert
						// succeeded, so a failure leaves memory and database in step.
						products.add(p);
						p.setId(newRownId);
						total++;
						
						// The Bundle is built after setId, so the listener sees the new row id.
						b.putBundle(KEY_ADDED_PRODUCT, p.toBundle());
						b.putBoolean(KEY_STATUS, status);
						msg.setData(b);
						handler.sendMessage(msg);
						// Returns early so the failure message below is not sent as well.
						return;
					}
				} else {
					status = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = false;
			}
		}
		
		// p must not be null, because it is converted to a Bundle here even on failure.
		b.putBundle(KEY_ADDED_PRODUCT, p.toBundle());
		b.putBoolean(KEY_STATUS, status);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Returns the number of products which currently exist in the basket.
	 * 
	 * @param force
	 *            {@code true} to get the total from the database instead of
	 *            the cached value
	 * @return the {@code total} variable which equals the number of products
	 *         which exist inside the basket.
	 */
	public int getTotalProducts(boolean force) {
		if (force) {
			// Forcing also refreshes the cached total, so later non-forced calls return this
			// database count.
			total = dbMan.getTotalProducts();
		}
		return total;
	}

	/**
	 * Synchronize the {@code products} array list with the associated database
	 * table.
	 */
	public void syncWithDb() {
		// Replaces the list wholesale. Product objects obtained before this call are no longer the
		// ones the Basket updates.
		products = dbMan.getAllProducts();
		total = products.size();
		handler.sendEmptyMessage(MSG_BASKET_SYNCRONIZED);
	}

	/**
	 * Updates specific product in the basket.
	 * 
	 * @param p
	 *            the {@link Product} which to be updated.
	 */
	public void updateProduct(Product p) {
		final Message msg = new Message();
		final Bundle updateStatusBundle = new Bundle();
		msg.what = MSG_BASKET_PRODUCT_UPDATED;
		// The in-memory copy changes at once on the caller's thread. The database write and the
		// callback follow from a worker thread.
		if (p != null) {
			for (int i = 0; i < products.size(); i++) {
				// Matches by database id, so every list entry with that id gets the new price and
				// years.
				if (products.get(i).getId() == p.getId()) {
					products.get(i).setPrice(p.getPrice());
					products.get(i).setYears(p.getYears());
				}
			}

			Thread dbThread = new Thread(new Runnable() {

				@Override
				public void run() {
					boolean updated = dbMan.updateProduct(p, -1);
					// p is converted after the write, so the listener sees its state at that
					// moment, not at call time.
					updateStatusBundle.putBundle(KEY_UPDATED_PRODUCT,
							p.toBundle());
					updateStatusBundle.putBoolean(KEY_STATUS, updated);
					msg.setData(updateStatusBundle);
					handler.sendMessage(msg);
				}
			});
			dbThread.start();
		} else {
			// A null product is reported as failed without touching the list or the database.
			updateStatusBundle.putBundle(KEY_UPDATED_PRODUCT, null);
			updateStatusBundle.putBoolean(KEY_STATUS, false);
			msg.setData(updateStatusBundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Check if a specified {@link Product} exists in the database.
	 * 
	 * @param p
	 *            the {@link Product} to check for.
	 * @return {@code true} if the specified product is already added to the
	 *         database, {@code false} if not.
	 */
	public boolean isInBasket(Product p) {
		return dbMan.isInBasket(p);
	}

	/**
	 * Removes a specified product from the basket.
	 * 
	 * @param p
	 *            the product to be removed.
	 */
	public void remove(Product p) {
		Message msg = new Message();
		Bundle b = new Bundle();

		// The database removal runs first, on the caller's thread. The list and total change only
		// if it succeeded.
		boolean status = dbMan.removeProduct(p);
		if (status) {
			for (int i = 0; i < products.size(); i++) {
				// Matches by equals(), whereas updateProduct matches by id.
				if (products.get(i).equals(p)) {
					products.remove(i);
					// Keeps total from going below zero when the cached count is already out of
					// step.
					if (total - 1 >= 0) {
						total--;
					}
				}
			}
		}

		msg.what = MSG_PRODUCT_REMOVED;
		// A null p is still reported, with a null product Bundle.
		b.putBundle(KEY_REMOVED_PRODUCT, (p != null) ? p.toBundle() : null);
		b.putBoolean(KEY_STATUS, status);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Returns a single {@link Product} item from the basket.
	 * 
	 * @param index
	 *            the item's index inside basket.
	 * @return the {@link Product} specified by the given index or {@code null}
	 *         if the {@code index} is not in list boundaries.
	 */
	public Product getProduct(int index) {
		Product product = null;
		try {
			product = products.get(index);
		} catch (IndexOutOfBoundsException e) {

		}
		return product;
	}

	/**
	 * Sets a {@link BasketChangeListener} to get called once the basket
	 * changes.
	 * 
	 * @param listener
	 *            the {@link BasketChangeListener} to set
	 * @return the {@link Basket} object so it can be used fluently.
	 */
	public Basket setOnBasketChangeListener(BasketChangeListener listener) {
		lBasketChange = listener;
		return this;
	}

	/**
	 * Fetches all the addons from the database of the specified parent
	 * {@link Product}.
	 * 
	 * @param product
	 *            the parent addon of the addons.
	 * @return the {@link ArrayList} containing all the addons of the given
	 *         parent, an empty list if the parent is {@code null}, or
	 *         {@code null} if the parent is not instance of a {@link Domain}
	 *         object.
	 */
	public ArrayList<Product> getProductAddons(Product product) {
		ArrayList<Product> addons = new ArrayList<Product>();
		if (product != null) {
			if (product instanceof Domain) {
				addons = dbMan.getDomainAddons(product.getId());
			} else {
				addons = null;
			}
		}
		return addons;
	}

	/**
	 * Attaches a {@link Product} to the specified one. The operation runs in
	 * background.
	 * 
	 * @param parent
	 *            the owner {@link Product} of the {@link Product} object to be
	 *            attached.
	 * @param addon
	 *            the {@link Product} object to attached.
	 */
	public synchronized void attachAddon(Product parent, Product addon) {

		// An id of -1 marks a product not yet stored. In that case nothing runs and no callback is
		// sent.
		if (parent.getId() != -1) {
			Thread attachThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Returns the new addon row id or -1. The addon's id is changed only on
					// success.
					long addonID = dbMan.attachAddon(parent, addon);
					if (addonID != -1) {
						addon.setId(addonID);
					}

					Message msg = new Message();
					Bundle b = new Bundle();

					msg.what = MSG_ADDON_ATTACHED;

					// Only the database is written. The matching Domain in products keeps its
					// addon list unchanged.
					b.putBundle(KEY_ADDON_PRODUCT_PARENT, parent.toBundle());
					b.putBundle(KEY_ADDON_PRODUCT, addon.toBundle());
					b.putBoolean(KEY_ADDON_ACTIONS_STATUS, (addonID != -1));
					msg.setData(b);
					handler.sendMessage(msg);
				}
			});
			attachThread.start();
		}
	}

	/**
	 * Removes an addon from the database by the specified owner and addon
	 * {@link Product} objects.
	 * 
	 * @param parent
	 *            the owner {@link Product} object.
	 * @param addon
	 *            the addon {@link Product} to be removed.
	 */
	public void detachAddon(Product parent, Product addon) {

		// parent and addon must be non-null, because both ids are read in this loop. The in-memory
		// addon is removed before the database call, so the list changes even if the database
		// detach fails.
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getId() == parent.getId()
					&& products.get(i) instanceof Domain) {
				Domain d = (Domain) products.get(i);
				for (int j = 0; j < d.getAddons().size(); j++) {
					if (d.getAddons().get(j).getId() == addon.getId()) {
						d.getAddons().remove(j);
					}
				}
			}
		}
		Thread dettachThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the caller's thread. The result reaches the listener through handler.
				boolean status = dbMan.dettachAddon(parent, addon);

				Message msg = new Message();
				Bundle b = new Bundle();
				msg.what = MSG_ADDON_DETACHED;

				b.putBundle(KEY_ADDON_PRODUCT_PARENT, parent.toBundle());
				b.putBundle(KEY_ADDON_PRODUCT,
						(addon != null) ? addon.toBundle() : null);
				b.putBoolean(KEY_ADDON_ACTIONS_STATUS, status);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
		dettachThread.start();
	}

	/**
	 * Updates an already attached addon to an parent object inside the
	 * database.
	 * 
	 * @param parent
	 *            the parent addon {@link Product} object.
	 * @param updatedAddon
	 *            the addon containing all the updated fields.
	 */
	public boolean updateAddon(Product parent, Product updatedAddon) {
		// Database only. Products in memory are not touched, unlike with updateAddon(long,
		// Product).
		boolean status = dbMan.updateAddon(parent, updatedAddon);

		return status;
	}

	/**
	 * Returns a {@link Product} from the {@link ArrayList} of products. The
	 * lookup is done by an identificator.
	 * 
	 * @param id
	 *            the identificator of the product. This is NOT an index in the
	 *            array list BUT an id used in the database to make a connection
	 *            between the activity and the database table.
	 * @param force
	 *            {@code true} to look the product up in the database instead
	 *            of the {@code products} list.
	 * @return the first product with the given id or {@code null} if none was
	 *         found.
	 */
	public Product getProductByID(long id, boolean force) {
		if (!force) {

			for (int i = 0; i < products.size(); i++) {
				if (products.get(i).getId() == id) {
					return products.get(i);
				}
			}
			return null;
		} else {
			return dbMan.getProductByID(id);
		}
	}

	/**
	 * Queries the {@link Product}s inside the basket for a match against
	 * certain name.
	 * 
	 * @param domainName
	 *            the name of the product to search for.
	 * @param domainExtension
	 *            the extension of the product as String value to search for.
	 * @return the first {@link Product} object that mathces the
	 *         {@code domainName} and {@code domainExtension}
	 */
	public Product getProductByName(String domainName, String domainExtension) {
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getName().equals(domainName)) {
				// Every name match is cast to Domain, so all products with that name must be
				// Domain instances. Both name and extension name must match exactly.
				if (((Domain) products.get(i)).getExtension().getName()
						.equals(domainExtension)) {
					return products.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Updates the price and years of the matching {@link Whois} addon of the
	 * domain with the given parent id in the basket, then passes the update to
	 * {@link DatabaseManager}'s updateAddon() method.
	 * 
	 * @param parentID
	 *            the parent id of the addon to be updated.
	 * @param addon
	 *            the newly received addon.
	 * @return {@code true} if addon was successfully updated <br>
	 *         {@code false} if any error occurred while updating.
	 */
	public boolean updateAddon(long parentID, Product addon) {
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getId() == parentID
					&& products.get(i) instanceof Domain) {
				Domain d = (Domain) products.get(i);
				for (int j = 0; j < d.getAddons().size(); j++) {
					if (d.getAddons().get(j).getId() == addon.getId()) {
						// Only Whois addons get their price and years copied into memory. Other
						// addon types change in the database alone.
						if (d.getAddons().get(j) instanceof Whois
								&& addon instanceof Whois) {
							d.getAddons().get(j).setPrice(addon.getPrice());
							d.getAddons().get(j).setYears(addon.getYears());
						}
					}
				}
			}
		}
		return dbMan.updateAddon(parentID, addon);
	}

	/**
	 * Returns the total price of all domains inside the {@link Basket}. The
	 * total price includes their {@link Whois} addons.
	 * 
	 * @return the basket total price.
	 */
	public double getTotalPrice() {
		// This local total shadows the field, so the cached product count is not changed.
		double total = 0;
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i) instanceof Domain) {
				Domain domain = (Domain) products.get(i);
				// A domain adds its extension's price for the chosen years. A Whois addon adds
				// unit price times years: for example, 2 years of Whois at 1.50 adds 3.00.
				total += domain.getExtension().getPrice(domain.getYears());
				for (int j = 0; j < domain.getAddons().size(); j++) {
					if (domain.getAddons().get(j) instanceof Whois) {
						Whois whois = ((Whois) domain.getAddons().get(j));
						
						double whoisPrice = whois.getPrice() * whois.getYears();
						
						total += whoisPrice;
					}
				}

			}
		}
		return total;
	}

	/**
	 * Checks all the domains added to the basket for availability status. The
	 * {@link DomainCheckListener} (if any) will be called once per each domain
	 * and once more when all the domains have been checked.
	 */
	public void checkDomains() {
		// Runs the availability checks on a new thread. Results reach the listener through
		// handler: one message per Domain, then one done message.
		Thread tCheack = new Thread(new Runnable() {

			@Override
			public void run() {
				int productsCount = 0;
				double pTotal = 0;
				// Iterates a copy of products, so the list may change on the UI thread while the
				// checks run.
				for (Product p : new ArrayList<Product>(products)) {
					if (p instanceof Domain) {
						Domain d = (Domain) p;
						boolean status =  api.getDomainStatus(d);
						
						Message msg = new Message();
						
						// Status is stored on the Domain before it is sent, so the receiver can
						// read it.
						d.setDomainStatus((status) ? "available" : "taken");
						
						// Only available domains add to the totals. Each counts one, plus one per
						// Whois addon: an available Domain with one Whois gives a count of 2.
						if (status) {
							productsCount++;
							pTotal += d.getExtension().getPrice(d.getYears());
							
							for (int j = 0; j < d.getAddons().size(); j++) {
								if (d.getAddons().get(j) instanceof Whois) {
									productsCount++;
									
									Whois whois = (Whois) d.getAddons().get(j);
									pTotal += whois.getPrice() * whois.getYears();
									
								}
							}
							
						}
						msg.obj = d;
						msg.what = MSG_DOMAIN_CHECKED;
						handler.sendMessage(msg);
					}
				}
				
				Message msg = new Message();
				Bundle b = new Bundle();
				
				b.putInt(KEY_PRODUCTS_COUNT, productsCount);
				b.putDouble(KEY_TOTAL, pTotal);
				
				msg.obj = b;
				msg.what = MSG_DOMAIN_CHECK_DONE;
				handler.sendMessage(msg);
			}
		});
		tCheack.start();
	}

	/**
	 * Sets a {@link DomainCheckListener} to get called when domains are checked
	 * for availability.
	 * 
	 * @param listener
	 *            the {@link DomainCheckListener} to set
	 */
	public void setDomainCheckListener(DomainCheckListener listener) {
		lDomainCheck = listener;
	}

	/**
	 * Removes all the products from the basket's database table.
	 */
	public void empty() {
		// Only the database is cleared. products and total keep their values until syncWithDb or
		// getTotalProducts(true).
		dbMan.emptyBasket();
		// MSG_BASKET_UPDATED reports the database count, so the listener sees the count after
		// emptying.
		handler.sendEmptyMessage(MSG_BASKET_UPDATED);
	}

	public boolean containsExtension(String extensionName) {
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i) instanceof Domain) {
				// Uses contains(), so a part of an extension's name also matches.
				if (((Domain) products.get(i)).getExtension().getName()
						.contains(extensionName)) {
					return true;
				}
			}
		}
		return false;
	}
}
