/*
 * Mutable holder for a music entry's display flag, file name, URL text and length.
 */
package com.quasalio.onemovie.bean;

public class Music{
	boolean isDisplay;
	String fileName;
	String mapUrl;
	int Length;

	public boolean getDisplay() {
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public int getLength() {
		return Length;
	}

	/**
	 * The field is the capitalised Length, so the lowercase parameter doesn't shadow it.
	 */
	public void setLength(int length) {
		Length = length;
	}
}
