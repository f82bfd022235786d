/*
 * Draws texture regions onto a libGDX Batch from a RendingInfo holding position, origin, size,
 * scale, rotation and packed color, placing atlas regions inside their original, unstripped frame.
 * Beside it are helpers that change the alpha of packed float colors through one shared Color, and
 * that walk a scene2d actor tree swapping each skin drawable between its plain name and that name
 * plus "_skin" (toColor adds it, toMaterial removes it). Names come from the atlas region behind a
 * drawable, so these swaps need atlas-backed drawables.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class RendingUtils {
	public final static boolean debugSkin = false;

	public static void drawRegion(Batch spriteBatch, TextureRegion region, float x, float y, Color color) {
		// A pooled RendingInfo avoids an allocation per draw; it is reset so no earlier values
		// leak in, and returned to the pool once drawn.
		RendingInfo para = Pools.obtain(RendingInfo.class);
		para.reset();
		para.x = x;
		para.y = y;
		para.width = getWidth(region);
		para.height = getHeight(region);
		// Origin at the center so scale and rotation act about the region's middle.
		para.originX = para.width / 2;
		para.originY = para.height / 2;
		para.color = color.toFloatBits();
		drawRegion(spriteBatch, region, para);
		Pools.free(para);
	}

	public static void drawRegion(Batch spriteBatch, TextureRegion region, float x, float y) {
		drawRegion(spriteBatch, region, x, y, spriteBatch.getColor());
	}

	/**
	 * For atlas regions this is the size before packing stripped whitespace, so drawn size matches
	 * the source image.
	 */
	public static float getWidth(TextureRegion region) {
		return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion)region).originalWidth
				: region.getRegionWidth();
	}

	public static float getHeight(TextureRegion region) {
		return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion)region).originalHeight
				: region.getRegionHeight();
	}

	public static void drawRegion(Batch spriteBatch, TextureRegion region, RendingInfo para) {
		// The batch color is saved and restored so the tint applies to this draw only.
		float oldColor = spriteBatch.getColor().toFloatBits();
		spriteBatch.setPackedColor(para.color);
		if (region instanceof TextureAtlas.AtlasRegion) {
			drawAtlasRegion(spriteBatch, (TextureAtlas.AtlasRegion)region, para);
		} else {
			spriteBatch.draw(region, para.x, para.y, para.originX, para.originY, para.width, para.height, para.scaleX,
					para.scaleY, para.rotation);
		}
		spriteBatch.setPackedColor(oldColor);
	}

	private static void drawAtlasRegion(Batch spriteBatch, TextureAtlas.AtlasRegion region, RendingInfo para) {
		// para's size is the region's original size: the packed pixels are drawn at their offset
		// within it, scaled alike, so whitespace stripped by packing stays where it was.
		float sx = para.width / region.originalWidth, sy = para.height / region.originalHeight;
		// Example: originalWidth 100 drawn at width 200 gives sx 2; offsetX 10 becomes ox 20 and
		// packedWidth 60 becomes 120. Subtracting ox from the origin keeps the pivot at para's
		// origin in the full frame.
		float ox = region.offsetX * sx, oy = region.offsetY * sy;
		// A region stored turned in the atlas is drawn with clockwise = true to undo that turn.
		if (region.rotate) {
			spriteBatch.draw(region,
					para.x + ox, para.y + oy, // x,y
					para.originX - ox, para.originY - oy, // originX,originY
					region.packedWidth * sx, region.packedHeight * sy, // width,height
					para.scaleX, para.scaleY, // scaleX,scaleY
					para.rotation, // degrees
					true// clockwise
					);

		} else {

			spriteBatch.draw(region, // region
					para.x + ox, para.y + oy, // x,y
					para.originX - ox, para.originY - oy, // originX,originY
					region.packedWidth * sx, region.packedHeight * sy, // width,height
					para.scaleX, para.scaleY, // scaleX,scaleY
					para.rotation // degrees
					);
		}
	}

	/**
	 * Scratch Color shared by the alpha helpers, overwritten on each call.
	 */
	static private final Color tmpColor = new Color();

	/**
	 * Clamps alpha to [0, 1] and scales the existing alpha: alpha 0.8 times 0.5 gives 0.4.
	 */
	public static float mulAlpha(float color, float alpha) {
		if (alpha < 0)
			alpha = 0;
		if (alpha > 1)
			alpha = 1;
		Color.abgr8888ToColor(tmpColor, color);
		tmpColor.a = tmpColor.a * alpha;
		return tmpColor.toFloatBits();
	}

	public static float getAlpha(float color) {
		Color.abgr8888ToColor(tmpColor, color);
		return tmpColor.a;
	}

	public static float setAlpha(float color, float alpha) {
		if (alpha < 0)
			alpha = 0;
		if (alpha > 1)
			alpha = 1;
		Color.abgr8888ToColor(tmpColor, color);
		tmpColor.a = alpha;
		return tmpColor.toFloatBits();
	}

	/**
	 * A drawable named name + "_skin" is the colored variant of the one named name.
	 */
	private static final String suffix = "_skin";

	public static void toColor(Skin skin, Actor actor) {
		toColor(skin, actor, true);
	}

	/**
	 * Labels turn black unless named in the list below; Images and button drawables are swapped;
	 * other Groups are walked recursively. Both button types are Groups too, so testing them first
	 * keeps their inner children from being visited. With changeLabelColor false a Label matches
	 * no branch and is left alone.
	 */
	public static void toColor(Skin skin, Actor actor, boolean changeLabelColor) {
		if (actor instanceof Label && changeLabelColor) {
			// 不对这些Label 染色
			if (!"help_item_label".equals(actor.getName()) //
					&& !"moneyLabel".equals(actor.getName()) //
					&& !"level_id".equals(actor.getName()) //
					&& !"dragTips_lesson".equals(actor.getName()) //
					&& !"saleBgTip".equals(actor.getName())) {
				actor.setColor(Color.BLACK);
			}
		} else if (actor instanceof Image) {
			Image img = (Image)actor;
			img.setDrawable(toColor(skin, img.getDrawable()));
		} else if (actor instanceof ImageButton) {
			ImageButton btn = (ImageButton)actor;
			// The style object is edited in place, so every button holding the same style object
			// changes too.
			ImageButton.ImageButtonStyle style = btn.getStyle();
			style.imageUp = toColor(skin, style.imageUp);
			style.imageChecked = toColor(skin, style.imageChecked);
			style.up = toColor(skin, style.up);
		} else if (actor instanceof TextButton) {
			TextButton btn = (TextButton)actor;
			TextButton.TextButtonStyle style = btn.getStyle();
			style.up = toColor(skin, style.up);
		} else if (actor instanceof Group) {
			Group group = (Group)actor;
			for (Actor a : group.getChildren()) {
				toColor(skin, a, changeLabelColor);
			}
		}
	}

	public static void toMaterial(Skin skin, Actor actor) {
		toMaterial(skin, actor, true);
	}

	public static void toMaterial(Skin skin, Actor actor, boolean changeLabelColor) {
		if (actor instanceof Label && changeLabelColor) {
			actor.setColor(Color.WHITE);
		} else if (actor instanceof Image) {
			Image img = (Image)actor;
			img.setDrawable(toMaterial(skin, img.getDrawable()));
		} else if (actor instanceof ImageButton) {
			ImageButton btn = (ImageButton)actor;
			ImageButton.ImageButtonStyle style = btn.getStyle();
			style.imageUp = toMaterial(skin, style.imageUp);
			style.imageChecked = toMaterial(skin, style.imageChecked);
			style.up = toMaterial(skin, style.up);
		} else if (actor instanceof TextButton) {
			TextButton btn = (TextButton)actor;
			TextButton.TextButtonStyle style = btn.getStyle();
			style.up = toMaterial(skin, style.up);
		} else if (actor instanceof Group) {
			Group group = (Group)actor;
			for (Actor a : group.getChildren()) {
				toMaterial(skin, a, changeLabelColor);
			}
		}

	}

	/**
	 * "ball_skin" becomes "ball"; if Skin.getDrawable throws for the stripped name, it is logged
	 * and the original drawable is kept.
	 */
	public static Drawable toMaterial(Skin skin, Drawable drawable) {
		if (drawable != null) {
			String name = getName(drawable);
			if (name.endsWith(suffix)) {
				try {
					name = name.substring(0, name.length() - suffix.length());
					drawable = skin.getDrawable(name);
				} catch (Exception e) {
					Log.l("can't find material drawable for name:" + name);
				}
			}
		}
		return drawable;
	}

	/**
	 * Already suffixed names stay as they are; a missing colored variant is ignored and the
	 * original returned.
	 */
	public static Drawable toColor(Skin skin, Drawable drawable) {
		if (drawable != null) {
			String name = getName(drawable);
			if (!name.endsWith(suffix)) {
				try {
					name = name + suffix;
					drawable = skin.getDrawable(name);
				} catch (Exception e) {
				}
			}

		}
		return drawable;
	}

	/**
	 * Other drawable types give null; a SpriteDrawable must wrap an AtlasSprite or the cast fails.
	 */
	public static TextureRegion getRegion(Drawable drawable) {
		TextureRegion region = null;
		if (drawable instanceof TextureRegionDrawable) {
			region = ((TextureRegionDrawable)drawable).getRegion();
		} else if (drawable instanceof SpriteDrawable) {
			Sprite sprite = ((SpriteDrawable)drawable).getSprite();
			region = ((TextureAtlas.AtlasSprite)sprite).getAtlasRegion();
		}
		return region;
	}

	/**
	 * The final cast requires an AtlasRegion, so only atlas-backed drawables have a name here.
	 */
	public static String getName(Drawable drawable) {
		TextureRegion region = null;
		if (drawable instanceof TextureRegionDrawable) {
			region = ((TextureRegionDrawable)drawable).getRegion();
		}
		if (drawable instanceof SpriteDrawable) {
			Sprite sprite = ((SpriteDrawable)drawable).getSprite();
			region = ((TextureAtlas.AtlasSprite)sprite).getAtlasRegion();
		}
		return ((TextureAtlas.AtlasRegion)region).name;
	}
	
	public static Drawable refreshDrawable(Skin skin,Drawable drawable) {		
		return skin.getDrawable(getName(drawable));
	}

	/**
	 * reset restores the same defaults as the field initializers, so an object from the pool
	 * starts like a new one.
	 */
	public static class RendingInfo implements Pool.Poolable {
		public float x = 0, y = 0;
		public float originX = 0, originY = 0;
		public float width = 0, height = 0;
		public float scaleX = 1, scaleY = 1;
		public float rotation = 0;
		public float color = Color.WHITE.toFloatBits();

		@Override
		public void reset() {
			x = 0;
			y = 0;
			originX = 0;
			originY = 0;
			width = 0;
			height = 0;
			scaleX = 1;
			scaleY = 1;
			rotation = 0;
			color = Color.WHITE.toFloatBits();
		}

		public void fillInfo(Animation<TextureRegion> ani, float x, float y) {
			// Size and origin come from the animation's first frame.
			fillInfo(ani.getKeyFrame(0), x, y);
		}

		public void fillInfo(TextureRegion region, float x, float y) {

			reset();
			this.x = x;
			this.y = y;
			width = getWidth(region);
			height = getHeight(region);
			originX = width / 2;
			originY = height / 2;
		}
	}
}
