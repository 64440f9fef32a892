package com.quasalio.onemovie.constant;

/**
 * Database Configurations
 */
public class Configuration {
	/**
	 * Update version of database
	 */
	public final static int DB_VERSION = 1;
	/**
	 * Name of database file
	 */
	public final static String DB_NAME = "cities.db";
	/**
	 * Path of assets
	 */
	public final static String DB_PATH = "assets";
	/**
	 * old version number of database
	 */
	public static int oldVersion = -1;
}
