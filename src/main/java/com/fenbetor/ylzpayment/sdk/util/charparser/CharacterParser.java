package com.fenbetor.ylzpayment.sdk.util.charparser;

import java.nio.charset.Charset;

/**
 * 汉字转拼音: gives each common Chinese character the first letter of its pinyin, from its GB2312
 * code (GB2312's first level is in pinyin order); other characters stay as they are, lowercased.
 * "建设" gives "js": enough to sort banks by letter and to find them by typed letters (a character
 * with two readings gets the one its GB2312 place gives).
 */
public class CharacterParser {
	/** GB2312 codes where each letter's characters begin; the last one ends the first level. */
	private static final int[] BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA};
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static CharacterParser instance;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSpelling(String chs) {
		StringBuilder spelling = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String ch = chs.substring(i, i + 1);
			byte[] bytes = ch.getBytes(GB2312);
			char letter = 0;
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				for (int j = 0; j < LETTERS.length(); j++) {
					if (code >= BOUNDS[j] && code < BOUNDS[j + 1]) {
						letter = LETTERS.charAt(j);
					}
				}
			}
			spelling.append(letter != 0 ? String.valueOf(letter) : ch.toLowerCase());
		}
		return spelling.toString();
	}
}
