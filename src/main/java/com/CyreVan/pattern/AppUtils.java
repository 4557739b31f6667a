/*
 * Keeps app-wide ad unit identifiers and a store link in mutable static fields that the activities
 * read.
 */
package com.CyreVan.pattern;

public class AppUtils {
	
	public static String BANNER_AD_PUB_ID = "ca-app-pub-0000000000000000/0000000000";
	public static String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-0000000000000000/0000000000";
	
	public static String MORE_APPS_LINK = "https://play.google.com/store/apps/developer?id=Example+Developer";
}
