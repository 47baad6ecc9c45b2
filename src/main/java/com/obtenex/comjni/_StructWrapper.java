package com.obtenex.comjni;

/**
 * Base of the classes that wrap a native structure.
 */
abstract class _StructWrapper
{
}
