/*
 * Abstract AQuery Transformer that stores the BaseConvert given at construction for subclasses.
 */
package com.lorvidor.crazybean.frame.base;

import com.androidquery.callback.Transformer;

public abstract class BaseTransformer implements Transformer
{
	protected BaseConvert baseConvert = null;

	public BaseTransformer(BaseConvert baseConvert)
	{
		this.baseConvert = baseConvert;
	}

}
