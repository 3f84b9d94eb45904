/*
 * Mutable holder for one int value; nothing limits its range.
 */
package com.eltavan.hisenseMusic;

public class SpectrumItem 
{
	private int itemValue;
	
	public int getValue() { return itemValue; }
	
	public void setValue(int v) { itemValue=v; }
}
