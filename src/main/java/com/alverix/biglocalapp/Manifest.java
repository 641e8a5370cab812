/*
 * Defines the app's C2D_MESSAGE permission name as a string constant inside a nested permission
 * class.
 */
package com.alverix.biglocalapp;

/** Permission declaration */
public final class Manifest
{
	
	///////////////////////////////////////////////////////////////////////
	// Consts
	
	public static final class permission
	{
		public static final String C2D_MESSAGE	= "com.alverix.biglocalapp.permission.C2D_MESSAGE";
	};
	
}	// end Manifest
