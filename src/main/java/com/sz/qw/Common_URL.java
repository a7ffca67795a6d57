/*
 * Holds the base server address that request URLs are built on.
 */
package com.sz.qw;

public class Common_URL {
	public static final String BASE_URL="https://cloud.example";

}
