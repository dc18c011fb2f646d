package com.dranonix.Easy7;

/**
 * 输入检查
 */
public class CLS_Check {

	/**
	 * True when the text is one or more digits and nothing else.
	 */
	public static boolean CheckNum(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
