/*
 * Declares adding and removing a WinMsgListener.
 */
package com.obtenex.axjni;

import com.obtenex.axjni.event.WinMsgListener;

interface IWinMsgEventHelp
{
	void addListener(WinMsgListener a_l);
	
	void removeListener(WinMsgListener a_l);

}
