package com.allador.co.uk.data;

/**
 * HistoryItem Class! HistoryItem Object used for handling searched items.
 * includes: name, a unique id and a date-added unix time.
 */
public class HistoryItem {
	
	private final String TAG = HistoryItem.class.getSimpleName();
	
	private long id;
	private String name;
	/**
	 * Stored as a plain long; no unit or range is enforced here.
	 */
	private long addedDate;
	
	/**
	 * Default no-args constructor.
	 */
	public HistoryItem(){
		// The defaults are id -1, date -1 and a placeholder name.
		id = -1;
		name = "no name";
		addedDate = -1;
	}
	
	/**
	 * Create's a HistoryItem with specified id, name and added date.
	 * @param pId long
	 * @param pName String
	 * @param pAddedDate long
	 */
	public HistoryItem(long pId, String pName, long pAddedDate){
		id = pId;
		name = pName;
		addedDate = pAddedDate;
	}

	/**
	 * Create's a HistoryItem with specified name and added date.
	 * id = -1
	 * @param pName String
	 * @param pAddedDate long
	 */
	public HistoryItem(String pName, long pAddedDate){
		// The id stays -1 until setId is called.
		id = -1;
		name = pName;
		addedDate = pAddedDate;
	}
	
	/**
	 * Get the HistoryItem ID.
	 * @return HistoryItem's id.
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Get the HistoryItem's name.
	 * @return HistoryItem's name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the HistoryItem's date.
	 * @return HistoryItem's date.
	 */
	public long getDate() {
		return addedDate;
	}

	/**
	 * Set the HistoryItem's id value.
	 * @param pId long
	 */
	public void setId(long pId) {
		// No check is made; any long, including -1, is accepted.
		this.id = pId;
	}
	
	/**
	 * Set the HistoryItem's name value.
	 * @param pName String
	 */
	public void setName(String pName) {
		this.name = pName;
	}
	
	/**
	 * Set the HistoryItem's date value.
	 * @param pDate long
	 */	
	public void setDate(long pDate) {
		this.addedDate = pDate;
	}
}
