/*
 * Converts Chinese text to lowercase, toneless pinyin with the platform ICU transliterator, which
 * is built once and then reused.
 */
package com.quasalio.onemovie.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音，用平台的 ICU 转写
 */
public final class HanziToPinyin {

	private static Transliterator sTransliterator;

	private HanziToPinyin() {
	}

	/**
	 * 全拼：小写、不带声调和空格，如 "张三" 为 "zhangsan"；字母和数字原样保留
	 */
	public static synchronized String getFullPinYin(String text) {
		if (text == null) {
			return "";
		}
		if (sTransliterator == null) {
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		// Han-Latin gives spaced, accented syllables and Latin-ASCII strips the accents; removing
		// every space then also joins words that were separate in the input.
		return sTransliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.ROOT);
	}
}
