/*
 * Empty implementation of ICallbackSupport, so a listener overrides only the callbacks it needs.
 */
package com.obtenex.axjni.impl;

public class ICallbackSupportAdapter implements com.obtenex.axjni.impl.ICallbackSupport {

	public void onSetMenu(final long oleMenu0, final long comMenu1) {}

	public void onActivate(final boolean active0) {}

}
