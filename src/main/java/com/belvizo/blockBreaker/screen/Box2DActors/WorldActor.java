/*
 * Scene2d actor whose position, rotation and visibility are backed by a Box2D body, with the
 * sprite used for size and drawing. Subclasses build the body in createBody, and initalActor links
 * body and actor through the body's user data. The X/Y getters read the body centre and refresh
 * the actor fields, while the setters move the body. Actions run only in the playing state unless
 * the actor opts in. dispose destroys the body in the Box2D world.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;

public abstract class WorldActor extends Actor implements Disposable{

	protected GameWorld gameWorld;
	protected Body body;
	protected Sprite sprite;
	public boolean shouldRemove = false;
	/**
	 * Added to the sprite only while drawing; the setters keep each axis within 20 in magnitude.
	 */
	protected Vector2 spriteOffset = new Vector2();//a temporary Offset
	protected boolean actInNonPlayingState = false;
	
	
	
	public WorldActor(){}
	
	public WorldActor(GameWorld gw,Sprite sprite){
		initalActor(gw,sprite);
	}
	
	public Action addTailAnimation(TextureRegion textureRegion,float animationFrameDuration,float animationDuration){
		Animation animation = new Animation(animationFrameDuration, textureRegion);
		WorldAnimationPlayer player = getWorld().getWorldAnimationPlayer();
		WorldAnimationPlayer.TailAniamtionPutter action = WorldAnimationPlayer.getTailPutter(animation, animationDuration,player);
		addAction(action);
		return action;
	}
	
	/**
	 * The sprite is stored before createBody because createBody reads its bounds, and the body
	 * must exist before setVisible touches it. clear drops leftover actions and listeners, so
	 * subclasses add listeners after this call. The last line copies the body-derived position
	 * into the actor fields.
	 */
	protected  void initalActor(GameWorld gw,Sprite sp){
		shouldRemove = false;
		gameWorld = gw;
		setSprite(sp);
		body = createBody(gw, sp);
		body.setUserData(this);
		spriteOffset.set(0, 0);
		actInNonPlayingState = false;
		setVisible(true);
		clear();
		super.setPosition(getX(),getY());
	}
	
	protected abstract Body createBody(GameWorld gw,Sprite sprite);
	
	public boolean getActInNonPlayingState() {
		return actInNonPlayingState;
	}
	/**
	 * set whether act in world states other than the playing state;
	 * if true, the actor can also act while the world is not playing.
	 * @param actNonPlaying
	 */
	public void setActInNonPlayingState(boolean actNonPlaying) {
		this.actInNonPlayingState = actNonPlaying;
	}
	
	
	@Override
	public void act(float delta) {
		// Actions added outside the playing state wait until it resumes, unless
		// actInNonPlayingState is set.
		if(gameWorld.isInState(GameWorld.GS_PLAYING) || actInNonPlayingState){
			super.act(delta);
		}
	}

	/**
	 * Keeps the body active exactly when the actor is visible, so a hidden actor does not collide.
	 * It updates when either side differs.
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible != isVisible() || visible != body.isActive()){
			super.setVisible(visible);
			body.setActive(visible);
		}
	}

	public void showByAction(){
		if(!isVisible()){
			addAction(Actions.show());
		}
	}
	public void hideByAction(){
		addAction(Actions.hide());
	}
	
	/**
	 * Derived from the body centre: a body at x 100 with sprite width 40 gives 80, which is also
	 * written into the actor's own field.
	 */
	@Override
	public float getX() {
		super.setX(getBodyX() - getWidth()/2f);
		return super.getX();
	}
	@Override
	public float getY() {
		super.setY(getBodyY() - getHeight()/2f);
		return super.getY();
	}
	
	public void refresh(){
		super.setX(getX());
		super.setY(getY());
		super.setSize(getWidth(), getHeight());
	}
	/**
	 * getVel returns this same vector every time, so callers must copy it before the next call.
	 */
	private Vector2 veltmp = new Vector2();
	public Vector2 getVel(){
		Vector2 vel = veltmp.set(body.getLinearVelocity());
		Box2DElementFactory.mToP(vel);
		return vel;
	}
	/**
	 * Velocity is given in the actor's units and converted with pToM before it reaches the body.
	 */
	public void setVel(float dx,float dy){
		veltmp.set(dx,dy);
		Box2DElementFactory.pToM(veltmp);
		Box2DUtils.setVel(body,veltmp);
	}

	public float getBodyX(){
		return Box2DUtils.getBodyX(body);
	}
	public float getBodyY(){
		return Box2DUtils.getBodyY(body);
	}
	
	/**
	 * Size comes from the sprite, not from the actor's stored size.
	 */
	@Override
	public float getWidth() {
		return sprite.getWidth();
	}
	
	@Override
	public float getHeight() {
		return sprite.getHeight();
	}
	@Override
	public float getRotation() {
		return Box2DUtils.getBodyAngle(body);
	}
	
	public GameWorld getWorld(){
		return gameWorld;
	}
	public Body getBody(){
		return body;
	}
	public Sprite getSprite() {
		return sprite;
	}
	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
	
	
	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		Box2DUtils.setAngle(getBody(),degrees);
	}

	@Override
	public void rotateBy(float amountInDegrees) {
		super.rotateBy(amountInDegrees);
		// getRotation reads the body, so the amount is added to the body's angle.
		setRotation(getRotation() + amountInDegrees);
	}
	
	protected void positionChanged(){
		
	}
	
	/**
	 * x and y are the bottom-left corner, and the body goes to the centre: x 80 with width 40 puts
	 * the body at 100.
	 */
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		float dx = x + getWidth()/2f;
		float dy = y + getHeight()/2f;
		Box2DUtils.setPosition(getBody(),dx,dy);
		positionChanged();
	}
	
	/**
	 * Reverse of setPosition: x and y are the centre.
	 */
	public void setBodyPosition(float x,float y){
		float dx = x - getWidth()/2f;
		float dy = y - getHeight()/2f;
		super.setPosition(dx, dy);
		Box2DUtils.setPosition(getBody(),x,y);
		positionChanged();
	}
	

	
	public void setPositionByAction(float x,float y){
		SetPositionAction action = getSetPositionAction(x, y);
		addAction(action);
	}
	
	public SetPositionAction getSetPositionAction(float x,float y){
		SetPositionAction action = Actions.action(SetPositionAction.class);
		action.init(this,x, y);
		return action;
	}
	
	/**
	 * Taken from the Actions pool; it moves the actor on its first act and finishes at once.
	 */
	public static class SetPositionAction extends Action{
		private float x,y;
		WorldActor actor;
		public void init(WorldActor a,float x,float y){
			actor = a;
			this.x = x;
			this.y = y;
		}
		@Override
		public boolean act(float delta) {
			if(actor != null){
				actor.setPosition(x, y);
			}
			return true;
		}
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(isVisible()){//in this method we use both box2D Body and sprite,but we use body to record the actor ,and use sprite to draw.
			setInfoForSprite();
			// The offset is applied only around drawSprite and undone right after, so the sprite's
			// stored position keeps matching the body.
			boolean needTanlsate = spriteOffset.x !=0 || spriteOffset.y != 0;
			if(needTanlsate){
				sprite.translate(spriteOffset.x, spriteOffset.y);
			}
			drawSprite(batch,parentAlpha);
			if(needTanlsate){
				sprite.translate(-spriteOffset.x, -spriteOffset.y);
			}
		}
	}


	/**
	 * Copies the body position and rotation and the actor colour onto the sprite before each draw.
	 */
	protected void setInfoForSprite() {
		final float x = getX();
		final float y = getY();
		sprite.setPosition(x,y);
		sprite.setRotation(getRotation());
		sprite.setColor(getColor());//because box2D Body don't have color
		super.setPosition(x, y);
	}
	
	
	protected void drawSprite(Batch batch, float parentAlpha) {
		sprite.draw(batch, parentAlpha);
	}


	public GameInfo getGameInfo() {
		return getWorld().getScreen().getGame().gameInfo;
	}


	public float getOffsetX() {
		return spriteOffset.x;
	}


	public float getOffsetY() {
		return spriteOffset.y;
	}


	/**
	 * A value beyond 20 in either direction is logged and ignored, and the previous offset is
	 * kept.
	 */
	public void setOffsetX(float offsetX) {
		if(Math.abs(offsetX)>20){
			Log.e("offsetX is too large....."+":"+offsetX);
		}else{
			this.spriteOffset.x = offsetX;
		}
	}


	public void setOffsetY(float offsetY) {
		if(Math.abs(offsetY) > 20){
			Log.e("offsetY is too large...."+":"+offsetY);
		}else{
			this.spriteOffset.y = offsetY;
		}
	}
	
	
	public void setOffset(float offsetX,float offsetY){
		setOffsetX(offsetX);
		setOffsetY(offsetY);
	}


	Vector2 hitPos = new Vector2();
	/**
	 * Particles are placed at the body centre, converted to the world group's local coordinates.
	 */
	protected void putParEffect(ParticalEffectPutter putter, int index) {
		hitPos.set(getBodyX(), getBodyY());
		gameWorld.stageToLocalCoordinates(hitPos);
		putter.putPartical(index, hitPos.x, hitPos.y);		
	}
	
	public void worldStateChange(GameWorld.WorldState oldState,GameWorld.WorldState newState){
		
	}


	@Override
	public void dispose() {
		sprite = null;
		if(body != null && gameWorld != null){
			body.setUserData(null);
			gameWorld.getBox2DWorld().destroyBody(body);
			body = null;
			gameWorld = null;
		}
	}
	
	/**
	 * Pairs the new x with the stored actor y and goes through setPosition so the body moves too.
	 */
	@Override
	public void setX(float x) {
		super.setX(x);
		float y = super.getY();
		setPosition(x, y);
	}



	@Override
	public void setY(float y) {
		super.setY(y);
		float x = super.getX();
		setPosition(x, y);
		
	}


	public boolean canCollidWith(WorldActor a2){
		return true;
	}
	
	
	/**
	 * Returning true continues the query. The first fixture that is neither a sensor nor on a Ball
	 * body marks an obstacle and stops it.
	 */
	private final class QueryCallBackAABB implements QueryCallback{
		public boolean hasObstacle = false;
		@Override
		public boolean reportFixture(Fixture fixture) {
			if(fixture.getBody().getUserData() instanceof Ball){
				return true;//go on, this ball actor is ok;
			}else if(fixture.isSensor()){
				return true;//go on,ignore the Sensor.
			}else{
				hasObstacle = true;
				return false;
			}
		}
	}
	
	private QueryCallBackAABB queryCallBack = new QueryCallBackAABB(); 
	/**
	 * True when the actor's bounds, converted with pToM, overlap such an obstacle. The shared
	 * callback is reset before each query.
	 */
	public boolean queryAABB(){
		float leftBottomX = getX();
		float leftBottomY = getY();
		float rightTopX = leftBottomX + getWidth();
		float rightTopY = leftBottomY + getHeight();
		
		leftBottomX = Box2DElementFactory.pToM(leftBottomX);
		leftBottomY = Box2DElementFactory.pToM(leftBottomY);
		rightTopX= Box2DElementFactory.pToM(rightTopX);
		rightTopY = Box2DElementFactory.pToM(rightTopY);
		
		queryCallBack.hasObstacle = false;
		getWorld().getBox2DWorld().QueryAABB(queryCallBack, leftBottomX, leftBottomY, rightTopX, rightTopY);
		return queryCallBack.hasObstacle;
	}


	public void setOnBlockBox(boolean isOnBlockBox) {
		setVisible(isOnBlockBox);
	}
	
	
	/**
	 * Applies to each WorldActor child and recurses into nested groups, logging an error each time
	 * it recurses.
	 */
	public static void setOnBlockBox(Group group,boolean  isOnBlockBox){
		for(Actor a : group.getChildren()){
			if(a instanceof WorldActor){
				WorldActor wa = (WorldActor) a;
				wa.setOnBlockBox(isOnBlockBox);
			}
			if(a instanceof Group){
				Log.e("you are using recursion in setVisibleAll, are you sure?.");
				setOnBlockBox((Group)a,isOnBlockBox);
			}
		}
	}
}
