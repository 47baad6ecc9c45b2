/*
 * Wraps an IVariantExtRef as a plain IVariantExt. Its from goes through refFrom, so Java values
 * become by-reference Variants. Its to reads back through the wrapped ext unchanged.
 */
package com.obtenex.util;

import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.Variant;

/**
 * Converts by reference: from builds the Variant through refFrom of the wrapped ext.
 */
class VariantByRefExt<T> implements VariantExtensions.IVariantExt<T> {

	private final VariantExtensions.IVariantExtRef<T> ext;

	VariantByRefExt(VariantExtensions.IVariantExtRef<T> ext) {
		this.ext = ext;
	}

	@Override
	public Variant from(T value) throws ComJniException {
		return ext.refFrom(value);
	}

	@Override
	public T to(Variant value) throws ComJniException {
		return ext.to(value);
	}
}
