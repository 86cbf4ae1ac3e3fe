/*
 * Holds the string constant REF_OPEN for the reference subtitle feature.
 */
package com.cm55.ve.subslot;

public interface RefKeys {
	
	public static final String OPEN_REF_NAME = "REF_OPEN";
	
}
