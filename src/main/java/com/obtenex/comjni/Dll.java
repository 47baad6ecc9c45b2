/*
 * Loads the native bridge library once per JVM and holds pointer-size constants for native
 * layouts. start tries a load by library name, then the configured or default directory, then a
 * fixed fallback path, recording failures in LastLoadError. The key-taking entry points check a
 * trailing check digit, load the library and pass the key without that digit to native code.
 */
package com.obtenex.comjni;

import com.obtenex.axjni.impl.AxCreator;
import com.obtenex.comjni.enums.HResult;

import java.io.File;

public class Dll
{
	/**
	 * True when the sun.arch.data.model property contains 64; it selects the library name and the
	 * pointer size below.
	 */
	public static final boolean detected64bit = System.getProperty("sun.arch.data.model").indexOf("64") != -1;
	
	public static final String envPath = System.getProperty("com.obtenex.comjni.Dll.Path");
	public static final String strRFKey = System.getProperty("com.obtenex.comjni.Dll.RFKey");
	
	public static final String libName = detected64bit ? "izmjnicom64" : "izmjnicom";
	public static final String Path2 = "c:\\program files\\infozoom\\jacoZoom\\" + libName + ".dll";
	
	
	public static final byte cnVtblEntrySize = (byte) (detected64bit ? 8 : 4);
	public static final byte cnVtblSizeInt = 4;
	public static final byte cnOffsetAlignmentLong = (byte)(cnVtblEntrySize - 4);
	public static final byte cnOffsetAlignIntLong = (byte)(cnVtblEntrySize - 4);	
	
	/**
	 * Steps past a 4-byte int plus the padding to the next pointer-sized slot: position 0 becomes
	 * 4 on a 32-bit JVM and 8 on a 64-bit one.
	 */
	public static int AlignInt(int pos)
	{
		return pos + cnVtblSizeInt + cnOffsetAlignmentLong;		
	}

	
	static String Path = PathCombine(((envPath == null) ? "c:\\program files\\infozoom\\" : envPath), libName + ".dll");
	
	static boolean loaded = false;
	
	/**
	 * Adds a separator only when neither side supplies one, and returns the other argument when
	 * one is null or empty.
	 */
	static final String PathCombine(String basePath, final String name)
	{
		if(basePath == null || basePath.length() < 1) return name;
		if(name == null || name.length() < 1) return basePath;
		if(!basePath.endsWith(File.separator) && !name.startsWith(File.separator))
			basePath += File.separator;
		return basePath + name;
	}
	
	public static final RuntimeException exRegisterBeforeLoading = new RuntimeException("Must run register before loading " + libName + ".dll");
	public static final RuntimeException exRRRFBeforeLoading = new RuntimeException("Must run runRoyaltyFree before loading " + libName + ".dll");
	public static final IllegalArgumentException exBadUserID = new IllegalArgumentException("Bad UserId");
	public static final IllegalArgumentException exBadPwd = new IllegalArgumentException("Bad Password");
	
	static String LastLoadError;	
	
	public static String getLastLoadErrorString(){return LastLoadError;}
	
	/**
	 * 
	 * @param user Licensee registration ID, including its check digit
	 * @param pwd Licensee password, including its check digit
	 */
	static synchronized void register(final long user, final long pwd)
	{
		// Must run before loading. Both numbers drop their check digit, so 123 passes as 12. If
		// jniReg throws, the finally block sets loaded back to false even though the library is
		// loaded.
		if(loaded) throw exRegisterBeforeLoading;
		if(!checkPKZ(user)) throw exBadUserID;
		if(!checkPKZ(pwd)) throw exBadPwd;
		start();
		final long newUser = (user / 10);
		final long newPwd = (pwd / 10);
		boolean failed = true;
		try
		{
			jniReg((int)newUser, (int)newPwd);
			failed = false;
		}
		finally
		{
			loaded = !failed;
		}
	}

	static synchronized void register(final String fullPath, final long user, final long pwd)
	{
		if(loaded) throw exRegisterBeforeLoading;
		if(!checkPKZ(user)) throw exBadUserID;
		if(!checkPKZ(pwd)) throw exBadPwd;
		start(fullPath);
		final long newUser = (user / 10);
		final long newPwd = (pwd / 10);
		boolean failed = true;
		try
		{
			jniReg((int)newUser, (int)newPwd);
			failed = false;
		}
		finally
		{
			loaded = !failed;
		}
	}
	
	/**
	 * 
	 * @param key The royalty-free key, including its check digit
	 */
	public static synchronized void runRoyaltyFree(final long key)
	{
		if(loaded) throw exRRRFBeforeLoading;
		if(!checkPKZ(key)) throw exBadUserID;
		start();
		jniRunRF((int)(key / 10));
	}

	public static synchronized void runRoyaltyFree(final String fullPath, final long key)
	{
		if(loaded) throw exRRRFBeforeLoading;
		if(!checkPKZ(key)) throw exBadUserID;
		start(fullPath);
		jniRunRF((int)(key / 10));
	}


