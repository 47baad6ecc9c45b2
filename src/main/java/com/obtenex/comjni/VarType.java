package com.obtenex.comjni;

/**
 * The VarType constants under the name NativeMemory, NativeStringsA and NativeStringsW use.
 */
public class VarType extends com.obtenex.comjni.enums.VarType
{
}
