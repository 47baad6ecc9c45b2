package com.obtenex.axjni;

public interface IAmbients extends com.obtenex.comjni.IDispatch
{
	public void setAllowWindowlessActivation(boolean value) throws com.obtenex.comjni.ComJniException;

	public boolean getAllowWindowlessActivation() throws com.obtenex.comjni.ComJniException;

	public void setBackColor(int value) throws com.obtenex.comjni.ComJniException;

	public int getBackColor() throws com.obtenex.comjni.ComJniException;

	public void setForeColor(int value) throws com.obtenex.comjni.ComJniException;

	public int getForeColor() throws com.obtenex.comjni.ComJniException;

	public void setLocaleID(int value) throws com.obtenex.comjni.ComJniException;

	public int getLocaleID() throws com.obtenex.comjni.ComJniException;

	public void setUserMode(boolean value) throws com.obtenex.comjni.ComJniException;

	public boolean getUserMode() throws com.obtenex.comjni.ComJniException;

	public void setDisplayAsDefault(boolean value) throws com.obtenex.comjni.ComJniException;

	public boolean getDisplayAsDefault() throws com.obtenex.comjni.ComJniException;

	public void setFont(com.obtenex.comjni.Font value) throws com.obtenex.comjni.ComJniException;

	public com.obtenex.comjni.Font getFont() throws com.obtenex.comjni.ComJniException;

	public void setMessageReflect(boolean value) throws com.obtenex.comjni.ComJniException;

	public boolean getMessageReflect() throws com.obtenex.comjni.ComJniException;

	public void getShowGrabHandles(boolean[] result) throws com.obtenex.comjni.ComJniException;

	public void getShowHatching(boolean[] result) throws com.obtenex.comjni.ComJniException;

	public void setDocHostFlags(int value) throws com.obtenex.comjni.ComJniException;

	public int getDocHostFlags() throws com.obtenex.comjni.ComJniException;

	public void setDocHostDoubleClickFlags(int value) throws com.obtenex.comjni.ComJniException;

	public int getDocHostDoubleClickFlags() throws com.obtenex.comjni.ComJniException;

	public void setAllowContextMenu(boolean value) throws com.obtenex.comjni.ComJniException;

	public boolean getAllowContextMenu() throws com.obtenex.comjni.ComJniException;

	public void setAllowShowUI(boolean value) throws com.obtenex.comjni.ComJniException;

	public boolean getAllowShowUI() throws com.obtenex.comjni.ComJniException;

	public void setOptionKeyPath(String value) throws com.obtenex.comjni.ComJniException;

	public String getOptionKeyPath() throws com.obtenex.comjni.ComJniException;
}
