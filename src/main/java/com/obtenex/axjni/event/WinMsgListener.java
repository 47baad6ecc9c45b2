package com.obtenex.axjni.event;

import com.obtenex.axjni.impl.IWinMSG;

import java.util.EventListener;

public interface WinMsgListener extends EventListener
{
	public int eIReaction_Allow_Processing       = 0;
 	/// Do not do further processing of the message.
	public int eIReaction_Drop                   = 1;
	/// Cause processing of <code>WinMSG</code> events to continue, but forward the MSG
	/// to the parent window.
	public int eIReaction_Forward_To_Parent      = 2;
	/// Cause processing of <code>WinMSG</code> events to end, and the
	/// <code>WinMSG</code><code>.retVal</code> member to be returned as the event
	/// function return value. 
	public int eIReaction_Return_CustomRetval     = 3;

     public void onMessage(IWinMSG message, int[] reaction);
}
