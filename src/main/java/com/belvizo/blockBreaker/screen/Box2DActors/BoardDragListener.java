package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;

/**
 * Drags the board. drag() reports the movement from the start of the drag on; what the finger
 * moved between touching down and the start is kept as a debt for the board to spend.
 */
public class BoardDragListener extends DragListener {
	/**
	 * Distance in x not yet passed to the board; it grows with each drag start until consumeDebt
	 * clears it.
	 */
	private float debt;

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		// Same sign as the board's moveBoard: the previous position less the current one.
		debt += getTouchDownX() - x;
	}

	/** Returns the debt built up since the last call and clears it. */
	public float consumeDebt() {
		// Reading and clearing together means each movement is spent only once.
		float d = debt;
		debt = 0;
		return d;
	}
}
