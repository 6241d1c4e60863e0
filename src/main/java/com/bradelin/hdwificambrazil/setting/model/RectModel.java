/*
 * Holds two corner points, (x0, y0) and (x1, y1), as ints.
 */
package com.bradelin.hdwificambrazil.setting.model;

public class RectModel
{
	public int x0;
	
	public int y0;
	
	public int x1;
	
	public int y1;
}
