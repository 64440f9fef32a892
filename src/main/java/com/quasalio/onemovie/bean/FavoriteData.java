/*
 * Plain holder for one favorite record: an integer id, a type string, a creation time kept as
 * text, and a nested Favorite object, each exposed through a matching getter and setter.
 */
package com.quasalio.onemovie.bean;

public class FavoriteData {
	private int id;
	private String favorites_type;
	private String created_at;
	private Favorite favorites;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFavorites_type() {
		return favorites_type;
	}
	public void setFavorites_type(String favorites_type) {
		this.favorites_type = favorites_type;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public Favorite getFavorites() {
		return favorites;
	}
	public void setFavorites(Favorite favorites) {
		this.favorites = favorites;
	}
	

}
