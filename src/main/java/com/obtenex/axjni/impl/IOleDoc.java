/*
 * Declares the dispatch interface, identified by IID, of a compound document surface. As an
 * IWinSurface it shares the window placement calls with the control server. IAxCreator.createDoc
 * returns this type. Content is loaded with open or createNew, driven with activate, deactivate,
 * save and close, and reached through getDocument as an IDispatch. The open and save overloads
 * differ only in the trailing arguments they add.
 */
package com.obtenex.axjni.impl;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.util.Guid;

/** 
 *
 * <code>IOleDoc</code> represents an individual compound document
 * hosted in a native window.
 */
public interface IOleDoc extends IWinSurface {

	public static final Guid IID = new Guid(0x8B43CC0B,(short)0xB4E3,(short)0x40B0,new char[]{});

	public IOleCommandTarget getOleCommandTarget()
		throws ComJniException
		;
	/**
	 * Replaces the command target that getOleCommandTarget returns.
	 */
	public void setOleCommandTarget(final IOleCommandTarget oct0)
		throws ComJniException
	;
	public void createNew(final java.lang.String mtypeScenario0)
		throws ComJniException
	;
	public void deactivate()
		throws ComJniException
	;	
	public void open(final java.lang.String url0, final boolean newWindow1)
		throws ComJniException
	;	
	/**
	 * Same as the two-argument open, plus an extra argument string.
	 */
	public void open(final java.lang.String url0, final boolean newWindow1, final java.lang.String args2)
		throws ComJniException
	;	
	public void close()
		throws ComJniException
	;
	public void setToolbars(final boolean show0)
		throws ComJniException
	;
	public boolean getToolbars()
		throws ComJniException
	;
	public void activate()
		throws ComJniException
	;
	public IDispatch getDocument()
		throws ComJniException
	;
	public void save()
		throws ComJniException
	;
	public void save(final java.lang.String filePathName0)
		throws ComJniException
	;
	/**
	 * Adds a boolean reset flag to the one-path save.
	 */
	public void save(final java.lang.String filePathName0, final boolean reset1)
		throws ComJniException
	;
	public int getMenuMode()
		throws ComJniException
	;
	/**
	 * Takes menu flags as an int, the same type getMenuMode returns.
	 */
	public void setMenuMode(final int menuFlags0)
		throws ComJniException
	;
	public void appActivate(final boolean active0)
		throws ComJniException
	;
	/**
	 * Same raw-container accessor as IAxCtlServer, returning a long.
	 */
	public long getUnmarshalledRawContainer() 
		throws ComJniException;
}
