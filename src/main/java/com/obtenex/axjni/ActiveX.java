package com.obtenex.axjni;

import com.obtenex.axjni.event.AxEventListener;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IUnknown;
import com.obtenex.util.Guid;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
ActiveX is an active visual component.<br>
Inherits interface and functionality of java.awt.Canvas.<br>
ActiveX hosts an ActiveX control created from a ProgID or a class id.<br>
*/

public class ActiveX extends Canvas 
{

	/**
	 * The constructors only record how the control is to be created; nothing native is created
	 * here.
	 */
	public ActiveX(String a_sProgID)
	{
		super();  
		m_ax.init(a_sProgID);
	}

	public ActiveX(Guid a_iClassID)
	{
		super();  
		m_ax.init(a_iClassID);
	}

	public ActiveX(Guid a_iClassID, String a_sLicense)
	{
		super();
		m_ax.init(a_iClassID, a_sLicense);
	}

	public ActiveX(String a_sProgID, String a_sLicense)
	{
		super();
		m_ax.init(a_sProgID, a_sLicense);
	}

	/**
	Unmarshalled interface pointer of the hosted control.
	*/
	public long getUnmarshalledControlPtr()
	{
		return m_ax.getUnmarshalledControlPtr();
	}

	/**
	IUnknown interface of the hosted control, or null when no control is created.
	*/
	public IUnknown getUnknown()
	{
		return m_ax.getUnknown();
	}

	/**
	Lists the verbs the hosted control can perform, or null when they cannot be queried.<br>
	*/
	public OleVerb[] getVerbs()
	{
		return m_ax.getVerbs();
	}


	/**
	Asks the hosted control to perform the given OLE verb.<br>
	*/
	public void doVerb(int a_iVerb)
	{
		m_ax.doVerb(a_iVerb);
	}

	/**
	ActiveX ambient properies is a set of ActiveX container provided properties queried by an ActiveX object.<br>
	*/
	public IAmbients getAmbients()
	{
		return m_ax.getAmbients();
	}

	@Override
	public void addNotify()
	{
		// Super runs first so that the native peer exists when the wrapper is notified.
		super.addNotify();
		m_ax.onAddNotify();
	}

	@Override
	public void setLocation(int a_iX, int a_iY)
	{
		// Super runs first so the surface is resized to the bounds just set. Every location, size
		// and bounds override below follows this order.
		super.setLocation(a_iX, a_iY);
		m_ax.resizeSurface();
	}

	@Override
	public void setLocation(Point a_point)
	{
		super.setLocation(a_point);
		m_ax.resizeSurface();
	}

	@Override
	public void setSize(int a_iWidth, int a_iHeight)
	{
		super.setSize(a_iWidth, a_iHeight);
		m_ax.resizeSurface();
	}

	@Override
	public void setSize(Dimension a_size)
	{
		super.setSize(a_size);
		m_ax.resizeSurface();
	}

	@Override
	public void setBounds(int a_iX, int a_iY, int a_iWidth, int a_iHeight)
	{
		super.setBounds(a_iX, a_iY, a_iWidth, a_iHeight);
		m_ax.resizeSurface();
	}

	@Override
	public void setBounds(Rectangle a_r)
	{
		super.setBounds(a_r);
		m_ax.resizeSurface();
	}

	@Override
	public void removeNotify()
	{
		// The wrapper is notified before super, while the native peer still exists;
		// super.removeNotify destroys the peer.
		m_ax.onRemoveNotify();
		super.removeNotify();
	}

	/**
	ActiveX allow system Tab key transfer control from and into the object itself.<br>
	@return true.
	*/
	@Override
	public boolean isFocusTraversable()
	{
		return true;
	}

	/**
	 * This component must report itself as heavyweight, because it owns a native window.
	 */
	@Override
	public boolean isLightweight()
	{
		return false;
	}


	/** 
	Releases the resources held by this ActiveX.
	*/
	public void release()
	{
		m_ax.release();
	}

	/** 
	Whether this component allows reparenting.<br>
	*/
	public boolean getReparenting()
	{
		return m_ax.m_bAllowReparenting;
	}

	public void setReparenting(boolean a_bAllowReparenting)
	{
		m_ax.m_bAllowReparenting = a_bAllowReparenting;
	}


	/**
	Registers a listener notified when the control has been initialized (init)<br>
	and when it is being shut down (done).
	*/
	public void addAxEventListener(AxEventListener a_oDLis)
	{
		m_ax.addListener(a_oDLis);
	}


	public void removeAxEventListener(AxEventListener a_oDLis)
	{
		m_ax.removeListener(a_oDLis);
	}


	@Override
	protected void processEvent(AWTEvent a_oEvent)
	{
		// Every AxEvent is consumed by the wrapper and never reaches Canvas processing. All other
		// events go to Canvas.
		if (!m_ax.processEvent(a_oEvent))
			super.processEvent(a_oEvent);
	}

	
	/**
		Performing stuff for component native coloring
		*/
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		// The hosted control is notified only after Canvas has painted.
		m_ax.onPaint();
	}

	public void setAxCreator(IAxCreator a_creator)
	{
		m_ax.setAxCreator(a_creator);
	}

	public IAxCreator getAxCreator() throws ComJniException
	{
		com.obtenex.axjni.impl.IAxCreator axCreator = m_ax.getAxCreator();
		if (axCreator == null)
			return null;
		// Returns null when no creator is set. Otherwise a new wrapper is built on every call.
		return new AxCreator(axCreator);
	}


	static native OleVerb[] jniGetVerbs(long a_ptr);

	/**
	Make a call in the thread this ActiveX lives in
	*/
	public void staCall(Runnable a_job)
	{
		// The job is silently dropped when no control has been created.
		m_ax.call(a_job);
	}


	/**
	@param a_bOnlyAxCreator when true the creator is cleared, otherwise it is set from registryPath
	@param registryPath path used to set the creator when a_bOnlyAxCreator is false
	@throws ComJniException when the creator cannot be set from the path
	*/
	@Deprecated
	public void useRegistry(boolean a_bOnlyAxCreator, String registryPath) throws ComJniException
	{
		if (a_bOnlyAxCreator)
			m_ax.setAxCreator(null);
		else
			m_ax.setAxCreatorFromPath(registryPath);
	}

	
	AxWrap m_ax = new AxWrap(this);

	private static final long serialVersionUID = 5561845247125284384L;

	}
