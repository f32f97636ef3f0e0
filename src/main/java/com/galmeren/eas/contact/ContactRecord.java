package com.galmeren.eas.contact;

/**
 * One contact, as a row of DB_EAS_CONTACT_REFERENCE or an entry of a GAL search. Every string
 * starts as "" rather than null.
 */
public final class ContactRecord {

	/** The row's _id. */
	private String id = "";
	private String serverId = "";
	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String jobTitle = "";
	private String companyName = "";
	private String email1 = "";
	private String email2 = "";
	private String email3 = "";
	private String imAddress = "";
	private String notes = "";
	private String officeLocation = "";
	/** Fields emptied in an edit, sent to the server as removed. */
	private String deletedItems = "";
	/** Sync state: 0 new here, 1 changed here, 2 deleted here. */
	private int status = 0;
	/** Phone types 1 to 5: fax, home, mobile, other, work. */
	private final String[] phones = { "", "", "", "", "" };
	/**
	 * Address types 1 to 3 (home, work, other), five entries each: street, city, state, country,
	 * postal code.
	 */
	private final String[] addresses = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	// Only shown for GAL entries; not stored.
	private String displayName = "";
	private String title = "";
	private String nickname = "";
	private String department = "";

	public final String getId() { return id; }
	public final void setId(String id) { this.id = id; }
	public final String getServerId() { return serverId; }
	public final void setServerId(String serverId) { this.serverId = serverId; }
	public final String getFirstName() { return firstName; }
	public final void setFirstName(String firstName) { this.firstName = firstName; }
	public final String getMiddleName() { return middleName; }
	public final void setMiddleName(String middleName) { this.middleName = middleName; }
	public final String getLastName() { return lastName; }
	public final void setLastName(String lastName) { this.lastName = lastName; }
	public final String getJobTitle() { return jobTitle; }
	public final void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
	public final String getCompanyName() { return companyName; }
	public final void setCompanyName(String companyName) { this.companyName = companyName; }
	public final String getEmail1() { return email1; }
	public final void setEmail1(String email1) { this.email1 = email1; }
	public final String getEmail2() { return email2; }
	public final void setEmail2(String email2) { this.email2 = email2; }
	public final String getEmail3() { return email3; }
	public final void setEmail3(String email3) { this.email3 = email3; }
	public final String getImAddress() { return imAddress; }
	public final void setImAddress(String imAddress) { this.imAddress = imAddress; }
	public final String getNotes() { return notes; }
	public final void setNotes(String notes) { this.notes = notes; }
	public final String getOfficeLocation() { return officeLocation; }
	public final void setOfficeLocation(String officeLocation) { this.officeLocation = officeLocation; }
	public final String getDeletedItems() { return deletedItems; }
	public final void setDeletedItems(String deletedItems) { this.deletedItems = deletedItems; }
	public final int getStatus() { return status; }
	public final void setStatus(int status) { this.status = status; }
	public final String getDisplayName() { return displayName; }
	public final void setDisplayName(String displayName) { this.displayName = displayName; }
	public final void setTitle(String title) { this.title = title; }
	public final void setNickname(String nickname) { this.nickname = nickname; }
	public final void setDepartment(String department) { this.department = department; }

	/** The five phones in type order; the array is the record's own. */
	public final String[] getPhones() { return phones; }

	/** Sets the phone of the given type, 1 to 5. */
	public final void setPhone(int type, String number) {
		// Type 1 goes to index 0. A type outside 1 to 5 throws ArrayIndexOutOfBoundsException and
		// changes nothing.
		phones[type - 1] = number;
	}

	/** The fifteen address entries in type order; the array is the record's own. */
	public final String[] getAddresses() { return addresses; }

	/** Sets the address of the given type, 1 to 3. */
	public final void setAddress(int type, String street, String city, String state, String country, String postalCode) {
		// Type 2 gives base 5, so entries 5 to 9. A type outside 1 to 3 throws at the first write,
		// before any entry changes.
		int base = (type - 1) * 5;
		addresses[base] = street;
		addresses[base + 1] = city;
		addresses[base + 2] = state;
		addresses[base + 3] = country;
		addresses[base + 4] = postalCode;
	}
}
