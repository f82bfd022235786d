/*
 * A door block whose Box2D body is a small sensor cut from the middle of its sprite. The first
 * ball contact drops and stretches a door image over the upper world area, then shrinks it back,
 * with a particle effect and a sound. A ball hit calls the world's switchBlock. getDoorBlock is
 * the builder BlockFactory uses to create a door from a sprite name.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.ScissorRegion;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class Block_Door extends Block{
	/**
	 * Fraction of the sprite removed from the body on each axis: 0.9 leaves a body 10% of the
	 * sprite's width and height.
	 */
	public static final float CUTRATIO = 0.9f;
	Image doorImage;
	public Block_Door(GameWorld world,float x, float y, Sprite sprite) {
		super(world, x, y, sprite);
		TextureRegion region;
		// The colourful skin uses the _skin variant of the door image.
		if(world.getScreen().getGame().gameInfo.getSkin()==GameInfo.COLORFULL){
			region = world.getScreen().
					getSkin().getRegion("door_ui_skin");
		}else{
			region = world.getScreen().
					getSkin().getRegion("door_ui");
		}
		doorImage = new Image(new ScissorRegion(region));
	}
	
	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float x = sprite.getX();
		float y = sprite.getY();
		float width = sprite.getWidth();
		float height = sprite.getHeight();
		// Shifts the origin by 45% of each side before shrinking the size to 10%: a 60-wide sprite
		// at x 100 gives a body x of 127 and a width of 6.
		x += width*CUTRATIO/2f;
		y += height*CUTRATIO/2f;
		width *= (1-CUTRATIO);
		height *= (1-CUTRATIO);
		
		World world=gameWorld.getBox2DWorld();
		Body body=com.belvizo.blockBreaker.utils.Box2DElementFactory.
				createBlock(world, x, y,width, height);
		// A sensor reports contacts without the ball bouncing off it.
		Box2DUtils.setSensor(body,true);
		return body;
	}
	
	@Override
	protected void blockBeginContact(WorldActor target,
			WorldContactListener.BeginContactEvent event) {
		// The parent check ignores further ball contacts while the image is still on stage;
		// removeActor at the end of the sequence detaches it and re-arms the effect.
		if(target instanceof Ball&&
				doorImage.getParent()==null){
			float wl=getWorld().getWorldOffsetX();
			float wh=250;
			float ww=getWorld().getWorldWidth();
			float wb=getWorld().getWorldOffsetY()+getWorld().getWorldHeight();
			// wb becomes the distance from y 250 to the world top: with offset 0 and height 1280
			// it is 1030, so the image starts as a zero-height strip at y 1280.
			wb=wb-wh;
			doorImage.setPosition(wl, wh+wb);
			doorImage.setSize(ww,0);
			
			doorImage.clearActions();
			Interpolation interpolation=Interpolation.swingOut;
			// In the first second the image drops to y 250 while growing to height wb, covering
			// 250 up to the top; in the next second it rises and shrinks back to zero, and then it
			// is removed.
			doorImage.addAction(Actions.parallel(Actions.sequence(
					Actions.moveTo(wl,wh,1,interpolation),
					Actions.moveTo(wl,wh+wb,1,interpolation)),
					Actions.sequence(Actions.sizeTo(ww,wb,1,interpolation),
						Actions.sizeTo(ww,0f,1,interpolation),
						Actions.removeActor(doorImage))));
			// Index 0 places the image beneath the other children of the box group.
			getWorld().getScreen().getGameScreenUI().getBoxGroup().addActorAt(0, doorImage);		
			getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.door, getBodyX(), getBodyY());
			SoundPlayer.addSound(getWorld().getScreen(), "scenceSwitch.ogg");
		}
	}

	protected void hitByBall(Ball ball) {
		getWorld().switchBlock(2);
	}
	
	public static Block_Door getDoorBlock(BlockFactory factory,
			float x, float y, String spriteName) {
		GameWorld world=factory.getGameWorld();
		Sprite sprite=
			world.getScreen().getSkin().getSprite(spriteName);
		return new Block_Door(world,x, y, sprite);
	}
}
