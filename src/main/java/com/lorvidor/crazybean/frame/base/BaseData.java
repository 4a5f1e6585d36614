/*
 * Serializable base for list items; Jackson ignores unknown JSON fields when binding.
 */
package com.lorvidor.crazybean.frame.base;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseData implements Serializable
{
	private static final long serialVersionUID = 9119054069063994537L;

}
