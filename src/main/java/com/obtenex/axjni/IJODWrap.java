/*
 * Package-private accessor that hands out the JScrollProcessor of the implementing wrapper.
 */
package com.obtenex.axjni;

interface IJODWrap
{
	JScrollProcessor getScrollProcessor();
}
