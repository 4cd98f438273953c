/*
 * Plain stand-in for the Crashlytics kit that Fabric starts; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
