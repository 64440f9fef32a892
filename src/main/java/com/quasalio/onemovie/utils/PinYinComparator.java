/*
 * Orders users for a letter-indexed list in three steps: the "#" group goes last, then users sort
 * by letter, then by nickname pinyin.
 */
package com.quasalio.onemovie.utils;

import com.quasalio.onemovie.bean.PYUserInfo;

import java.util.Comparator;

/**
 * 按拼音排序用户：先按首字母（"#" 排在最后），再按昵称的全拼
 */
public class PinYinComparator implements Comparator<PYUserInfo> {

	@Override
	public int compare(PYUserInfo o1, PYUserInfo o2) {
		boolean other1 = "#".equals(o1.getLetter());
		boolean other2 = "#".equals(o2.getLetter());
		// When exactly one letter is "#", that user sorts last whatever the other letter is.
		// getLetter must be non-null for both users, since compareTo is called on it.
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int byLetter = o1.getLetter().compareTo(o2.getLetter());
		if (byLetter != 0) {
			return byLetter;
		}
		// Ties on the letter fall back to full pinyin, so "lisi" sorts before "liuwu".
		return HanziToPinyin.getFullPinYin(o1.getNickname()).compareTo(HanziToPinyin.getFullPinYin(o2.getNickname()));
	}
}
