/*
 * Stores a shopping basket, an extension catalogue with per-term prices, support tickets,
 * favourites and search history in one private SQLite database, reached through a single shared
 * instance. The constructor opens the database and creates the seven tables if they are missing.
 * After that, nearly every public method reopens the handle through openDatabase, runs its query
 * or write, and closes it again, so no connection stays open between calls. Basket domains are
 * item rows whose item_is_add_for_id is -1, and Whois addons are item rows that point at their
 * domain's item_id. Because many helpers open and close the shared handle themselves, a caller
 * must finish with its own cursor before calling one of them.
 */
package com.allador.co.uk.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.data.Fav;
import com.allador.co.uk.data.HistoryItem;
import com.allador.co.uk.data.Price;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.data.Ticket;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseManager {

	private final String TAG = "DatabaseManager";
	/**
	 * File name passed to openOrCreateDatabase on every open; a different value would point every
	 * method at a separate, empty database.
	 */
	private final String DB_NAME = "123_reg_db";
	/**
	 * The one shared instance, built on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static DatabaseManager dbInstance;
	private Context context;
	/**
	 * Current handle, replaced by each openDatabase call and closed at the end of each operation,
	 * so it is only usable between an open and the matching close.
	 */
	private SQLiteDatabase db;
	private final String TABLE_ITEMS = "items";
	private final String TABLE_EXTENSIONS = "extensions";
	private final String TABLE_PROMO = "promo";
	private final String TABLE_PRICES = "ext_prices";
	private final String TABLE_FAVS = "favs";
	private final String TABLE_HISTORY = "history";
	private final String TABLE_TICKETS = "tickets";

	// Table TABLE_ITEMS
	private final String CREATE_ITEMS_TABLE = "create table if not exists "
			+ TABLE_ITEMS + "("
			+ "  item_id integer primary key autoincrement,"
			+ "item_name text not null," + "item_type integer not null,"
			+ "item_ext_name text," + "item_price double,"
			+ "item_years integer not null," + "item_added text,"
			+ "item_status text," + "item_is_add_for_id integer null"
			+ ");";

	// data columns COLUMNS
	private final String ITEM_ID = "item_id";
	private final String ITEM_NAME = "item_name";
	private final String ITEM_TYPE = "item_type";
	private final String ITEM_EXT_ID = "item_ext_id";
	private final String ITEM_EXT_NAME = "item_ext_name";
	private final String ITEM_PRICE = "item_price";
	private final String ITEM_YEARS = "item_years";
	private final String ITEM_ADDED = "item_added";
	private final String ITEM_STATUS = "item_status";
	/**
	 * Holds -1 for a top-level domain and the parent's item_id for an addon; getTotalProducts and
	 * getDomainAddons both select on this column.
	 */
	private final String ITEM_IS_ADDON_FOR = "item_is_add_for_id";

	// Table TABLE_EXTENSIONS
	private final String CREATE_EXTENSIONS_TABLE = "create table if not exists "
			+ TABLE_EXTENSIONS
			+ "( "
			+ "ext_name text not null primary key,"
			+ "ext_promo_id integer,"
			+ "ext_preselected_year integer not null,"
			+ "ext_order_no integer not null,"
			+ "ext_is_transferable integer not null,"
			+ "ext_is_pre_prechecked integer not null);";

	// data columns COLUMNS
	private final String EXT_NAME = "ext_name";
	private final String EXT_PROMO_ID = "ext_promo_id";
	private final String EXT_PRESELECTED_YEAR = "ext_preselected_year";
	/**
	 * A stored 0 is turned into 1000 by getAllExtensions in the returned objects only; the row
	 * itself keeps 0.
	 */
	private final String EXT_ORDER_POSITION = "ext_order_no";
	private final String EXT_IS_TRANSFERABLE = "ext_is_transferable";
	private final String EXT_IS_PRE_CHECKED = "ext_is_pre_prechecked";

	
	/**
	 * One row per extension name and term in years, with no key or unique constraint, so nothing
	 * in the schema stops two rows for the same pair; updates by name and years change every
	 * matching row.
	 */
	private final String CREATE_PRICES_TABLE = "create table if not exists "
			+ TABLE_PRICES + " (" + " p_name text not null," + "p_years integer not null," +
			"p_price double not null);";
	private final String P_EXT_NAME = "p_name";
	private final String P_EXT_YEARS = "p_years";
	private final String P_EXT_PRICE = "p_price";
	

	// Table TABLE PROMO
	private final String CREATE_PROMO_TABLE = "create table if not exists "
			+ TABLE_PROMO + "("
			+ "  promo_id int not null primary key ,"
			+ "promo_name text not null," + "promo_type integer,"
			+ "promo_price double not null);";

	// data columns COLUMNS
	private final String PROMO_ID = "promo_id";
	private final String PROMO_NAME = "promo_name";
	private final String PROMO_TYPE = "promo_type";
	private final String PROMO_PRICE = "promo_price";

	// Table TABLE TICKETS
	private final String CREATE_TICKETS_TABLE = "create table if not exists "
			+ TABLE_TICKETS + "(" + "   id integer not null primary key autoincrement,"
			+ "username text not null," + "title text not null," 
			+ "domain text not null," + "message text not null,"
			+ "support_ticket_id text not null,"
			+ "is_resolved integer not null default 0);";

	// data columns COLUMNS
	private final String TICKET_ID = "id";
	private final String TICKET_TITLE = "title";
	private final String TICKET_DOMAIN = "domain";
	private final String TICKET_MESSAGE = "message";
	private final String TICKET_SUPPORT_ID = "support_ticket_id";
	private final String TICKET_IS_RESOLVED = "is_resolved";
	private final String TICKET_USER = "username";

	// Table TABLE FAVS
	private final String CREATE_FAVS_TABLE = "create table if not exists "
			+ TABLE_FAVS + " ("
			+ "fav_id integer not null primary key autoincrement,"
			+ "fav_name text not null,"
			+ "fav_added integer not null);";

	// data columns COLUMNS
	private final String FAV_ID = "fav_id";
	private final String FAV_NAME = "fav_name";
	private final String FAV_ADDED = "fav_added";

	// Table TABLE HISTORY
	private final String CREATE_HISTORY_TABLE = "create table if not exists "
			+ TABLE_HISTORY + " ("
			+ "his_id integer not null primary key autoincrement,"
			+ "his_name text not null,"
			+ "his_added integer not null);";

	// data columns COLUMNS
	private final String HIS_ID = "his_id";
	private final String HIS_NAME = "his_name";
	private final String HIS_ADDED = "his_added";

	/**
	 * Private so that instances come only from getInstance; opening here also creates any missing
	 * tables once per process.
	 */
	private DatabaseManager(Context context) {
		this.context = context;
		openAndCreateDatabase();
	}

	/**
	 * Singleton for {@link DatabaseManager}
	 * 
	 * @param context
	 * @return
	 */
	public static DatabaseManager getInstance(Context context) {

		// Only the first call's context is kept; later calls ignore their argument and return the
		// existing instance.
		if (dbInstance == null) {
			dbInstance = new DatabaseManager(context);
			return dbInstance;
		}
		return dbInstance;
	}

	/**
	 * Method to open the db for operations; if the db does not exist, it will
	 * be created
	 * 
	 * @return true if the operation was successful
	 */
	private boolean openAndCreateDatabase() {
		boolean result = false;
		try {
			// MODE_PRIVATE keeps the database file readable by this app alone.
			this.db = this.context.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
			// Every statement uses "if not exists", so running them on each start leaves existing
			// tables and rows untouched; it also means a changed column list for an existing table
			// is not applied.
			db.execSQL(CREATE_ITEMS_TABLE);
			db.execSQL(CREATE_EXTENSIONS_TABLE);
			db.execSQL(CREATE_PROMO_TABLE);
			db.execSQL(CREATE_TICKETS_TABLE);
			db.execSQL(CREATE_FAVS_TABLE);
			db.execSQL(CREATE_HISTORY_TABLE);
			db.execSQL(CREATE_PRICES_TABLE);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			closeDatabase();
		}
		// False when a SQLException stopped table creation; the handle may still be open in that
		// case.
		return result;
	}

	/**
	 * Method to (re)open the db for operations, closing any previously open
	 * instance first
	 * 
	 * @return true if the operation was successful
	 */
	private synchronized boolean openDatabase() {
		boolean result = false;
		// Closing first means any handle left open by an earlier call is released, and a nested
		// call replaces the handle the outer call was using; this is why getAllPricesForExtension
		// can be told not to reopen.
		if (this.db != null && this.db.isOpen()) {
			this.db.close();
		}
		try {
			this.db = this.context.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// On IllegalStateException it re-runs table creation, closes, and tries again through
			// a recursive call, returning that attempt's result.
			openAndCreateDatabase();
			closeDatabase();
			result = openDatabase();
		}
		return result;
	}

	/**
	 * close the current instance of the database
	 */
	private synchronized void closeDatabase() {
		// Only the open state is checked, so calling this several times in a row, as
		// updateOrAddExtension does, is harmless once db has been set.
		if (db.isOpen())
			db.close();
	}

	
	/**
	 * Upserts one extension and its prices: it tries an insert first, and when the name already
	 * exists the primary key makes insertOrThrow throw, so the catch branch updates the row and
	 * its prices instead. Example: the first call for a name inserts the row and its price rows; a
	 * second call with the same name lands in the catch branch. A null extension returns false
	 * with nothing written.
	 */
	public synchronized boolean updateOrAddExtension(Extension ext) {
		boolean result = false;
		if (ext != null) {
			ContentValues values = new ContentValues();
			values.put(EXT_NAME, ext.getName());
			values.put(EXT_PROMO_ID, ext.getPromoID());
			values.put(EXT_PRESELECTED_YEAR, ext.getPreselectedYear());
			values.put(EXT_IS_TRANSFERABLE, ext.isTransferable() ? 1 : 0);
			values.put(EXT_ORDER_POSITION, ext.getOrderPosition());
			values.put(EXT_IS_PRE_CHECKED, ext.isPreChecked() ? 1 : 0);

			try {
				long insertStatus = 0;
				openDatabase();
				insertStatus = db.insertOrThrow(TABLE_EXTENSIONS, null, values);
				if (insertStatus != -1) {
					closeDatabase();
					result = true;
					// Prices are added only after a fresh insert of the extension row, since
					// addExtensionsPrices never removes or checks existing price rows.
					addExtensionsPrices(ext.getName(), ext.getPrices());
				} else {
					closeDatabase();
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				openDatabase();
				int updateStatus = db.update(TABLE_EXTENSIONS, values, EXT_NAME
						+ "=?", new String[] { String.valueOf(ext.getName()) });
				closeDatabase();
				// Only price rows that already exist for the same name and term are changed; a
				// term that has no stored row is not added on this path.
				updateExtensionsPrices(ext.getName(), ext.getPrices());
				if(updateStatus == -1) {
					closeDatabase();					
				}else{
					closeDatabase();
					result = true;
				}
			}finally {
				// Runs after both branches; the extra close is harmless because closeDatabase
				// checks whether the handle is open.
				closeDatabase();
			}
		}
		return result;
	}

	
	/**
	 * Updates each stored price matched by extension name and term; the name is bound as an
	 * argument and the integer term is written straight into the where clause. An empty list just
	 * opens and closes the database.
	 */
	private synchronized void updateExtensionsPrices(String name, ArrayList<Price> prices) {
		openDatabase();
		ContentValues values = new ContentValues();		
		for(int i=0; i<prices.size();i++){
			values.clear();		
			values.put(P_EXT_NAME, name);
			values.put(P_EXT_YEARS, prices.get(i).getYears());
			values.put(P_EXT_PRICE, prices.get(i).getPrice());			
			db.update(TABLE_PRICES, values, P_EXT_NAME + "=? AND "+P_EXT_YEARS+"="+prices.get(i).getYears(),
					new String[] { String.valueOf(name) });
		}
		closeDatabase();
		
	}

	/**
	 * Inserts one row per Price, using the price's term and amount, in the order of the list.
	 */
	private synchronized void addExtensionsPrices(String name,
			ArrayList<Price> prices) {		
		ContentValues values = new ContentValues();
		openDatabase();
		for(int i=0; i<prices.size();i++){
			values.clear();
			values.put(P_EXT_NAME, name);
			values.put(P_EXT_YEARS, prices.get(i).getYears());
			values.put(P_EXT_PRICE, prices.get(i).getPrice());			
			db.insert(TABLE_PRICES, null, values);
		}
		closeDatabase();
	}

	/**
	 * With open false it reads through the handle the caller already opened and leaves it open,
	 * which getAllExtensions needs because its own cursor is still being walked; with open true it
	 * opens and closes the database itself. Each row becomes a Price built from the term and the
	 * amount.
	 */
	private synchronized ArrayList<Price> getAllPricesForExtension(String ext_name, boolean open){
		ArrayList<Price> prices = new ArrayList<Price>();
		Cursor c = null;
		String getPricesProjections[] = { P_EXT_YEARS, P_EXT_PRICE};
		if(open)openDatabase();
		c = db
				.query(TABLE_PRICES, getPricesProjections, P_EXT_NAME
						+ "=?", new String[] { String.valueOf(ext_name) }, null, null, null);
		if (c != null) {

			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				prices.add(new Price(c.getInt(0),c.getDouble(1)));				
				c.moveToNext();
			}
			c.close();
			// The caller's handle is left open when open is false, so the caller's close remains
			// responsible for it.
			if(open)closeDatabase();
		} else {
			closeDatabase();
		}
		return prices;
	}

	/**
	 * Getter for all extensions from the local database
	 * 
	 * @return a list of the extensions
	 */
	public synchronized ArrayList<Extension> getAllExtensions() {
		// Builds every extension with its prices in one pass over the extensions table, reading
		// prices through the still-open handle.
		ArrayList<Extension> extList = new ArrayList<Extension>();
		Cursor c = null;
		Extension ext;
		String getAllExtensionsProjections[] = { EXT_NAME,
				EXT_PRESELECTED_YEAR, EXT_PROMO_ID,
				EXT_IS_TRANSFERABLE, EXT_ORDER_POSITION, EXT_IS_PRE_CHECKED };
		openDatabase();
		c = db.query(TABLE_EXTENSIONS, getAllExtensionsProjections, null, null,
				null, null, null);
		if (c != null) {
			c.moveToFirst();
			int numRows = c.getCount();
			for (int i = 0; i < numRows; ++i) {
				ext = new Extension();
				ext.setName(c.getString(0));
				ext.setPreselectedYear(c.getInt(1));
				ext.setPromoID(c.getInt(2));
				ext.setTransferableStatus((c.getInt(3) == 1) ? true : false);
				ext.setOrderPosition(c.getInt(4));
				// Example: a row stored with ext_order_no 0 comes back with order position 1000,
				// while getExtensionsOrder still reports 0 for it.
				if(ext.getOrderPosition()==0)
					ext.setOrderPosition(1000);
				ext.setPreChecked(c.getInt(5) == 1 ? true : false);
				// Passing false keeps the price query on the current handle; reopening here would
				// replace the handle that cursor c belongs to.
				ext.setPrices(getAllPricesForExtension(ext.getName(),false));
				extList.add(ext);
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		} else {
			closeDatabase();
		}
		return extList;
	}

	/**
	 * Method to add a product to the basket
	 * 
	 * @param p
	 */
	public synchronized long addProductToBasket(Product p,
			long optionalParentID) {
		long ret = -1;
		if (p instanceof Domain) {
			ret = addDomainToBasket((Domain) p);
		} else if (p instanceof Whois) {
				ret = addWhoisAsAddon(p, optionalParentID);
		}
		return ret;
	}

	/**
	 * Add a {@link Whois} as addon to a domain
	 * 
	 * @param p
	 * @param parentID
	 *            the item_id of the domain for which we add the addon
	 * @return the item_id of the added item
	 */
	private synchronized long addWhoisAsAddon(Product p, long parentID) {
		// Stores the addon under parentID with -1 as its extension name and "-1" as its status,
		// and returns the new item_id, or -1 when the insert throws.
		long rowID = -1;
		ContentValues values = new ContentValues();
		values.put(ITEM_NAME, p.getName());
		values.put(ITEM_ADDED, Util.now());
		values.put(ITEM_EXT_NAME, -1);
		values.put(ITEM_PRICE, p.getPrice());
		values.put(ITEM_YEARS, p.getYears());
		values.put(ITEM_TYPE, Product.TYPE_WHOIS);
		values.put(ITEM_STATUS, "-1");
		values.put(ITEM_IS_ADDON_FOR, parentID);
		try {
			openDatabase();
			rowID = db.insertOrThrow(TABLE_ITEMS, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return rowID;
	}

	/**
	 * Method to get the ID of a domain based on domain name This method is
	 * safe, it opens and closes the database automatically
	 * 
	 * @param name
	 *            - the name of the domain (f.e. mydomainname.net)
	 * @return the domain ID, or -1 if something goes wrong Deprecated! Use
	 *         getProductbyID instead!
	 */
	@Deprecated
	private int getDomainIDByName(String name) {
		String[] projection = { ITEM_ID };
		openDatabase();
		int id;
		Cursor c = db.query(TABLE_ITEMS, projection, ITEM_NAME + "=?",
				new String[] { String.valueOf(name) }, null, null, null);
		if (c == null) {
			closeDatabase();
			id = -1;
		} else {
				c.moveToFirst();
				id = c.getInt(0);
				c.close();
				closeDatabase();
		}
		return id;
	}

	/**
	 * Method to add a domain to the basket
	 * 
	 * @param domain
	 * @return
	 */
	private synchronized long addDomainToBasket(Domain domain) {
		long result = -1;
		long rowID = -1;
		// isInBasket also writes the existing row's id into the domain when it finds a match.
		if (!isInBasket(domain)) {
			ContentValues values = new ContentValues();
			values.put(ITEM_NAME, domain.getName() + domain.getExtension().getName());
			values.put(ITEM_ADDED, Util.now());
			values.put(ITEM_EXT_NAME, domain.getExtension().getName());
			values.put(ITEM_PRICE, domain.getExtension().getPrice(domain.getYears()));
			values.put(ITEM_YEARS, domain.getYears());
			values.put(ITEM_TYPE, Product.TYPE_DOMAIN);
			values.put(ITEM_STATUS, domain.getDomainStatus());
			values.put(ITEM_IS_ADDON_FOR, -1);

			try {
				openDatabase();
				rowID = db.insertOrThrow(TABLE_ITEMS, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDatabase();
			}
			long parentID = rowID;
			// Addons are stored only when the domain row was inserted, each under the new row id;
			// an addon that fails to store does not change the returned id.
			if (parentID != -1) {
				for (int i = 0; i < domain.getAddons().size(); i++) {
					addProductToBasket(domain.getAddons().get(i), parentID);
				}
			}
			result = rowID;
		}
		return result;
	}

	/**
	 * Method to get the total number of items in the basket
	 * 
	 * @return the total number of items in the basket
	 */
	public synchronized int getTotalProducts() {
		String[] projection = { ITEM_ID };
		openDatabase();
		int count = 0;
		Cursor c = db.query(TABLE_ITEMS, projection, ITEM_IS_ADDON_FOR
				+ "= -1", null, null, null, null);
		if (c == null) {
			closeDatabase();
		} else {
				count = c.getCount();
				c.close();
				closeDatabase();
		}
		return count;
	}

	/**
	 * Method to get the order (position) of all the extension. This is returned
	 * as a HashMap containing for each extension it's position and pre checked
	 * status.
	 * 
	 * @return HashMap<String, Pair<Integer, Boolean>>
	 */
	public synchronized HashMap<String, Pair<Integer, Boolean>> getExtensionsOrder() {
		HashMap<String, Pair<Integer, Boolean>> extOrder = new HashMap<String, Pair<Integer, Boolean>>();
		String projection[] = { EXT_NAME, EXT_ORDER_POSITION,
				EXT_IS_PRE_CHECKED };
		Cursor c = null;
		openDatabase();
		c = db.query(TABLE_EXTENSIONS, projection, null, null, null, null,
				EXT_ORDER_POSITION + " ASC");
		if (c != null) {
			int count = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < count; ++i) {
				extOrder.put(c.getString(0),
						new Pair<Integer, Boolean>(c.getInt(1), c.getInt(2) == 1 ? true : false));
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		} else {
			closeDatabase();
		}
		return extOrder;
	}

	/**
	 * Method to update the info for a domain (change years, price, etc...) The
	 * domain name is safe assumed to have the extension attached, but in case
	 * that it doesn't we re-add it.
	 * 
	 * @param domain
	 * @param idAddonFor
	 * @return
	 */
	public synchronized boolean updateProduct(Product p, int idAddonFor) {
		boolean result = false;
		if (p instanceof Domain) {
			result = updateDomain((Domain) p);
		} else if (p instanceof Whois) {
			result = updateWhois((Whois) p, idAddonFor);
		}
		return result;
	}

	/**
	 * Method to update an existing Whois addon
	 * 
	 * @param p
	 * @param optionalParentID
	 *            the ID of the domain to which this addon is attached
	 * @return
	 */
	private synchronized boolean updateWhois(Whois p, long optionalParentID) {
		boolean result = false;
		if (p != null) {
			ContentValues values = new ContentValues();
			values.put(ITEM_NAME, p.getName());
			values.put(ITEM_ADDED, Util.now());
			values.put(ITEM_EXT_NAME, p.getName());
			values.put(ITEM_PRICE, p.getPrice());
			values.put(ITEM_YEARS, p.getYears());
			values.put(ITEM_TYPE, Product.TYPE_WHOIS);
			values.put(ITEM_STATUS, "-1");
			int affectedRows = 0;
			openDatabase();
			try {
				if (p.getName().indexOf(".") != -1) {
					affectedRows = db.update(TABLE_ITEMS, values, ITEM_NAME
							+ "=? AND "
							+ ITEM_IS_ADDON_FOR + "=" + optionalParentID,
							new String[] { p.getName() });
				} else {
					affectedRows = db.update(TABLE_ITEMS, values, ITEM_NAME
							+ "=? AND "
							+ ITEM_IS_ADDON_FOR + "=" + optionalParentID,
							new String[] { p.getName() });
				}
				closeDatabase();

			} catch (Exception e) {
				e.printStackTrace();
				closeDatabase();
			}
			if (affectedRows > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Update the values in the local db for a given domain (name, years,
	 * status?)
	 * 
	 * @param domain
	 * @return
	 */
	private synchronized boolean updateDomain(Domain domain) {
		boolean result = false;
		if (domain != null) {
			ContentValues values = new ContentValues();
			// a name that holds its extension already is stored as it is
			values.put(ITEM_NAME, domain.getName().indexOf(".") != -1 ? domain.getName()
					: domain.getName() + domain.getExtension().getName());
			values.put(ITEM_ADDED, Util.now());
			values.put(ITEM_EXT_NAME, domain.getExtension().getName());
			values.put(ITEM_PRICE, domain.getPrice());
			values.put(ITEM_YEARS, domain.getYears());
			values.put(ITEM_TYPE, Product.TYPE_DOMAIN);
			values.put(ITEM_STATUS, domain.getDomainStatus());
			openDatabase();
			try {
				// Domain probably without extension, let's fix it!
				int affectedRows = 0;
				// A name containing "." is taken as already holding its extension; otherwise the
				// extension is appended, so "mysite" with ".net" matches the row stored as
				// "mysite.net".
				if (domain.getName().indexOf(".") != -1) {
					affectedRows = db.update(TABLE_ITEMS, values, ITEM_NAME
							+ "=?", new String[] { domain.getName() });
				} else {
					affectedRows = db.update(TABLE_ITEMS, values, ITEM_NAME
							+ "=?", new String[] { domain.getName()
							+ domain.getExtension().getName() });
				}
				closeDatabase();
				if (affectedRows > 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Method to remove all the addons for a selected item. It opens and closes
	 * the database itself.
	 * 
	 * @param id
	 */
	private synchronized void removeAllAddonsForProduct(long id) {
		openDatabase();
		db.delete(TABLE_ITEMS, ITEM_IS_ADDON_FOR + "=" + id, null);
		closeDatabase();
	}

	/**
	 * used to check if a given product is already added in the basket
	 * 
	 * @param product
	 * @return
	 */
	public synchronized boolean isInBasket(Product p) {
		boolean result = false;
		if (p instanceof Domain) {
			result = isDomainInBasket((Domain) p);
		}
		return result;
	}

	/**
	 * Check if a domain is already added in the basket
	 * 
	 * @param domain
	 * @return
	 */
	public synchronized boolean isDomainInBasket(Domain domain) {
		String[] projection = { ITEM_ID };
		openDatabase();
		boolean result = false;
		int index = -1;
		try {
			Cursor c = db.query(TABLE_ITEMS, projection, ITEM_NAME + "=?",
					new String[] { domain.getName() + domain.getExtension().getName() },
					null, null, null);

			if (c == null) {
				closeDatabase();
			} else {
				c.moveToFirst();
				if (c.getCount() > 0) {
					index = c.getInt(0);
					domain.setId(index);
					result = true;
					c.close();
					closeDatabase();
				} else {
					c.close();
					closeDatabase();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			closeDatabase();
		}
		return result;
	}

	/**
	 * Remove a product from the basket
	 * 
	 * @param product
	 * @return
	 */
	public synchronized boolean removeProduct(Product p) {
		boolean result = false;
		if (p instanceof Domain) {
			result = removeDomain((Domain) p);
		}
		return result;
	}

	/**
	 * Remove a Domain from the basket
	 * 
	 * @param domain
	 * @return
	 */
	public synchronized boolean removeDomain(Domain domain) {
		openDatabase();
		int affectedRow = 0;
		affectedRow = db.delete(TABLE_ITEMS, ITEM_NAME + "=?",
				new String[] { domain.getName() + domain.getExtension().getName() });
		closeDatabase();
		if (affectedRow > 0) {
			removeAllAddonsForProduct(domain.getId());
		}
		return affectedRow > 0;
	}

	/**
	 * Getter for all products from the basket
	 * 
	 * @return a list of the products
	 */
	public synchronized ArrayList<Product> getAllProducts() {
		ArrayList<Product> products = new ArrayList<Product>();
		Cursor c = null;
		Domain tempDomain;
		String projection[] = { ITEM_ID, ITEM_NAME, ITEM_PRICE, ITEM_TYPE,
				ITEM_YEARS, ITEM_ADDED, ITEM_EXT_NAME, ITEM_STATUS };
		openDatabase();
		c = db.query(TABLE_ITEMS, projection, null, null, null, null, null);
		if (c != null) {
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				switch (c.getInt(3)) {
				case Product.TYPE_DOMAIN:
					tempDomain = new Domain();
					// String.replace removes every occurrence of the extension text, e.g.
					// "mysite.net" with ".net" gives "mysite".
					tempDomain.setName(c.getString(1).replace(c.getString(6),
							""));
					tempDomain.setId(c.getInt(0));
					tempDomain.setPrice(c.getDouble(2));
					tempDomain.setYears(c.getInt(4));
					tempDomain.setDateAdded(c.getString(5));
					// A placeholder carrying only the extension name, which the second loop swaps
					// for the full record from the extensions table.
					tempDomain.setExtension(new Extension(c.getString(6), 0, 0,
							0, 0.0, 0, 0, false, false));
					tempDomain.setDomainStatus(c.getString(7));
					products.add(tempDomain);
					break;
				default:
					break;
				}
				c.moveToNext();
		
			}
			c.close();
			closeDatabase();
			// The casts hold because the first loop adds only Domain objects to the list.
			for(int i=0;i<products.size();i++){
				((Domain)products.get(i)).setExtension(getExtensionByName(((Domain)products.get(i)).getExtension().getName()));
				((Domain)products.get(i)).setAddons(getDomainAddons(products.get(i).getId()));
				((Domain)products.get(i)).setPrice(((Domain)products.get(i)).getExtension().getPrice(((Domain)products.get(i)).getYears()));
			}			
		} else {
			closeDatabase();
		}
		return products;
	}

	/**
	 * Returns an empty Extension rather than null when no row has this name. On a match the row is
	 * read, the cursor and handle are closed, and only then are the prices loaded with open true.
	 */
	public synchronized Extension getExtensionByName(String name) {
		String projection[] = { EXT_NAME, EXT_IS_TRANSFERABLE, EXT_ORDER_POSITION,
				EXT_PRESELECTED_YEAR, EXT_PROMO_ID, EXT_IS_PRE_CHECKED};		
		Extension e = new Extension();
		openDatabase();
		Cursor cExt = db.query(TABLE_EXTENSIONS, projection, EXT_NAME+"=?",
				new String[] { String.valueOf(name) }, null, null, null);
		if(cExt==null){
			closeDatabase();
		}else{
			cExt.moveToFirst();
			if(cExt.getCount()==0){
				cExt.close();
				closeDatabase();
		}else{
			e.setName(name);
			e.setTransferableStatus(cExt.getInt(1) == 1 ? true:false);
			e.setOrderPosition(cExt.getInt(2));
			e.setPreselectedYear(cExt.getInt(3));
			e.setPromoID(cExt.getInt(4));
			e.setPreChecked(cExt.getInt(5) ==1 ? true: false);
			cExt.close();
			closeDatabase();
			
			e.setPrices(getAllPricesForExtension(name,true));
			// the price of the preselected term, as a search result is priced
			e.setPrice(e.getPrice(e.getPreselectedYear()));
		}		
		}
		return e;
	}
	
	/**
	 * Method to get all the addons for a given product; for the moment only
	 * Whois
	 * 
	 * @param domainID
	 * @return
	 */
	public synchronized ArrayList<Product> getDomainAddons(long domainID) {
		ArrayList<Product> addons = new ArrayList<Product>();
		Cursor c = null;
		Whois wh;
		String projection[] = { ITEM_ID, ITEM_NAME, ITEM_PRICE, ITEM_TYPE,
				ITEM_YEARS, ITEM_ADDED, ITEM_EXT_NAME, ITEM_STATUS };
		openDatabase();
		c = db.query(TABLE_ITEMS, projection, ITEM_IS_ADDON_FOR + "="
				+ domainID, null, null, null, null);
		if (c != null) {
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				switch (c.getInt(3)) {
				case Product.TYPE_WHOIS:
					wh = new Whois();
					wh.setName(c.getString(1));
					wh.setId(c.getInt(0));
					wh.setPrice(c.getDouble(2));
					wh.setType(Product.TYPE_WHOIS);
					wh.setYears(c.getInt(4));
					wh.setDateAdded(c.getString(5));
					wh.setInBasketValue(true);
					wh.setAsAddonForID(domainID);
					addons.add(wh);
					break;
				default:
					break;
				}
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		} else {
			closeDatabase();
		}
		return addons;
	}

	/**
	 * Only a Whois under a Domain is stored, using the parent's current id; any other pairing, or
	 * a null argument, returns -1.
	 */
	public synchronized long attachAddon(Product parent, Product addon) {
		long resultID = -1;
		if (parent != null && addon != null) {
			if (parent instanceof Domain) {
				if (addon instanceof Whois) {
					resultID = addWhoisAsAddon(addon, parent.getId());

				}
			}
		}

		return resultID;
	}

	/**
	 * Only a Whois under a Domain is removed; the delete needs both the addon's id and the
	 * parent's id to match the row.
	 */
	public synchronized boolean dettachAddon(Product parent, Product addon) {
		boolean result = false;
		if (addon != null && parent instanceof Domain) {
			if (addon instanceof Whois) {
				result = removeAddonWhois(parent.getId(), (Whois) addon);
			}
		}
		return result;
	}

	private synchronized boolean removeAddonWhois(long domainID, Whois addon) {
		openDatabase();
		boolean status;
		// Both ids are numbers written directly into the where clause, so a wrong parent id leaves
		// the row in place and returns false.
		int affectedRows = db.delete(TABLE_ITEMS, ITEM_ID + "=" + addon.getId()
				+ " AND " + ITEM_IS_ADDON_FOR + "=" + domainID, null);
		closeDatabase();
		if (affectedRows > 0) {
			status = true;
		} else {
			status = false;
		}
		return status;
	}

	/**
	 * Updates a Whois under a Domain through updateWhois with the parent's id; any other pairing
	 * returns false.
	 */
	public synchronized boolean updateAddon(Product parent, Product addon) {
		boolean result = false;
		if (parent instanceof Domain) {
			if (addon instanceof Whois) {
				result = updateWhois((Whois) addon, parent.getId());
			}
		}
		return result;
	}

	/**
	 * Get the {@link Product} by ID from the local db
	 * @param id
	 * @return
	 */
	public synchronized Product getProductByID(long id) {
		Cursor c = null;
		Domain tempDomain = null;
		String projection[] = { ITEM_ID, ITEM_NAME, ITEM_PRICE, ITEM_TYPE,
				ITEM_YEARS, ITEM_ADDED, ITEM_EXT_NAME, ITEM_STATUS };
		String extensionName="";
		openDatabase();
		c = db.query(TABLE_ITEMS, projection, ITEM_ID + "=" + id, null, null,
				null, null);
		if (c == null) {
			tempDomain = null;
			closeDatabase();
		} else {
			if (c.getCount() == 0) {
				tempDomain = null;
				c.close();
				closeDatabase();
			} else {
				c.moveToFirst();

				switch (c.getInt(3)) {
				case Product.TYPE_DOMAIN:
					tempDomain = new Domain();
					tempDomain.setName(c.getString(1).replace(c.getString(6),
							""));
					tempDomain.setId(c.getInt(0));
					tempDomain.setPrice(c.getDouble(2));
					tempDomain.setYears(c.getInt(4));
					tempDomain.setDateAdded(c.getString(5));
					tempDomain.setDomainStatus(c.getString(7));
					extensionName = c.getString(6);
					break;
				default:
					tempDomain = null;
					break;
				}
				c.close();
				closeDatabase();
				if( tempDomain != null){					
					// The addons and the extension are loaded after the cursor and handle are
					// closed, because their helpers open the database themselves.
					tempDomain.setAddons(getDomainAddons(id));
					tempDomain.setExtension(getExtensionByName(extensionName));
				}
			}
		}
		return tempDomain;
	}

	/**
	 * A parentID of -1 marks a top-level item, so it is treated as having no parent and returns
	 * false.
	 */
	public synchronized boolean updateAddon(long parentID, Product addon) {
		boolean result = false;
		if (parentID != -1) {
			if (addon instanceof Whois) {
				result = updateWhois((Whois) addon, parentID);
			}
		}
		return result;
	}

	/**
	 * Sets the pre-checked flag for one extension name. update reports the number of rows changed,
	 * so a name with no row gives 0 and this still returns true.
	 */
	public synchronized boolean updateExtensionPreCheck(String ext_name, Boolean value) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put(EXT_NAME, ext_name);
		values.put(EXT_IS_PRE_CHECKED, value? 1:0);
		int affectedRows = db.update(TABLE_EXTENSIONS, values,
				EXT_NAME + "=?", new String[] { String.valueOf(ext_name) });
		closeDatabase();
		return affectedRows!=-1;
	}
	
	/**
	 * Remove all the products from the basket, including the addons
	 */
	public synchronized void emptyBasket() {
		openDatabase();
		db.delete(TABLE_ITEMS, null, null);
		closeDatabase();
	}

	/**
	 * Method to save a new ticket on the local database
	 * 
	 * @param t
	 * @return
	 */
	public synchronized int addTicket(Ticket t) {
		ContentValues values = new ContentValues();
		values.put(TICKET_DOMAIN, t.getDomain());
		values.put(TICKET_IS_RESOLVED, t.isResolved() ? 1 : 0);
		values.put(TICKET_MESSAGE, t.getMessage());
		values.put(TICKET_TITLE, t.getTitle());
		values.put(TICKET_SUPPORT_ID, t.getSupportId());
		values.put(TICKET_USER, t.getUsename());
		int rowId = -1;
		openDatabase();
		rowId = (int) db.insert(TABLE_TICKETS, null, values);
		closeDatabase();
		return rowId;
	}

	/**
	 * Lists the tickets stored for one username, in no set order, with is_resolved 1 read back as
	 * true.
	 */
	public synchronized ArrayList<Ticket> getAllTicketsForUser(String username) {
		Cursor c = null;
		ArrayList<Ticket> ticketList = new ArrayList<Ticket>();
		String projection[] = { TICKET_ID, TICKET_SUPPORT_ID,
				TICKET_TITLE, TICKET_DOMAIN, TICKET_MESSAGE, TICKET_USER, TICKET_IS_RESOLVED };
		openDatabase();
		c = db.query(TABLE_TICKETS, projection, TICKET_USER + "=?",
				new String[] { String.valueOf(username) }, null, null, null);
		if (c != null) {

			int numRows = c.getCount();
			c.moveToFirst();
			Ticket t;
			for (int i = 0; i < numRows; i++) {
				t = new Ticket();
				t.setId(c.getInt(0));
				t.setTitle(c.getString(2));
				t.setSupportTicketId(c.getString(1));
				t.setMessage(c.getString(4));
				t.setDomain(c.getString(3));
				t.setUsername(c.getString(5));
				t.setResolved(c.getInt(6) == 1);
				ticketList.add(t);
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		} else {
			closeDatabase();
		}
		return ticketList;
	}

	/**
	 * Returns true unless update returns -1, so an id with no row still gives true.
	 */
	public synchronized boolean updateTicketStatus(boolean isResolved,
			int ticketId) {
		boolean updateStatus = false;
		ContentValues values = new ContentValues();
		values.put(TICKET_IS_RESOLVED, isResolved);
		openDatabase();
		if (db.update(TABLE_TICKETS, values, TICKET_ID + "=" + ticketId, null) == -1) {
			updateStatus = false;
		} else {
			updateStatus = true;
		}
		closeDatabase();
		return updateStatus;
	}

	/**
	 * Lists favourites newest first by their stored added time.
	 */
	public synchronized ArrayList<Fav> getAllFavDomains() {
		ArrayList<Fav> favs = new ArrayList<Fav>();
		Cursor c = null;
		String projection[] = { FAV_ID, FAV_NAME, FAV_ADDED };
		openDatabase();
		c = db.query(TABLE_FAVS, projection, null, null, null, null, FAV_ADDED
				+ " DESC");
		if (c != null) {
			int numRows = c.getCount();
			c.moveToFirst();
			Fav fav;
			for (int i = 0; i < numRows; ++i) {
				fav = new Fav(c.getLong(0), // id
						c.getString(1), // name
						c.getLong(2) /* added */);
				favs.add(fav);
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		} else {
			closeDatabase();
		}
		return favs;
	}

	/**
	 * Method that will add a new favorite domain in the local DB
	 * 
	 * @param domain
	 * @return
	 */
	public synchronized Fav addToFav(String domain) {
		ContentValues values = new ContentValues();
		Fav fav = new Fav(domain, Long.parseLong(Util.now()));
		long rowID = -1;
		if (!(domain != null && domain.length() != 0)) {
			return fav;
		}
		values.put(FAV_ADDED, fav.getDate());
		values.put(FAV_NAME, domain);
		openDatabase();
		try {
			rowID = db.insertOrThrow(TABLE_FAVS, null, values);
			closeDatabase();
			fav.setId(rowID);
		} catch (SQLException e) {
			e.printStackTrace();
			closeDatabase();
		}
		return fav;
	}

	/**
	 * Deletes one favourite by id and returns true only when a row was removed.
	 */
	public synchronized boolean removeFav(long favID) {
		int affectedRows = 0;
		openDatabase();
		affectedRows = db.delete(TABLE_FAVS, FAV_ID + "=" + favID, null);
		closeDatabase();
		return affectedRows != 0;
	}

	/**
	 * Deletes every favourite with this exact name and returns true when at least one was removed.
	 */
	public synchronized boolean removeFav(String domain) {
		int affectedRows = 0;
		openDatabase();
		affectedRows = db.delete(TABLE_FAVS, FAV_NAME + "=?",
				new String[] { String.valueOf(domain) });
		closeDatabase();
		return affectedRows != 0;
	}

	/**
	 * Matches on the joined name and extension, so a favourite is found only when it was saved
	 * under that full name.
	 */
	public synchronized boolean isFavorite(Domain domain) {
		int numRows = 0;
		boolean result = false;
		Cursor c = null;
		String projection[] = { FAV_ID };
		openDatabase();
		c = db.query(TABLE_FAVS, projection, FAV_NAME + "=?",
				new String[] { domain.getName() + domain.getExtension().getName() },
				null, null, null);
		if (c == null) {
			closeDatabase();
		} else {
			numRows = c.getCount();
			c.close();
			closeDatabase();
			result = numRows > 0;
		}
		return result;
	}

	/**
	 * Lists search history newest first by its stored added time.
	 */
	public synchronized ArrayList<HistoryItem> getAllHistory() {
		ArrayList<HistoryItem> histList = new ArrayList<HistoryItem>();
		Cursor c = null;
		String projection[] = { HIS_ID, HIS_NAME, HIS_ADDED };
		openDatabase();
		c = db.query(TABLE_HISTORY, projection, null, null, null, null,
				HIS_ADDED + " DESC");
		if (c != null) {
			int numRows = c.getCount();
			c.moveToFirst();
			HistoryItem hist;
			for (int i = 0; i < numRows; ++i) {
				hist = new HistoryItem(c.getLong(0), // id
						c.getString(1), // name
						c.getLong(2) /* added */);
				histList.add(hist);
				c.moveToNext();
			}
			c.close();
			closeDatabase();
		} else {
			closeDatabase();
		}
		return histList;
	}

	/**
	 * Same flow as addToFav: null or empty input returns an unsaved item with no id, and an insert
	 * failure leaves the id unset.
	 */
	public synchronized HistoryItem addToHistory(String domain) {
		ContentValues values = new ContentValues();
		HistoryItem hist = new HistoryItem(domain, Long.parseLong(Util.now()));
		long rowID = -1;
		if (!(domain != null && domain.length() != 0)) {
			return hist;
		}
		values.put(HIS_ADDED, hist.getDate());
		values.put(HIS_NAME, domain);
		openDatabase();
		try {
			rowID = db.insertOrThrow(TABLE_HISTORY, null, values);
			closeDatabase();
			hist.setId(rowID);
		} catch (SQLException e) {
			e.printStackTrace();
			closeDatabase();
		}
		return hist;
	}

	/**
	 * Deletes one history entry by id and returns true only when a row was removed.
	 */
	public synchronized boolean removeHistoryItem(long histID) {
		int affectedRows = 0;
		openDatabase();
		affectedRows = db.delete(TABLE_HISTORY, HIS_ID + "=" + histID, null);
		closeDatabase();
		return affectedRows != 0;
	}

	/**
	 * Deletes every history entry with this exact name and returns true when at least one was
	 * removed.
	 */
	public synchronized boolean removeHistoryItem(String histName) {
		int affectedRows = 0;
		openDatabase();
		affectedRows = db.delete(TABLE_HISTORY, HIS_NAME + "=?",
				new String[] { String.valueOf(histName) });
		closeDatabase();
		return affectedRows != 0;
	}

	/**
	 * True only when at least one row was deleted, so an already empty table gives false.
	 */
	public synchronized boolean removeAllTickets() {
		int affectedRows = 0;
		openDatabase();
		affectedRows = db.delete(TABLE_TICKETS, null, null);
		closeDatabase();
		return affectedRows != 0;
	}

	public synchronized boolean removeAllFavs() {
		int affectedRows = 0;
		openDatabase();
		affectedRows = db.delete(TABLE_FAVS, null, null);
		closeDatabase();
		return affectedRows != 0;
	}

	public synchronized boolean removeAllHistory() {
		int affectedRows = 0;
		openDatabase();
		affectedRows = db.delete(TABLE_HISTORY, null, null);
		closeDatabase();
		return affectedRows != 0;
	}

	/**
	 * Changes only the price of an existing row for this name and term; no row is inserted, and
	 * false is returned when none matched.
	 */
	public synchronized boolean updateExtensionPrice(String ext_name, double price, int years) {
		ContentValues values = new ContentValues();
		values.put(P_EXT_PRICE, price);
		openDatabase();
		int affected_rows =db.update(TABLE_PRICES, values, P_EXT_NAME + "=? AND "+P_EXT_YEARS+"="+years,
				new String[] { String.valueOf(ext_name) });
		closeDatabase();
		return affected_rows>0;
	}
	
}
