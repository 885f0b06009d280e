/*
 * Integer ids for the face effects, shared as numeric codes. Each cross-effect id reuses the value
 * of its matching effect, so the two sets compare directly.
 */
package com.zaldatix.glJni;

/**
 * Effect values are unique but not contiguous (for example 9 and 19 to 21 are unused), so they
 * cannot be treated as a dense index range.
 */
public class Constants {
	/**
	 * Far above every effect id, the largest of which is 33, so it cannot collide with one.
	 */
	public static final int MORE_APPS = 10000;
	
	public static final int PRINCEIFY = 16;
	public static final int ROBOTIFY = 15;
	public static final int LENSICAL = 12;
	public static final int SMOKERFACE = 17;
	public static final int TALKIFY = 11;
	public static final int BEARDIFY = 6;
	public static final int ZOMBIFY = 13;	
	public static final int WOLFIFY = 10;
	public static final int VAMPIFY = 5;
	public static final int BREEDIFY = 7;
	public static final int SKETCHIFY = 8;
	public static final int STACHEIFY = 3;
	public static final int SANTIFY = 14;			
	public static final int MONSTERFY = 22;
	public static final int BALDIFY = 1;
	public static final int OLDIFY = 2;
	public static final int BROWIFY = 4;
	public static final int FATIFY = 0;
	public static final int DEADYOURSELF = 18;
	public static final int SUNFACE = 33;

	//cross effects
	public static final int CROSSEFFECT_FATIFY = 0;
	public static final int CROSSEFFECT_BALDIFY = BALDIFY;
	public static final int CROSSEFFECT_OLDIFY = OLDIFY;
	public static final int CROSSEFFECT_STACHEIFY = STACHEIFY;
	public static final int CROSSEFFECT_VAMPIFY = VAMPIFY;
	public static final int CROSSEFFECT_BEARDIFY = BEARDIFY;
	public static final int CROSSEFFECT_BROWIFY = BROWIFY;
	public static final int CROSSEFFECT_WOLFIFY = WOLFIFY;
	public static final int CROSSEFFECT_ZOMBIFY = ZOMBIFY;
	/**
	 * Shares value 0 with CROSSEFFECT_FATIFY, so a switch over cross-effect ids cannot list both
	 * as separate cases.
	 */
	public static final int CROSSEFFECT_BASE = 0;
	public static final int CROSSEFFECT_SKETCHIFY = SKETCHIFY;
	
	public static final int CROSSEFFECT_ROBOTIFY = ROBOTIFY;
	
}
