/*
 * The player's paddle, a Box2D-backed stage actor. Input reaches it through listeners that
 * setStage puts on the stage root: drags feed moveBoard, which applies the drag ratio, the drag
 * direction and the world rotation and then clamps the board inside the world, and touches release
 * an attached ball. Timed power-ups are actions polled every frame. Drag ratio and drag reversal
 * compare against the playing TimeCounter, the magnet counts down frame time, and
 * AutoRestoreAction wraps the world flip and the shooting window. Width changes switch which of
 * five pre-built fixtures collides, and the magnet joins caught balls to the board with revolute
 * joints that releaseBall later destroys.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.mySprite.NinePatchSprite;
import com.belvizo.blockBreaker.screen.Box2DActions.AutoRestoreAction;
import com.belvizo.blockBreaker.screen.Box2DActions.OffsetToAction;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Board extends WorldActor 
{
	/**
	 * Indexed by boardIndex. createBody passes all five widths, so the body's fixture list is
	 * assumed to follow this same order, and sprite scaling is measured against index 1 (108).
	 */
	static private final int [] boardWidth = {88,   108,	  128,	   148,		168};
	
	final Sprite fog;
	final Sprite boardSprite;
    protected AutoRestoreAction revertWorldAction;
    protected AutoRestoreAction shotBullet;

	private boolean allowPutBullet=false;
	private boolean dragable=false;
	private float dragRatio=1;
	private float dragDirection=1;

    private int boardIndex=1;
    private BoardAvgVel avgVel=new BoardAvgVel();

	private BoardDragListener dragListener=new BoardDragListener(){
		public void drag(InputEvent event, float x, float y, int pointer) 
		{
			if(!dragable||!getGameInfo().canDrag()) return;

            // The drag's x delta is negated before moveBoard, which itself subtracts, so the board
            // follows the finger's direction when dir is 1.
            moveBoard(-getDeltaX());
		}
	};

	public static final int CATEGORY=0x0001;

	private InputListener shotBall=new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) 
			{
				// Touches above stage Y 700 are ignored, as are all touches while the board can't
				// be dragged or while a delayed release is still queued. The method returns false
				// every time, so this listener gets no later events for that touch.
				if(event.getStageY()>700||!dragable||releaseBall.getActor()!=null) return false;

				releaseBall(x,y,false);
				return false;
			}
	};

	@Override public void setStage(Stage stage)
	{
		// Listeners come off the old stage before being added to the new root. The contains checks
		// stop duplicates when setStage is called again with the same stage.
		Stage old=getStage();
		if(old!=null)
		{
			old.removeListener(dragListener);
			old.removeListener(shotBall);
		}
		super.setStage(stage);
		stage=getStage();
		if(stage!=null)
		{
			Array<EventListener> rootListeners=stage.getRoot().getListeners();
			if(!rootListeners.contains(dragListener, true)) stage.getRoot().addListener(dragListener);
			if(!rootListeners.contains(shotBall, true))     stage.getRoot().addListener(shotBall);
		}
	}

	public void setDrageable(boolean v)
	{
		dragable=v;
	}

	public void setDragRatio(float ratio,float viaDuration)
	{
        final TimeCounter tc=getWorld().getPlayingTC();
		// A second call while the action is running only pushes back the deadline and keeps the
		// first ratio. Example: setDragRatio(2,5) at t=10 gives ratio 2 until 15;
		// setDragRatio(0.5,5) at t=12 moves the end to 17 but the ratio stays 2.
		restoreDragRatioTimeStamp=tc.getCurrentTime()+viaDuration;
		if(restoreDragRatio.getActor()==null){
			dragRatio=Math.abs(ratio);
			addAction(restoreDragRatio);
		}
	}

    private float restoreDragRatioTimeStamp=0;
    private Action restoreDragRatio=new Action(){
        @Override public boolean act(float delta)
        {
            final TimeCounter tc=getWorld().getPlayingTC();
            // The action stays on the board until the deadline passes, then puts the ratio back to
            // 1 and removes itself by returning true.
            if(tc.isPast(restoreDragRatioTimeStamp))
            {
                dragRatio=1;
                return true;
            }
            else return false;
        }
    };

	public void reverseDrag(float viaDuration)
	{
        final TimeCounter tc=getWorld().getPlayingTC();
		// Same pattern as setDragRatio: a repeat call only extends the deadline, and the direction
		// goes negative until restoreDragDirection makes it positive again.
		restoreDragTimeStamp=tc.getCurrentTime()+viaDuration;
		if(restoreDragDirection.getActor()==null){
			dragDirection=-Math.abs(dragDirection);
			addAction(restoreDragDirection);
		}
	}
	
	public boolean getDragable()
	{
		return dragable;
	}

    private float restoreDragTimeStamp=0;
	private Action restoreDragDirection=new Action(){
			@Override public boolean act(float delta)
			{
                TimeCounter tc=getWorld().getPlayingTC();
                if(tc.isPast(restoreDragTimeStamp))
                {
                    dragDirection=Math.abs(dragDirection);
                    return true;
                }
                else return false;
			}
	};

	public void setAllowShot(boolean allow)
	{
		this.allowPutBullet=allow;
	}

	public boolean allowShot()
	{
		return allowPutBullet;
	}
	
	@Override public Actor hit(float x, float y, boolean touchable)
	{
		Actor a=super.hit(x, y, touchable);
		if(a!=null) return a;
		// When no child is hit, a draggable board still claims the touch even outside its own
		// bounds, so it catches touches anywhere on the stage.
		return (dragable&&(!touchable||getTouchable()==Touchable.enabled))?this:a;
	}


	public int getBoardWidth()
	{
		return boardWidth[getBoardIndex()];
	}

	private int getBoardIndex()
	{
		return boardIndex;
	}

	private void setBoardIndex(int index)
	{
        boardIndex=index;
	}

	private final class SetUseBoardAction extends Action
	{
		private int indexDelta=0;
		public void init(int increseDelta)
		{
			indexDelta=increseDelta;
		}

		@Override public boolean act(float delta)
		{
			int index=getBoardIndex();
			// The target is clamped to 0..4. Example: at index 4 a delta of +1 stays 4 and the
			// action ends with no change.
			int tIndex=index+indexDelta;
			if(tIndex<0) tIndex=0;
			if(tIndex>boardWidth.length-1) tIndex=boardWidth.length-1;
			if(tIndex==index) return true;

			setBoardIndex(tIndex);

			// Every fixture gets setFixFiltAll first; then only the fixture at the new width index
			// gets the prop, ball and wall categories as its filter data.
			for(int i=0;i<getBody().getFixtureList().size;i++) Box2DUtils.setFixFiltAll(getBoardFix(i));
			Box2DUtils.setFixFilterData(getBoardFix(tIndex),new short[]{Box2DElementFactory.CAT_PROP,
					Box2DElementFactory.CAT_BALL,Box2DElementFactory.CAT_WALL});

			return true;
		}

        public void setBoardIndex(int newIndex)
        {
            // Scale is taken relative to the 108-wide sprite. Example: index 4 gives 168/108 ≈
            // 1.56, tweened over 0.2 s.
            final float scaleX=(float)boardWidth[newIndex]/boardWidth[1];
            addAction(Actions.scaleTo(scaleX,1,0.2f));
            Board.this.setBoardIndex(newIndex);
        }
	}
	private SetUseBoardAction setUseBoardAction=new SetUseBoardAction();

	public void changeBoard(int moveIndex)
	{
		// One action instance is reused, so the width change happens on the next act. A second
		// call before then only replaces the delta.
		setUseBoardAction.init(moveIndex);
		addAction(setUseBoardAction);
	}

	private void moveBoard(float deltaX)
	{
		float dir=dragDirection;
		// Once the world has been turned past 90 degrees by reverseWorld, the direction is
		// inverted so the finger still maps to screen movement.
		if(getWorld().getRotation()>90) dir=-dir;
        float cX=getBodyX()-dragRatio*deltaX*dir;
        // Keeps the board's centre half a width inside the world's edges. Example: at index 0 the
        // left limit is offsetX + 44; the division is integer, so odd widths would round down.
        final float leftRange=gameWorld.getWorldOffsetX()+boardWidth[getBoardIndex()]/2;
        final float rightRange=gameWorld.getWorldOffsetX()+gameWorld.getWorldWidth()-boardWidth[getBoardIndex()]/2;
        cX=MathUtils.rangeFix(leftRange,rightRange,cX);
        setBodyPosition(cX, getBodyY());
	}

	private Board(GameWorld world,Sprite f,Sprite b)
	{
		super(world,b);
		fog=f;
		boardSprite=b;
        setBoardIndex(1);

		createJoint();
		// A zero tap square makes the listener treat the very first movement as a drag.
		dragListener.setTapSquareSize(0);
		magnetListener=new WorldContactListener.ContactEventListener(){
			@Override public void preSolve(final WorldContactListener.PreSolveEvent event)
			{
				final WorldActor other=event.getAnotherActor();
				if(other instanceof Ball)
				{
					// Balls launched less than 0.5 s ago are not caught again. Only contacts whose
					// normal angle lies between 10 and 170 degrees are taken.
					if(((Ball)other).getReleaseDuration()<0.5f) return ;
					final float angle=event.getContact().getWorldManifold().getNormal().angle();
					if(angle>10&&angle<170){
						// The contact is disabled and the joint is made later in an action, since
						// Box2D does not allow joints to be created during a step's callbacks.
						event.getContact().setEnabled(false);
						attractBall((Ball)other);
					}
				}
			}
		};

        //listen to Ball's contact, then shake board.
        addListener(new WorldContactListener.ContactEventListener(){
           public void endContact(WorldContactListener.EndContactEvent event)
        {
            // Any ball leaving contact with the board sets off the shake.
            if(event.getAnotherActor() instanceof Ball) genShake();
        }
        });

        constructReverseAction();
        constructShotBullet(world);
    }

	public static Board getBoard(GameWorld world)
	{
		Board board;
        final int skinId = world.getScreen().getGame().gameInfo.getSkin();
        final Skin skin = world.getScreen().getSkin();
        Sprite s;
		if(skinId==GameInfo.COLORFULL) s=new NinePatchSprite(skin, "board_stand_skin");
		else              s=new NinePatchSprite(skin, "board_stand");
		s.setPosition(240-s.getWidth()/2, 107);

		board=new Board(
            world,
            new NinePatchSprite(skin, "magnet_fog_stand"), s
        );

		return board;
	}

    private void constructReverseAction() {
        revertWorldAction=AutoRestoreAction.getPlayingAction(
            this,
            new AutoRestoreAction.ProFun() {
                @Override public void restoreEffect(AutoRestoreAction action)
                {
                    // On restore the world snaps back to rotation 0, which also turns off the
                    // inversion in moveBoard.
                    getWorld().setRotation(0);
                }

                @Override public void excuteEffect(AutoRestoreAction action)
                {
                    GameWorld world=getWorld();
                    // The flip waits 1 s and then rotates the world to 180 degrees.
                    world.addAction(Actions.sequence(
                        Actions.delay(1f),
                        Actions.rotateTo(180)
                    ));
                }
            },
            10.5f
        );
        revertWorldAction.restoreTime=0.8f;
    }

    protected void constructShotBullet(GameWorld world)
    {
        shotBullet=AutoRestoreAction.getPlayingAction(
            this,
            new AutoRestoreAction.ProFun(){
                @Override
                public void restoreEffect(AutoRestoreAction action)
                {
                    Board.this.setAllowShot(false);
                }

                @Override
                public void excuteEffect(AutoRestoreAction action)
                {
                    // The two callbacks turn the allowShot flag on and off, bracketing each
                    // shooting window.
                    Board.this.setAllowShot(true);
                }
            },
            3f
        );

        final BulletGroup.PutBulletAction putBulletAction=new BulletGroup.PutBulletAction();
        putBulletAction.init(
            world.getBulletGroup(),
            world.getPlayingTC()
        );
        // The bullet-putting action is added once at construction with the world's bullet group
        // and playing TimeCounter.
        addAction(putBulletAction);
    }

    public void beginShot()
    {
        shotBullet.reStartEffect();
    }

    public void beginShot(float beginIn)
    {
        shotBullet.reStartEffect(beginIn);
    }

	protected void genShake()
	{
		// A shake that dies away with offsets -3, 2, -1.5, 0.75, 0 and lasts 0.6 s in total.
		addAction(Actions.sequence(
			OffsetToAction.offsetTo(0, -3, 0.075f),
			OffsetToAction.offsetTo(0,  2, 0.15f),
			OffsetToAction.offsetTo(0,-1.5f, 0.15f),
			OffsetToAction.offsetTo(0,  0.75f, 0.15f),
			OffsetToAction.offsetTo(0,  0, 0.075f)
		));
	}

	protected void queryAccelDelta()
	{
        if(!dragable) return ;

		float deltX =Gdx.input.getAccelerometerX();
        // Orientation 1 flips the tilt sign. Readings of 0.2 or less, and NaN, are ignored; larger
        // ones are doubled. Example: 1.5 becomes moveBoard(3), which moves the board left by 3 ×
        // dragRatio when dir is 1.
        if(GameStaticInfo.orientation ==1) deltX =-deltX;

        if(!(Math.abs(deltX) >0.2f)) return;

        deltX*=2;
        moveBoard(deltX);
	}
	
	@Override public void act(float deltaTime) 
	{
		super.act(deltaTime);
		// Each frame's x position is sampled so getVel can report an averaged speed instead of the
		// body's own velocity.
		avgVel.sampleVel(getBodyX(), deltaTime);

		if(getGameInfo().canDrag())
		{
			// Drag movement gathered since the last frame is drained here, and the board only
			// moves if dragging is still allowed.
			final float debit=dragListener.consumeDebt();
			if(debit!=0&&dragable) moveBoard(debit);
		}
        if(getGameInfo().canTilt()) queryAccelDelta();
	}
	
	@Override public Vector2 getVel()
	{
		final Vector2 vel=super.getVel();
		// Only the averaged horizontal speed is reported; y is always 0.
		vel.set(avgVel.getVel(), 0);
		return vel;
	}
	
	@Override protected void setInfoForSprite()
	{
		super.setInfoForSprite();
		boardSprite.setScale(getScaleX(),getScaleY());
		fog.setScale(getScaleX(),getScaleY());
		float x=getX(),y=getY();
		// The fog is placed 30 units above the board and follows the shake offset.
		x+=0;y+=30;
		x+=getOffsetX();y+=getOffsetY();
		fog.setPosition(x, y); //get sprite offsets.
	}
	
	@Override protected void drawSprite(Batch batch, float parentAlpha)
	{
		super.drawSprite(batch, parentAlpha);
		if(this.hasMagnetic()) fog.draw(batch);
	}
	
	private WorldContactListener.ContactEventListener magnetListener;

	public void attractBall(Ball ball)
	{
		// Taken from the action pool; reset clears both references when it goes back, and act does
		// nothing if either is null.
		final AttractBallAction action=Actions.action(AttractBallAction.class);
		action.init(this, ball);
		addAction(action);
	}
	
	static public final class AttractBallAction extends Action
	{
		Ball ball;
		Board board;
		
		public void init(Board board,Ball ball)
		{
			this.board=board;
			this.ball=ball;
		}
		
		@Override public boolean act(float delta)
		{
			if(board!=null&&ball!=null) board.attractBallNow(ball);
			return true;
		}
		
		@Override public void reset()
		{
			super.reset();
			ball=null;
			board=null;
		}
	}

    RevoluteJointDef rdef=new RevoluteJointDef();
	public void attractBallNow(Ball ball)
	{
		// A ball already jointed to a Board is left alone, so repeated preSolve events never stack
		// joints.
		for(JointEdge edge:ball.getBody().getJointList())
		{
			if(edge.other.getUserData() instanceof Board)
			{
				Log.l("attract it already"+ball.toString());
				return ;
			}
		}
		ball.setY(Ball.INITBOTTOMY);
		final Body b=this.getBody();
		final Body ballb=ball.getBody();
		
		// rdef is reused. The revolute joint is anchored at the ball's centre after the ball has
		// been moved to INITBOTTOMY.
		rdef.initialize(b, ballb, ballb.getWorldCenter());
		ball.getWorld().getBox2DWorld().createJoint(rdef);
	}

    public void setHasMagnetic(boolean v)
    {
        if(v)
        {
            addListener(magnetListener);
        }else
        {
            removeListener(magnetListener);
        }
    }

	public float reverseWorld()
	{
        SoundPlayer.debuf(getWorld());
        revertWorldAction.reStartEffect();
        return -1;
	}

	@Override protected Body createBody(GameWorld gameWorld, Sprite sprite)
	{
		final World world=gameWorld.getBox2DWorld();
		final float h=sprite.getHeight();
		final float x=sprite.getX(),y=sprite.getY();
		
		return Box2DElementFactory.createBoard(
				world, 
				x, y, h,
				boardWidth[0],
				boardWidth[1],
				boardWidth[2],
				boardWidth[3],
				boardWidth[4]
			);
	}

    public boolean hasMagnetic()
    {
        // Whether the board has a magnet is decided only by whether magnetListener is registered.
        return getListeners().contains(magnetListener,true);
    }

    /**
     * The world flip is ended at once when the world leaves playing for pre-crash or victory.
     */
    @Override public void worldStateChange(GameWorld.WorldState lastState, GameWorld.WorldState currentState)
    {
        if(lastState.isState(GameWorld.GS_PLAYING)&&(
                currentState.isState(GameWorld.GS_PRECREASH)
                ||currentState.isState(GameWorld.GS_VECTORY)))
            revertWorldAction.forceEndIt();
    }

    private final class RemoveMagnet extends Action{
        float durationTime=0;
        public void init(float duration)
        {
            // Re-initialising resets the remaining time, so a new ownMagnetFor call replaces the
            // countdown rather than adding to it.
            this.durationTime=duration;
        }

        @Override public boolean act(float delta)
        {
            durationTime-=delta;
            if(durationTime>0) return false;
            setHasMagnetic(false);
            return true;
        }
    }
    public RemoveMagnet removeMagnet=new RemoveMagnet();
    public void ownMagnetFor(float duration)
    {
        setHasMagnetic(true);
        removeMagnet.init(duration);
        // The action is added only if it is not already running, so one countdown serves every
        // call.
        if(removeMagnet.getActor()==null) addAction(removeMagnet);
    }

	private Vector2 touchPoint=new Vector2();
	public void releaseBall(float touchX, float touchY, boolean releaseAll)
	{
		touchPoint.set(touchX, touchY);
		// The touch is turned into world-local coordinates so it can be compared with the body
		// position.
		getWorld().stageToLocalCoordinates(touchPoint);

        final World world=getWorld().getBox2DWorld();
        final Array<JointEdge> list=getBody().getJointList();

        int num=0;
        for(int i=list.size-1;i>=0;i--)
        {
            JointEdge jointEdge=list.get(i);
            Object ball=jointEdge.other.getUserData();
            if(ball instanceof Ball)
            {
                final Ball b=(Ball) ball;
                {//destroy connection first
                    // Only joints that lead to a Board are destroyed, and this happens before the
                    // velocity is set.
                    for(int j=0;j<b.getBody().getJointList().size;j++)
                    {
                        jointEdge=b.getBody().getJointList().get(j);
                        if(jointEdge.other.getUserData() instanceof Board)
                        {
                            world.destroyJoint(jointEdge.joint);
                        }
                    }
                }
                Vector2 vel=b.getBody().getLinearVelocity();

                // The first ball aims straight at the touch. With releaseAll, each later ball's
                // target shifts by num × 200 times MathUtils.nextSig().
                final float offsetX = MathUtils.nextSig()*num*200;
                vel.x = touchPoint.x-this.getBodyX()+offsetX;
                vel.y = touchPoint.y - this.getBodyY();
                // Launch speed is fixed at Ball.VELF; only the direction comes from the touch point.
                vel.nor().scl(Ball.VELF);
                // Downward launches are flipped upward, then the angle is clamped to 45..135.
                // Example: a direction of (1, 0.2) is about 11 degrees and becomes 45 degrees,
                // still at speed VELF.
                if(vel.y<0) vel.scl(-1);
                if(vel.angle()<45) vel.set(vel.len(), 0).rotate(45);
                if(vel.angle()>135) vel.set(vel.len(), 0).rotate(135);
                Box2DUtils.setVel(b.getBody(), vel);

                Box2DUtils.moveAlignY(b.getBody(), 1);
                b.isReleased();
                // Without releaseAll only the first ball found is launched.
                if(!releaseAll) break;
                else num++;
            }
        }
	}

    private static class ReleaseBall extends Action{
        Board board;
        boolean releaseAll;
        float x,y;
        public void init(Board board,float x,float y, boolean releaseAll)
        {
            this.board=board;
            this.x=x;
            this.y=y;
            this.releaseAll=releaseAll;
        }
        @Override public boolean act(float delta)
        {
            // Runs the immediate releaseBall once on the next act and then ends.
            if(board!=null) board.releaseBall(x,y,releaseAll);
            return true;
        }

        @Override public void reset()
        {
            super.reset();
            board=null;
            releaseAll=false;
        }
    }
    private ReleaseBall releaseBall=new ReleaseBall();
    public void releaseBall(float touchX, float touchY, float delayTime)
    {
        // A release already queued is only logged; its parameters are overwritten by the new ones.
        if(releaseBall.getActor()!=null) Log.e("delayReleaseBall failed.");
        releaseBall.init(
            this,
            touchX, touchY, false
        );
        addAction(releaseBall);
    }

    private Fixture getBoardFix(int fixtureWidthIndex)
    {
        // The fixture index is taken to be the width index, as set up by createBody.
        return getBody().getFixtureList().get(fixtureWidthIndex);
    }

    @Override protected void positionChanged()
    {
        // Jointed balls are woken whenever the board moves, so a ball that has fallen asleep keeps
        // following the board.
        Array<JointEdge> jointList=getBody().getJointList();
        for(JointEdge jointEdge:jointList)
        {
            Object ball=jointEdge.other.getUserData();
            if(ball instanceof Ball)
                ((Ball)ball).getBody().setAwake(true);
        }
    }

    private void createJoint()
	{
		final PrismaticJointDef jDef= new PrismaticJointDef();
		jDef.initialize(getBody(), this.getWorld().getGroundBody(), 
			this.getBody().getWorldCenter(), new Vector2(1, 0));
	}
}
