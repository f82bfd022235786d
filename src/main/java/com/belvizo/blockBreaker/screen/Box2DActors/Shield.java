/*
 * Box2D-backed shield actor that disappears when hit and can be brought back with a fade-in. After
 * the solver resolves a contact with it, a listener plays the wall-hit sound, hides the actor
 * through an action and plays a fading image at its place. showShield runs the reverse. Both go
 * through WorldActor.setVisible, which also switches the body on or off, so a hidden shield does
 * not collide.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class Shield extends WorldActor{

	public static final int CATEGORY = 64;
	private VisibleAction showAction;
	
	/**
	 * The COLORFULL skin uses its own image name.
	 */
	public static String getShieldName(GameWorld gameWorld){
		if(gameWorld.getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL){
			return "shield_skin";
		}else{
			return "shield";
		}
	}
	
	
	public Shield(GameWorld gw,Sprite sprite) {
		super(gw,sprite);
		
		createVisibleAction();
		
		addListener(new WorldContactListener.ContactEventListener() {
			
			@Override
			public void postSolve(WorldContactListener.PostSolveEvent event) {
				SoundPlayer.hitWall(Shield.this.getWorld());
				Shield.this.addAction(Actions.hide());
				Shield.this.getWorld().getScreen().addImageAni(getShieldName(Shield.this.getWorld()), 
						Actions.sequence(
						Actions.moveTo(Shield.this.getX(),Shield.this.getY()),
					    Actions.fadeOut(.4f,Interpolation.bounceOut)));
			}
		});
	}
	
	private void createVisibleAction() {
		showAction = new VisibleAction();
		showAction.setVisible(true);
	}


	/**
	 * Returns false while the shield is already visible or a show is pending. The image fades in
	 * over 0.4 s, and the reused showAction makes the actor and its body visible after the same
	 * 0.4 s delay.
	 */
	public boolean showShield(){
		if(isShowing() || isVisible())return false;
		// Keeps the reused action from being freed into a pool when its sequence detaches it.
		showAction.setPool(null);
		
		getWorld().getScreen().addImageAni(getShieldName(getWorld()), 
				Actions.sequence(
				Actions.parallel(
				Actions.moveTo(getX(),getY()),
				Actions.alpha(0)),
			    Actions.fadeIn(.4f,Interpolation.bounceIn)));
		addAction(Actions.sequence(Actions.delay(.4f),showAction));
		
		return true;
	}
	
	/**
	 * The VisibleAction has an actor only while its sequence runs, so this is true between
	 * showShield and the moment the shield appears.
	 */
	public boolean isShowing(){
		return showAction.getActor()!=null;
	}
	
	@Override
	protected Body createBody(GameWorld gw,Sprite sprite) {
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		float bx = sprite.getX();
		float by = sprite.getY();
		return Box2DElementFactory.createShield(gw.getBox2DWorld(),bx,by,w,h);
	}

}
