/*
 * Defines a light block that flips between an unlit and a lit sprite whenever a contact begins on
 * it or another block booms it, and reports each flip to the world through lightChanged. It starts
 * unlit and allows the level to pass only while lit. The static getBlock factory builds one from
 * skin sprites.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;

public class Block_Light extends Block {
	/**
	 * Registered in the constructor, so every contact start tries a toggle, subject to the guard
	 * in changeLight.
	 */
	private WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent event) {
			changeLight();
		}
	};
	Sprite spriteUp;
	Sprite spriteDown;

	public Block_Light(GameWorld world, float x, float y, Sprite spriteUp,
					   Sprite spriteDown) {
		// Starts on spriteDown, so a new block is unlit.
		super(world, x, y, spriteDown);
		this.spriteUp = spriteUp;
		this.spriteDown = spriteDown;
		addListener(listener);
		setGenShake(false);
	}

	/**
	 * A static circle of radius 20 centred on the sprite, with restitution 1 and zero friction on
	 * every fixture.
	 */
	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float x = sprite.getX();
		float y = sprite.getY();
		float width = sprite.getWidth();
		float height = sprite.getHeight();
		Body body = Box2DElementFactory.createEmptyBody(gameWorld, x + width
				/ 2, y + height / 2);
		Box2DElementFactory.createSolidCircleFix(body, 20);
		Box2DUtils.setFilterData(body, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_BALL,
				Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_BULLET);
		body.setType(BodyDef.BodyType.StaticBody);
		for (Fixture fix : body.getFixtureList()) {
			fix.setFriction(0f);
			fix.setRestitution(1f);
		}
		return body;
	}

	/**
	 * Lit state is not stored apart: it is the identity of the current sprite, so setSprite is the
	 * only switch.
	 */
	public boolean isLightUp() {
		return super.getSprite() == spriteUp;
	}

	@Override
	public boolean volatileDecider() {
		return true;
	}

	@Override
	public boolean allowPassLevel() {
		return isLightUp();
	}

	private void changeLight() {
		// No toggle and no lightChanged report happen while the event manager reports
		// waitingForVectory.
		if (getWorld().eventManager.waitingForVectory())
			return;
		if (isLightUp()) {
			setSprite(spriteDown);
		}else{
			setSprite(spriteUp);
		}
		getWorld().lightChanged(this);
	}

	@Override
	protected void boomedByBlock(Block block) {
		changeLight();
	}

	public static Block getBlock(BlockFactory factory, float x, float y,
								 String blockName) {
		String suffix = "";
		if (factory.getGameWorld().getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
			suffix = "_skin";
		}
		GameWorld world = factory.getGameWorld();
		Skin skin = world.getScreen().getSkin();
		Sprite spriteUp = skin.getSprite(getLightName(blockName) + suffix);
		Sprite spriteDown = skin.getSprite("light_off" + suffix);
		// Moves the unlit sprite onto the lit one's position so swapping them does not shift the
		// drawing.
		spriteDown.setPosition(spriteUp.getX(), spriteUp.getY());
		return new Block_Light(world, x, y, spriteUp, spriteDown);
	}

	private static String getLightName(String lightName) {
		// The name light_off means no colour was given, so one of five lit colours is picked at
		// random.
		if ("light_off".equals(lightName)) {
			String[] lightNames = {"light_blue", "light_green", "light_pink",
					"light_purple", "light_yellow"};
			lightName = MathUtils.randomChoose(lightNames);
		}
		return lightName;
	}
}
