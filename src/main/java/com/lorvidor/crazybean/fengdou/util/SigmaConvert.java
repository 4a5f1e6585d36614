/*
 * An abstract subclass of BaseConvert that declares no members.
 */
package com.lorvidor.crazybean.fengdou.util;

import com.lorvidor.crazybean.frame.base.BaseConvert;

public abstract class SigmaConvert extends BaseConvert {

}
