/*
 * Immutable record of one launchable app's label, icon and package name, made by AppsLoader for
 * each package it keeps.
 */
package com.privilia.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the lists show it.
 */
public class AppModel {

	private final String label;
	private final Drawable icon;
	private final String packageName;

	public AppModel(String label, Drawable icon, String packageName) {
		this.label = label;
		this.icon = icon;
		this.packageName = packageName;
	}

	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getApplicationPackageName() {
		return packageName;
	}
}
