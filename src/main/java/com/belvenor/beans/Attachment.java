/*
 * Serializable value holder for one stored file: an id, a file type, a storage URL and a second,
 * small-variant URL, filled either through the three-argument constructor or through the setters.
 */
package com.belvenor.beans;

import java.io.Serializable;

public class Attachment implements Serializable{
	private static final long serialVersionUID = 3030526566701616220L;
	private String id;
	private String file_type;
	private String store_url;
	private String store_url_small;
	public String getStore_url_small() {
		return store_url_small;
	}
	public void setStore_url_small(String store_url_small) {
		this.store_url_small = store_url_small;
	}
	
	@Override
	public String toString() {
		// Prints id, file_type and store_url only; store_url_small is not part of the text, so two
		// attachments that differ only there print alike.
		return "Attachments [id=" + id + ", file_type=" + file_type
				+ ", store_url=" + store_url + "]";
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFile_type() {
		return file_type;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public String getStore_url() {
		return store_url;
	}
	public void setStore_url(String store_url) {
		this.store_url = store_url;
	}
	public Attachment(String id, String file_type, String store_url) {
		super();
		this.id = id;
		this.file_type = file_type;
		this.store_url = store_url;
	}
	public Attachment() {
	}
	

}
