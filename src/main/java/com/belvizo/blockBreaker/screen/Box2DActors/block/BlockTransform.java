/*
 * Converts block sprite names between the material spelling (gold, silver, copper and cement
 * levels, firm, item, and the plain boom and door names) and the colour spelling (_p, _g, _y, _r,
 * _m, _b and the _skin names). BlockFactory calls transfer with the current skin, so map names are
 * rewritten before pattern matching; unrecognised names are logged and returned unchanged. The
 * last four helpers convert UI names by adding or removing a _skin suffix.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.belvizo.blockBreaker.utils.Log;

public class BlockTransform {
	public static String transfer(String blockName, int skinType){
		// Skin 0 keeps names exactly as written; every other skin value converts them to colour
		// names.
		if(skinType==0) return blockName;
		else return toColorName(blockName);
	}
	/**
	 * 转换材质
	 * @param blockName
	 * @return
	 */
	public static String toMaterialName(String blockName){
		// endsWith picks the branch; the "$" anchors replaceFirst to that suffix, so the same text
		// earlier in the name stays.
		if(blockName.endsWith("_p")){//断言参数正确
			blockName=blockName.replaceFirst("_p$", "_gold_lv_4");
		}else if(blockName.endsWith("_g")){
			blockName=blockName.replaceFirst("_g$", "_silver_lv_3");
		}else if(blockName.endsWith("_y")){
			blockName=blockName.replaceFirst("_y$", "_copper_lv_2");
		}else if(blockName.endsWith("_r")){
			blockName=blockName.replaceFirst("_r$", "_cement_lv_1");
		}else if(blockName.endsWith("_m")){
			blockName=blockName.replaceFirst("_m$", "_firm");
		}else if(blockName.endsWith("_b")){
			blockName=blockName.replaceFirst("_b$", "_item");
		}else if(blockName.equals("boom_brick_skin")){
			blockName="boom_brick";
		}else if(blockName.equals("door_brick_skin")){
			blockName="door_brick";
		}else if(!blockName.startsWith("light_")){
			Log.l("invalid input in function toMaterialName:"+blockName);
		}
		return blockName;
	}
	
	/**
	 * Several material levels collapse onto one colour letter, so this is not the inverse of
	 * toMaterialName: brick_2020_gold_lv_3 becomes brick_2020_g, which toMaterialName turns into
	 * brick_2020_silver_lv_3.
	 */
	public static String toColorName(String blockName){
		//进行预处理,从指定名字生成
		if(blockName.endsWith("_gold_lv_4")){
			blockName=blockName.replaceFirst("_gold_lv_4", "_p");
		}else if(blockName.endsWith("_gold_lv_3")){
			blockName=blockName.replaceFirst("_gold_lv_3", "_g");
		}else if(blockName.endsWith("_gold_lv_2")){
			blockName=blockName.replaceFirst("_gold_lv_2", "_y");
		}else if(blockName.endsWith("_gold_lv_1")){
			blockName=blockName.replaceFirst("_gold_lv_1", "_r");
		}else if(blockName.endsWith("_silver_lv_3")){
			blockName=blockName.replaceFirst("_silver_lv_3", "_g");
		}else if(blockName.endsWith("_silver_lv_2")){
			blockName=blockName.replaceFirst("_silver_lv_2", "_y");
		}else if(blockName.endsWith("_silver_lv_1")){
			blockName=blockName.replaceFirst("_silver_lv_1", "_r");
		}else if(blockName.endsWith("_copper_lv_2")){
			blockName=blockName.replaceFirst("_copper_lv_2", "_y");
		}else if(blockName.endsWith("_copper_lv_1")){
			blockName=blockName.replaceFirst("_copper_lv_1", "_r");
		}else if(blockName.endsWith("_cement_lv_1")){
			blockName=blockName.replaceFirst("_cement_lv_1", "_r");
		}else if(blockName.endsWith("_firm")){
			blockName=blockName.replaceFirst("_firm", "_m");
		}else if(blockName.endsWith("_item")){
			blockName=blockName.replaceFirst("_item", "_b");
		}else if(blockName.equals("boom_brick")){
			blockName="boom_brick_skin";
		}else if(blockName.equals("door_brick")){
			blockName="door_brick_skin";
		}else if(!blockName.startsWith("light_")&&
				!blockName.startsWith("scene_")&&
				!"brick_level_bg".equals(blockName)){
			// Reached only for names outside the known suffixes and outside the light_, scene_ and
			// brick_level_bg families, which pass through without a log.
			Log.l("invalid input in function toColorName:"+blockName);
		}
		
		return blockName;
	}
	
	public static boolean isColorUI(String ui){
		// A UI name counts as colour exactly when it ends in _skin; every other name counts as
		// material.
		return ui.endsWith("_skin");
	}
	
	public static boolean isMaterialUI(String ui){
		return !isColorUI(ui);
	}
	
	public static String toColor(String materialUI){
		return materialUI+"_skin";
	}
	
	public static String toMaterial(String colorUI){
		// Removes the first _skin occurrence, so a name built by toColor, such as door_ui_skin,
		// returns to door_ui.
		return colorUI.replaceFirst("_skin", "");
	}
}