	public static synchronized void start()
	{

		// Reset on every call, even when already loaded, so only the latest attempt's messages
		// remain.
		LastLoadError = new String();
		
		if(!loaded)
		{
			try
			{
				System.loadLibrary(libName);
				Path = libName;
				loaded = true;
			}
			catch (Throwable t)
			{
				LastLoadError += ("System.loadLibrary failied with : " + t.getLocalizedMessage() + "\r\n");
				
				try
				{
					// The fixed fallback load below sits outside any catch, so its failure
					// propagates out of start with Path unchanged.
					System.load(Path);
					loaded = true;
				}
				catch (Throwable t2)
				{
					LastLoadError += ("System.load failied with : " + t2.getLocalizedMessage() + "\r\n");
					if(envPath != null)
					{
						LastLoadError += ("com.obtenex.comjni.Dll.Path = '" + envPath + "'\r\n");
					}
					System.load(Path2);
					Path = Path2;
					loaded = true;
				}
			}
			
			// An unparsable or non-positive property value leaves rfKey at or below 0 and is
			// skipped.
			if(strRFKey != null)
			{
				long rfKey = 0;
				try
				{
					rfKey = Long.parseLong(strRFKey);
				}
				catch (Throwable t)
				{}
				
				if(rfKey > 0) Dll.jniRunRF((int)(rfKey / 10));
			}
		}
	}

	public static synchronized boolean start(final String fullPath)
	{
		// Once loaded, this only reports whether the requested path matches the recorded Path,
		// ignoring case.
		if(loaded) return fullPath.equalsIgnoreCase(Path);
		
		String tempPath = fullPath;
		// A trailing slash or backslash marks a directory and gets the library file name appended,
		// though Path records fullPath as given.
		if(tempPath.endsWith("\\") || tempPath.endsWith("/"))
			tempPath += (libName + ".dll");
		
		LastLoadError = null;
		try
		{
			System.load(tempPath);
			Path = fullPath;
			loaded = true;
			return true;
		}
		catch (Throwable t)
		{
			LastLoadError = "System.load " + tempPath + " failed with " + t.getLocalizedMessage();
		}
		return false;
	}
	
	public static String getPath(){ return Path;}
	
	public static boolean isLoaded(){return loaded;}
	
	private static boolean checkPKZ(final long num)
	{
		final String numStr = Long.toString(num);
		// Compares the last decimal digit with calcPKZ of the rest; numbers below 10 fail.
		return (num > 0 && numStr.length() >= 2 && calcPKZ(Long.parseLong((numStr.substring(0, numStr.length() - 1)))) == (numStr.charAt(numStr.length() - 1) - '0'));
	}
	
	//Calculate numerical "Prüfziffer" for "Benutzerkennung" and "Kennwort"
	private static int calcPKZ(final long num)
	{
		final String numStr = Long.toString(num);
		int d1 = 0;
		int d2 = 0;
		for(int i = 0; i < numStr.length(); i++)
		{
			if(i % 2 == 0) d2 += numStr.charAt(i) - '0';
			else d1 += numStr.charAt(i) - '0';
		};
		// Digits at even positions from the left add to d2 and odd ones to d1, and the result
		// makes 3*d1+d2+digit a multiple of 10: for 12, 3*2+1 is 7, so the digit is 3 and 123
		// validates.
		return (10 - ((3 * d1 + d2) % 10)) % 10;
	}

	private static native void jniReg(int user, int pwd);
	private static native void jniRunRF(int key);

	public static void RegisterActiveXDll(String dllPath)
	{
		RegisterActiveXDll(dllPath, false);
	}
	
	public static void RegisterActiveXDll(String dllPath, boolean shellExecute)
	{
		if(!isLoaded()) start();
		jniRegisterActiveXDll(dllPath, shellExecute);
	}
	
	public static boolean isRegisteredIzmJniComAx() throws ComJniException
	{
		if(!isLoaded()) start();
		try
		{
			ComLib.progIdFromClsId(AxCreator.ClassID);
			return true;
		}
		catch (ComJniException cje)
		{
			// Only a class-not-registered result for the ActiveX creator's class id maps to false;
			// any other native error is rethrown.
			if(cje.ErrorCode == HResult.REGDB_E_CLASSNOTREG) return false;
			throw cje;
		}
	}
	
	public static void RegisterActiveXDll()
	{
		RegisterActiveXDll(false);
	}
	
	public static void RegisterActiveXDll(boolean shellExecute)
	{
		if(!isLoaded()) start();
		jniRegisterActiveXDll(null, shellExecute);
	}
	
	private static native void jniRegisterActiveXDll(String dllPath, boolean shellExecute);


	public static void useApartmentThreadingModel()
	{
		if(!isLoaded()) start();
		jniSetTM(2);
	}
	
	private static native void jniSetTM(int tm);
	
	static native void jniLoadLibrary(String path) throws ComJniException;

	public static void loadLibrary(String path) throws ComJniException
	{
		if(!isLoaded()) start();
		jniLoadLibrary(path);
	}
	
}
