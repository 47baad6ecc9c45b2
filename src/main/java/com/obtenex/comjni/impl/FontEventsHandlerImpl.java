/*
 * Routes incoming dispatch-style event calls to a FontEvents listener. Only dispatch id 9 is
 * handled: its one string argument is found either by position or as the named argument with id 0,
 * read as a BSTR and passed to fontChanged. Any other id reports DISP_E_MEMBERNOTFOUND.
 */
package com.obtenex.comjni.impl;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.FontEvents;
import com.obtenex.comjni.JDispEventHandler;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.enums.HResult;

public class FontEventsHandlerImpl extends JDispEventHandler {
    public final FontEvents listener;

    public FontEventsHandlerImpl( FontEvents listener ) {
        this.listener = listener;
    }

    public int invoke(int dispid, int lcid, long pvarg, int cargs, int[] namedArgIds, long pvReturn,
        int[] puArgErr) {
        // cargs also counts named arguments, so subtracting them leaves only the positional count;
        // with cargs 2 and one named id, cargsIn is 1.
        int cargsIn = cargs;
        String str;
        long inArgPtr;
        int i, varIdx;

        if (namedArgIds != null) {
            cargsIn -= namedArgIds.length;
        }

        switch (dispid) {
        case 9:
            str = null;
            varIdx = -1;
            if (cargsIn > 0) {
                // Positional arguments are stored in reverse order, so the first one is the last
                // variant; with cargs 1 this is index 0.
                varIdx = cargs - 1;
            } else if (namedArgIds != null) {
                for (i = 0; i < namedArgIds.length; ++i) {
                    if (namedArgIds[i] == 0) {
                        varIdx = i;
                        break;
                    }
                }
            }
            if (varIdx >= 0) {
                inArgPtr = pvarg + (varIdx * Variant.sizeof());
                try {
                    str = Variant.jniGetBSTR(inArgPtr);
                } catch (ComJniException e) {
                    // An unreadable argument is reported at position 0 as a type mismatch, and the
                    // listener is not called.
                    if (puArgErr != null)
                        puArgErr[0] = 0;
                    return HResult.DISP_E_TYPEMISMATCH;
                }
            }

            try {
                listener.fontChanged(str);
            } catch (Exception e) {
                return HResult.E_FAIL;
            }

            return HResult.S_OK;
        }

        return HResult.DISP_E_MEMBERNOTFOUND;
    }

}
