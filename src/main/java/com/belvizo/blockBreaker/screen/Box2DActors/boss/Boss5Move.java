/*
 * Moves the fifth boss between fixed waypoints. Each update with no move pending picks a new
 * point, then queues a random 2 to 4 second pause followed by a kinematic move at speed 50. It
 * then waits until the move's callback sets moveIsOver, the flag shared by update and the
 * callback.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;

public class Boss5Move {
    final Boss_5 boss5;
    final float moveVel = 50;
    Vector2[] points = new Vector2[] { new Vector2(150, 350),
                                       new Vector2(350, 350),
                                       new Vector2(350, 550),
                                       new Vector2(150, 550),
                                       new Vector2(250, 450)};
    boolean moveIsOver = true;
    int pointsIndex = 0;

    public Boss5Move(Boss_5 boss5) {
        this.boss5 = boss5;
    }

    public void update(float deltaT) {
        if (moveIsOver) {
            updatePointIndex();
            float desX = points[pointsIndex].x;
            float desY = points[pointsIndex].y;
            Action move = Box2DUtils.KineMove(boss5, desX, desY, moveVel,
                                              callBack);
            SequenceAction sequence = Actions.sequence(Actions.delay(MathUtils.rangeRandom(2f, 4f)), move);
            boss5.addAction(sequence);
            // The flag is cleared right away so later frames wait for the callback instead of
            // stacking more sequences.
            moveIsOver = false;
        }
    }

    private void updatePointIndex() {
        // A draw equal to the current index is replaced by the last index, the point (250, 450).
        int tmp = MathUtils.nextInt(points.length - 1);
        if (tmp == pointsIndex) {
            tmp = points.length - 1;
        }
        pointsIndex = tmp;
    }

    private Box2DUtils.KineMoveCallBack callBack = new Box2DUtils.KineMoveCallBack() {

        @Override
        public void moveIsOver() {
            moveIsOver = true;
        }
    };
}
