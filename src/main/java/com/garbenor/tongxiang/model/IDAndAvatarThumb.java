/*
 * Serializable pair of an id and an avatar thumbnail, as public fields.
 */
package com.garbenor.tongxiang.model;

import java.io.Serializable;

public class IDAndAvatarThumb implements Serializable{
	private static final long serialVersionUID = 1L;

	public String id;
	public String avatar_thumb;
}
