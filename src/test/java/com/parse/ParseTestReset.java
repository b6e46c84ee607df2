package com.parse;

/** Clears Parse's static state, which would otherwise refuse a second initialize in one JVM. */
public class ParseTestReset {
	public static void reset() {
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
