/*
 * Finds the native window handle behind an AWT component, along with the component's offset from
 * that window. Loading the class runs init, which looks up sun.awt drawing-surface methods by
 * reflection. If any of those lookups fails, init sets up a WFramePeer-based handle reader instead
 * and loads jawt. getHWNDFromSurface reads the handle for a single component by whichever path
 * init prepared. The surface-info methods walk up the parent chain until they find a handle or a
 * heavyweight component, summing component locations into a SurfaceInfoImpl. The flags and Method
 * fields are static and shared by every call.
 */
package com.obtenex.win;

import java.awt.Component;
import java.awt.Point;
import java.lang.reflect.Method;

public class Util
{
	/**
	 * Set by init's first block; some fields may be set even when a later lookup in that block
	 * fails.
	 */
	static Method sun_awt_DrawingSurface_getDrawingSurfaceInfo;
	static Method sun_awt_DrawingSurfaceInfo_lock;
	static Method sun_awt_DrawingSurfaceInfo_unlock;
	static Method sun_awt_DrawingSurfaceInfo_getSurface;
	static Method sun_awt_Win32DrawingSurface_getHWND;
	static Method java_awt_Component_getPeer;


	/**
	 * True only if every lookup in init's first block succeeded; it selects the reflection path in
	 * getHWNDFromSurface and getJSurfaceInfoImpl.
	 */
	static boolean bJavaAccessHWND;
	static boolean bInitialized;
	/**
	 * Fallback handle reader; stays null if WFramePeer or its getHWnd method cannot be found.
	 */
	static IGetHWND HWNDPeer;

	/**
	 * Method.invoke and Class.getMethod both accept a null array as meaning no arguments.
	 */
	static final Object[] noArgs = null;
	static final Class<?>[] paramless = null;


	static
	{
		bJavaAccessHWND = false;
		bInitialized = false;
		HWNDPeer = null;
		init();
	}

	static void init()
	{
		// Set before the lookups, so getHWNDFromSurface does not run init again even when the
		// lookups fail.
		bInitialized = true;
		try
		{
			Class sun_awt_DrawingSurfaceInfo = Class.forName("sun.awt.DrawingSurfaceInfo");
			Class sun_awt_Win32DrawingSurface = Class.forName("sun.awt.Win32DrawingSurface");
			Class sun_awt_DrawingSurface = Class.forName("sun.awt.DrawingSurface");

			sun_awt_DrawingSurface_getDrawingSurfaceInfo = sun_awt_DrawingSurface.getDeclaredMethod("getDrawingSurfaceInfo", paramless);
			sun_awt_DrawingSurfaceInfo_lock = sun_awt_DrawingSurfaceInfo.getMethod("lock", paramless);
			sun_awt_DrawingSurfaceInfo_unlock = sun_awt_DrawingSurfaceInfo.getMethod("unlock", paramless);
			sun_awt_DrawingSurfaceInfo_getSurface = sun_awt_DrawingSurfaceInfo.getMethod("getSurface", paramless);
			sun_awt_Win32DrawingSurface_getHWND = sun_awt_Win32DrawingSurface.getMethod("getHWnd", paramless);
			java_awt_Component_getPeer = Component.class.getMethod("getPeer", paramless);
			// Reached only if no lookup above threw; any exception leaves the flag false and sends
			// init into the fallback path.
			bJavaAccessHWND = true;
		}
		catch (Exception e)
		{
		}
		if (!bJavaAccessHWND)
		{
			// Запасной путь: хэндл берётся через peer окна WFramePeer
			try
			{
				java_awt_Component_getPeer = Component.class.getMethod("getPeer", paramless);

				Class sun_awt_windows_WFramePeer = Class.forName("sun.awt.windows.WFramePeer");
				final Method getHWND = sun_awt_windows_WFramePeer.getMethod("getHWnd", paramless);
				HWNDPeer = new IGetHWND()
				{
					@Override
					public long getHWND(Component component)
					{
						try
						{
							Object peer = java_awt_Component_getPeer.invoke(component, noArgs);
							if (peer == null) return 0;
							// Class.cast throws ClassCastException when the peer is not a
							// WFramePeer, and the catch below turns that into 0.
							Object framePeer = sun_awt_windows_WFramePeer.cast(peer);
							if (framePeer == null) return 0;		
							Object val = getHWND.invoke(framePeer, noArgs);
							if (val == null) return 0;
							Class valClass = val.getClass();
							if (int.class.equals(valClass)) return int.class.cast(val).intValue();
							// Method.invoke returns the result boxed; an Integer or Long is
							// widened to long, and any other type gives 0.
							if (Integer.class.equals(valClass)) return ((Integer)val).intValue();
							if (long.class.equals(valClass)) return long.class.cast(val).longValue();
							if (Long.class.equals(valClass)) return ((Long)val).longValue();
							return 0;
						}
						catch (Exception e)
						{
							return 0;
						}
					}
				};
			}
			catch (Exception e)
			{
			}
		}

		if (!bJavaAccessHWND)
		{
			// Runs whenever the reflection path failed, even if HWNDPeer was created.
			checkLoadLibs();
		}
	}

