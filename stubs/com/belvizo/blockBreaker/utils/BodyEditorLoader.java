/*
 * Stand-in for the Box2D body-editor loader library (only Box2DElementFactory.attachFix, which
 * nothing calls, uses it). It reads no file and attaches no fixture.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;

public class BodyEditorLoader {
    public BodyEditorLoader(FileHandle file) {
    }

    public void attachFixture(Body body, String name, FixtureDef fd, float scale) {
    }
}
