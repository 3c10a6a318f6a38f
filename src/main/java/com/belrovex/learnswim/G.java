package com.belrovex.learnswim;

public class G {
	// This device's chat name, filled by the first screen's initUsername.
	public static String username = null;
}