	static void checkLoadLibs()
	{
		try
		{
			System.loadLibrary("jawt");
		}
		catch (UnsatisfiedLinkError e)
		{
			// Tolerates only the error saying the library is already loaded in another class
			// loader; any other link error is rethrown.
			if (!e.getMessage().contains("already loaded in another classloader"))
				throw e;
		}
	}

	
	/**
	 * Throws IllegalArgumentException when component is null or when no ancestor yields a handle.
	 */
	public static long getHWND(java.awt.Component component)
	{
		return getSurfaceInfo(component).getHWND();
	}

	/**
	 * On the non-reflection path, the handle comes from native code for the nearest heavyweight
	 * ancestor.
	 */
	public static long getJHWND(java.awt.Component component)
	{
		return getJSurfaceInfo(component).getHWND();
	}
	/**
	 * Returns 0 when no handle was obtained; exceptions from the reflective or native calls are
	 * swallowed and also give 0.
	 */
	static long getHWNDFromSurface(Component comp)
	{
		long hwnd = 0;
		if (comp == null) throw new IllegalArgumentException();
		if (!bInitialized) init();
		if (bJavaAccessHWND)
		{
			Object peer = null;
			try
			{
				peer = java_awt_Component_getPeer.invoke(comp, noArgs);
			}
			catch (Exception e)
			{
			}
			if (peer != null)
			{
				try
				{
					Object surfaceInfo = sun_awt_DrawingSurface_getDrawingSurfaceInfo.invoke(peer, noArgs);
					if (null != surfaceInfo)
					{
						sun_awt_DrawingSurfaceInfo_lock.invoke(surfaceInfo, noArgs);
						Object surface = sun_awt_DrawingSurfaceInfo_getSurface.invoke(surfaceInfo, noArgs);
						Object objHWND = sun_awt_Win32DrawingSurface_getHWND.invoke(surface, noArgs);
						// The handle is read as an Integer and widened to long, and the unlock
						// call comes after that read.
						hwnd = ((Integer)objHWND).intValue();
						sun_awt_DrawingSurfaceInfo_unlock.invoke(surfaceInfo, noArgs);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			if (HWNDPeer != null)
				hwnd = HWNDPeer.getHWND(comp);
			// Asks native code only when the WFramePeer reader is missing or returned 0.
			if (hwnd == 0)
			{
				try
				{
					hwnd = NativeSurfaceHelper.getHWND(comp);
				}
				catch (Exception e)
				{
				}
			}
		}
		return hwnd;
	}
	static class SurfaceInfoImpl implements SurfaceInfo
	{
		@Override
		public long getHWND()
		{
			return m_HWND;
		}

		@Override
		public int getOffsetX()
		{
			return offset.x;
		}

		@Override
		public int getOffsetY()
		{
			return offset.y;
		}

		/**
		 * Offsets accumulate, so repeated calls add up the points.
		 */
		void addOffset(Point p)
		{
			offset.x += p.x;
			offset.y += p.y;
		}


		long m_HWND = 0;
		Point offset = new Point(0,0);
	}

	static interface IGetHWND
	{
		public long getHWND(Component component);
	}

	/**
	 * Получить информацию о поверхности окна, на котором можно рисовать.
	 * Если поверхность принадлежит не целевой компоненте, смещение от неё можно узнать с помощью getOffsetX/getOffsetY.
	 * В облегчённом режиме хэндл через native-вызов не запрашивается.
	 * @param component клиентская компонента которую требуется отрисовать
	 * @return SurfaceInfo
	 */
	public static SurfaceInfo getJSurfaceInfoLight(java.awt.Component component)
	{
		return getJSurfaceInfoImpl(component,true);
	}

	/**
	 * light only matters on the non-reflection path, where it skips the native handle call and
	 * leaves m_HWND at 0.
	 */
	static SurfaceInfoImpl getJSurfaceInfoImpl(java.awt.Component component, boolean light)
	{
		if (component == null) throw new IllegalArgumentException();

		java.awt.Component comp = component;

		SurfaceInfoImpl surfaceInfo = new SurfaceInfoImpl();

		java.awt.Point prevPos = new java.awt.Point();

		if (bJavaAccessHWND)
		{				
			// Offset trace: a button at (10,5) sits in a panel at (20,30), inside a frame that has
			// a handle. The first step moves to the panel and adds (0,0); the second moves to the
			// frame and adds (20,30). The offset is therefore (20,30), because the target's own
			// location is never added.
			while ((surfaceInfo.m_HWND = getHWNDFromSurface(comp)) == 0)
			{
				comp = comp.getParent();
				if (comp == null) break;
				surfaceInfo.addOffset(prevPos);
				prevPos = comp.getLocation();
			}
			if (comp == null)
				throw new IllegalArgumentException("No DrawingSurface found");
			return surfaceInfo;
		}
		else
		{
			// Поиск ближайшей тяжеловесной компоненты
			while (comp.isLightweight())
			{
				// Uses the same offset accumulation as the loop above, but stops at the first
				// heavyweight component rather than the first one with a handle.
				comp = comp.getParent();
				if (comp == null) break;
				surfaceInfo.addOffset(prevPos);
				prevPos = comp.getLocation();
			}
		}
		if (comp == null)
			throw new IllegalArgumentException("No DrawingSurface found");
		// Only the full variant asks NativeSurfaceHelper for the handle of the heavyweight
		// component that was found.
		if (!light)
		{
			surfaceInfo.m_HWND = NativeSurfaceHelper.getHWND(comp);
		}
		return surfaceInfo;
	}


	public static SurfaceInfo getJSurfaceInfo(java.awt.Component component)
	{
		return getJSurfaceInfoImpl(component,false);
	}

	/**
	 * Always walks using getHWNDFromSurface. On the fallback path it therefore stops at the first
	 * component for which HWNDPeer or the native call returns a nonzero handle.
	 */
	public static SurfaceInfo getSurfaceInfo(java.awt.Component component)
	{
		if (component == null) throw new IllegalArgumentException();

		SurfaceInfoImpl surfaceInfo = new SurfaceInfoImpl();
		java.awt.Point prevPos = new java.awt.Point();
		java.awt.Component comp = component;
		while ((surfaceInfo.m_HWND = getHWNDFromSurface(comp)) == 0)
		{
			comp  =comp.getParent();
			if (comp == null)break;
			surfaceInfo.addOffset(prevPos);
			prevPos = comp.getLocation();
		}
		if (comp == null)
			throw new IllegalArgumentException("No DrawingSurface found");
		return surfaceInfo;
	}


	public static long getFocusOwnerHWND()
	{
		return NativeSurfaceHelper.getFocusOwnerHWND();
	}

	/**
	 * Проверяет является ли hWND дочерним (прямым или не прямым, не важно) для parentHWND
	 */
	public static boolean isChild(int parentHWND, int hWND)
	{
		// The int handles are widened to long for the native call, so negative values are
		// sign-extended.
		return NativeSurfaceHelper.isChildHWND(parentHWND, hWND);
	}

}
