package com.lorvidor.crazybean.frame.base;

/**
 * convert to the given type from the inputObject.
 */
public abstract class BaseConvert
{

	private static final long serialVersionUID = -572788866583623235L;

	/**
	 * Subclasses turn a parsed JSON value into their own model object.
	 */
	public abstract Object fromJson(Object json);
}
