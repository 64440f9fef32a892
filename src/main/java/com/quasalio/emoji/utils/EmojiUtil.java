package com.quasalio.emoji.utils;

/**
 * <p>表情字符的检测与过滤，用于不支持表情的资料项（昵称、学校、职业、公司）</p>
 * Emoji are the pictographs of the supplementary emoji blocks, the symbols that show as emoji by
 * default (⌚☔⚽⭐…), any character followed by the emoji variation selector U+FE0F (❤️), and the
 * loose pieces of emoji sequences (joiner, selectors, keycap, flag tags). A lone surrogate, the
 * remains of a broken emoji, counts too. Chinese, letters, digits, punctuation and text symbols
 * such as ★ ♪ ✿ do not.
 */
public final class EmojiUtil {

	/** 默认以表情显示的基本平面字符（Unicode Emoji_Presentation），成对表示闭区间 */
	private static final int[] BMP_EMOJI = {
			0x231A, 0x231B, 0x23E9, 0x23EC, 0x23F0, 0x23F0, 0x23F3, 0x23F3, 0x25FD, 0x25FE,
			0x2614, 0x2615, 0x2648, 0x2653, 0x267F, 0x267F, 0x2693, 0x2693, 0x26A1, 0x26A1,
			0x26AA, 0x26AB, 0x26BD, 0x26BE, 0x26C4, 0x26C5, 0x26CE, 0x26CE, 0x26D4, 0x26D4,
			0x26EA, 0x26EA, 0x26F2, 0x26F3, 0x26F5, 0x26F5, 0x26FA, 0x26FA, 0x26FD, 0x26FD,
			0x2705, 0x2705, 0x270A, 0x270B, 0x2728, 0x2728, 0x274C, 0x274C, 0x274E, 0x274E,
			0x2753, 0x2755, 0x2757, 0x2757, 0x2795, 0x2797, 0x27B0, 0x27B0, 0x27BF, 0x27BF,
			0x2B1B, 0x2B1C, 0x2B50, 0x2B50, 0x2B55, 0x2B55 };

	private static final int VARIATION_SELECTOR_EMOJI = 0xFE0F;

	private EmojiUtil() {
	}

	/**
	 * 是否含有表情字符
	 * @param source 文字，可为null
	 * @return null或空串时为false
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		int i = 0;
		while (i < source.length()) {
			// codePointAt joins a valid surrogate pair. A lone surrogate comes back as itself and
			// is matched by isEmoji.
			int codePoint = source.codePointAt(i);
			int next = i + Character.charCount(codePoint);
			// The character before U+FE0F counts as emoji. For example, U+2764 followed by U+FE0F
			// is a match.
			if (isEmoji(codePoint) || isFollowedBySelector(source, next)) {
				return true;
			}
			i = next;
		}
		return false;
	}

	/**
	 * 去掉其中的表情字符，其余字符按原顺序保留
	 * @param source 文字，可为null
	 * @return 过滤后的文字；null时返回null
	 */
	public static String filterEmoji(String source) {
		// Returns null for null, and returns the same instance when there is nothing to remove.
		if (!containsEmoji(source)) {
			return source;
		}
		StringBuilder buf = new StringBuilder(source.length());
		int i = 0;
		while (i < source.length()) {
			int codePoint = source.codePointAt(i);
			int next = i + Character.charCount(codePoint);
			// A base character followed by U+FE0F is dropped, and the selector is then dropped on
			// the next step. For example, U+2764 U+FE0F becomes "".
			if (!isEmoji(codePoint) && !isFollowedBySelector(source, next)) {
				buf.appendCodePoint(codePoint);
			}
			i = next;
		}
		return buf.toString();
	}

	/**
	 * Whether the character at index is U+FE0F, which asks for emoji display of the one before.
	 */
	private static boolean isFollowedBySelector(String source, int index) {
		// U+FE0F lies in the basic plane, so comparing a single char is enough.
		return index < source.length() && source.charAt(index) == VARIATION_SELECTOR_EMOJI;
	}

	private static boolean isEmoji(int codePoint) {
		if (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) { // 麻将、扑克、符号与象形、表情、交通、补充符号
			return true;
		}
		if (codePoint == 0x200D // 零宽连接符
				|| codePoint == 0x20E3 // 键帽
				|| codePoint == 0xFE0E || codePoint == VARIATION_SELECTOR_EMOJI // 变体选择符
				|| (codePoint >= 0xE0020 && codePoint <= 0xE007F) // 旗帜标签
				|| (codePoint >= Character.MIN_SURROGATE && codePoint <= Character.MAX_SURROGATE)) { // 残缺的代理字符
			return true;
		}
		// Entries are read as inclusive start and end pairs. The array length must stay even, or
		// BMP_EMOJI[i + 1] goes out of bounds.
		for (int i = 0; i < BMP_EMOJI.length; i += 2) {
			if (codePoint >= BMP_EMOJI[i] && codePoint <= BMP_EMOJI[i + 1]) {
				return true;
			}
		}
		return false;
	}
}
