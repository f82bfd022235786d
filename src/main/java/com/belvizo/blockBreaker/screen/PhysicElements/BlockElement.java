/*
 * Block kinds are integer codes that getBlock maps to BlockElement instances through static
 * accessors; the private constructor means that only this class can create instances.
 */
package com.belvizo.blockBreaker.screen.PhysicElements;

public class BlockElement extends Box2DElement {
	public static final int REDBLOCK=0;
	public static final int YELLOWBLOCK=1;
	public static final int GREENBLOCK=2;
	public static final int BOOMBLOCK=3;
	
	public static BlockElement getGrayBlock() {
		return null;
	}
	
	public static BlockElement getRedBlock() {
		return null;
	}
	
	public static BlockElement getYellowBlock() {
		return null;
	}
	
	public static BlockElement getGreenBlock() {
		return null;
	}
	
	public static BlockElement getBoomBlock() {
		return null;
	}
	
	/**
	 * REDBLOCK is the only code with a case; any other code leaves result at its initial null.
	 */
	public static BlockElement getBlock(int type) {
		BlockElement result=null;
		switch (type) {
		case REDBLOCK:
			result=getRedBlock();
			break;
		}
		return result;
		
	}
	private BlockElement() {
	}
}
