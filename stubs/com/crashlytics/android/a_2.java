/*
 * Plain stand-in for the Crashlytics kit (ProGuard name a_2) that Fabric starts; it reports
 * nothing.
 */
package com.crashlytics.android;

public class a_2 {
}
