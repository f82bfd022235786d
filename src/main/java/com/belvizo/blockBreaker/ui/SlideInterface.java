/*
 * Shared contract that lets callers page either slide listener and check for dragging.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.EventListener;

public interface SlideInterface extends EventListener
{
	boolean isMoving();
	void leftArrow();
	void rightArrow();
}
