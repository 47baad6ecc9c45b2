/*
 * Plain mutable holder with two public boolean flags and no logic.
 */
package com.obtenex.comjni;

/**
 * The licence information of a class factory (IClassFactory2.GetLicInfo).
 */
public class LicInfo
{
	public boolean fRuntimeKeyAvail;
	public boolean fLicVerified;
}
