/*
 * Binds directory paths through ADsApi, wraps the result as IDispatch and drives it by name. It
 * checks property gets, the Put/Get/SetInfo/GetInfo cache cycle, and how each path form splits
 * into Name, Class and Parent. Failures are checked by the HRESULT held in
 * ComJniException.ErrorCode.
 */
package com.obtenex.winads;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.IPersist;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.jcw.IDispatchJCW;
import org.junit.jupiter.api.Test;

class ADsApiTest
{
	/**
	 * These are compared against ComJniException.ErrorCode, an int, so hex literals above
	 * 0x7FFFFFFF are negative ints.
	 */
	static final int E_ADS_BAD_PATHNAME = 0x80005000, E_ADS_PROPERTY_NOT_FOUND = 0x8000500D, E_NOINTERFACE = 0x80004002;

	/**
	 * Asks for the IDispatch IID, then wraps the IUnknown that comes back.
	 */
	static IDispatch bind(String path) throws ComJniException
	{
		return IDispatchJCW.getIDispatchFromUnknown(ADsApi.getObject(path, IDispatch.IID));
	}

	/**
	 * Calls the object's Get method with one attribute name and reads the result as a string. It
	 * throws if the attribute is absent.
	 */
	static String get(IDispatch o, String attr) throws ComJniException
	{
		return o.invokeMethod("Get", new Variant[] { new Variant(attr) }).getString();
	}

	@Test
	void directoryObjectsKeepTheirAttributes() throws Exception
	{
		String path = "LDAP://CN=Ann,OU=Staff,DC=example,DC=com";
		IDispatch ann = bind(path);
		assertEquals("CN=Ann", ann.invokeGet("Name").getString());
		assertEquals("user", ann.invokeGet("class").getString());
		assertEquals(path, ann.invokeGet("ADsPath").getString());
		assertEquals("LDAP://OU=Staff,DC=example,DC=com", ann.invokeGet("Parent").getString());
		// Put changes only this object's cache. Get finds the value under a differently cased
		// name, while a fresh bind of the same path does not see it and throws.
		ann.invokeMethod("Put", new Variant[] { new Variant("mail"), new Variant("ann@example.com") });
		assertEquals("ann@example.com", get(ann, "Mail"));
		ComJniException e = assertThrows(ComJniException.class, () -> get(bind(path), "mail"));
		assertEquals(E_ADS_PROPERTY_NOT_FOUND, e.ErrorCode);
		// SetInfo writes the cache out, so the object opened next, with credentials and flag 1,
		// reads the saved value.
		ann.invokeMethod("SetInfo", null);
		IDispatch again = IDispatchJCW.getIDispatchFromUnknown(ADsApi.openObject(path, "admin", "secret", 1, IDispatch.IID));
		assertEquals("ann@example.com", get(again, "mail"));
		again.invokeMethod("Put", new Variant[] { new Variant("mail"), new Variant("changed") });
		// GetInfo reloads from the store and drops the unsaved Put.
		again.invokeMethod("GetInfo", null);
		assertEquals("ann@example.com", get(again, "mail"));
		// Asking for an interface the object lacks throws with the no-interface code.
		assertEquals(E_NOINTERFACE, assertThrows(ComJniException.class, () -> ADsApi.getObject(path, IPersist.IID)).ErrorCode);
	}

	@Test
	void eachPathForm() throws Exception
	{
		// Each row holds a path, then its expected Name, Class and Parent. An escaped comma stays
		// in the name, a top-level object's parent is just the scheme and colon, and a ",computer"
		// suffix sets the class.
		String[][] forms = {
			{ "LDAP://dc1.example.com/OU=Staff,DC=example", "OU=Staff", "organizationalUnit", "LDAP://dc1.example.com/DC=example" },
			{ "LDAP://CN=Smith\\, Jo,DC=example", "CN=Smith\\, Jo", "user", "LDAP://DC=example" },
			{ "LDAP://DC=com", "DC=com", "domainDNS", "LDAP:" },
			{ "WinNT://host/name", "name", "User", "WinNT://host" },
			{ "WinNT://dom/host,computer", "host", "computer", "WinNT://dom" },
			{ "WinNT://WORKGROUP", "WORKGROUP", "Domain", "WinNT:" } };
		for (String[] f : forms)
		{
			IDispatch o = bind(f[0]);
			assertEquals(f[1], o.invokeGet("Name").getString(), f[0]);
			assertEquals(f[2], o.invokeGet("Class").getString(), f[0]);
			assertEquals(f[3], o.invokeGet("Parent").getString(), f[0]);
		}
		// Each of these malformed paths must throw the bad-pathname code. The path is passed as
		// the assertion message so a failure shows which one.
		for (String bad : new String[] { "", "LDAP://", "LDAP://Ann", "LDAP://CN=,DC=x", "LDAP://CN=a,", "WinNT://", "WinNT://host/", "WinNT://a//b", "ftp://x", "CN=a,DC=b" })
		{
			ComJniException e = assertThrows(ComJniException.class, () -> ADsApi.getObject(bad, IDispatch.IID), bad);
			assertEquals(E_ADS_BAD_PATHNAME, e.ErrorCode, bad);
		}
	}
}
