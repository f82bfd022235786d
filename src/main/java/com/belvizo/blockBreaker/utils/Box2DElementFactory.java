/*
 * Builds Box2D bodies and fixtures for the block breaker game from pixel inputs, converting every
 * position and length to meters at ten pixels per meter through pToM before it reaches Box2D. Each
 * factory method fills a definition and a shape, creates the fixture, then disposes the shape. The
 * category constants are single bits combined into filter masks, so balls, boards, blocks, walls,
 * props, water, shields and bullets only collide with chosen partners. Rings, sectors and arcs are
 * built by rotating a point around a center with a Matrix3 and adding one fixture per step,
 * reusing static scratch vectors that are shared state across calls.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;

/**
 * Box2D Elements factory
 * notes:
 * all parameters are pixel !!!
 * but , some advance parameters are meter !!!
 */
public class Box2DElementFactory {

    /**
     * Pixels per meter; pToM divides by it and mToP multiplies by it, so 100 px becomes 10 m.
     */
    public static final float pixelToMeterRatio = 10f;

    /**
     * category bits
     */
    public static final short CAT_BOARD = 1;

    /**
     * category bits
     */
    public static final short CAT_BALL = 2;

    /**
     * category bits
     */
    public static final short CAT_BLOCK = 4;

    /**
     * category bits
     */
    public static final short CAT_PROP = 8;

    /**
     * category bits
     */
    public static final short CAT_WALL = 16;

    /**
     * category bits
     */
    public static final short CAT_WATER = 32;

    /**
     * category bit mask for shield
     */
    public static final short CAT_SHIELD = 64;

    /**
     * category bit mask for bullet
     */
    public static final short CAT_BULLET = 128;

    /**
     * Scratch vector for the segment center in createWallFixture; shared by every call, so its
     * value holds only until the next call.
     */
    private static Vector2 centerTmp = new Vector2();

    /**
     * Scratch vector for each rotated point in the ring, sector and arc builders; each loop copies
     * x and y out before the next rotation overwrites it.
     */
    private static Vector2 createCircleTmp = new Vector2();

    /**
     * Divides by pixelToMeterRatio and narrows to float, e.g. 250 px gives 25 m.
     */
    public static float pToM(double pixelValue) {
        return (float) (pixelValue / pixelToMeterRatio);
    }

    /**
     * Converts the given vector in place and returns that same instance, so the caller's vector is
     * changed.
     */
    public static Vector2 pToM(Vector2 cor) {
        cor.x = pToM(cor.x);
        cor.y = pToM(cor.y);
        return cor;
    }

    /**
     * Multiplies by pixelToMeterRatio, e.g. 0.05 m gives 0.5 px.
     */
    public static float mToP(double meterValue) {
        return (float) (meterValue * pixelToMeterRatio);
    }

    /**
     * Converts in place and returns the same instance, like the pixel to meter overload.
     */
    public static Vector2 mToP(Vector2 cor) {
        cor.x = mToP(cor.x);
        cor.y = mToP(cor.y);
        return cor;
    }

    /**
     * 制作梯形板
     */
    public static Body createBoard(World world, float x, float y, float height, float widthShort, float widthStand, float widthLong, float widthLong1, float widthLong2) {
        // The body origin is placed at the center of the widthStand box: x plus half of
        // widthStand, y plus half of height, all in meters.
        float xM = pToM(x);
        float yM = pToM(y);
        float widthShortM = pToM(widthShort);
        float widthStandM = pToM(widthStand);
        float widthLongM = pToM(widthLong);
        float widthLong1M = pToM(widthLong1);
        float widthLong2M = pToM(widthLong2);
        float heightM = pToM(height);

        BodyDef bd = new BodyDef();
        // Kinematic, so the board moves by its set velocity and is not pushed by the ball; fixed
        // rotation keeps the triangles upright.
        bd.type = BodyType.KinematicBody;
        bd.fixedRotation = true;
        bd.linearDamping = 10f;
        bd.allowSleep = true;
        bd.awake = false;
        bd.position.set(xM + widthStandM / 2, yM + heightM / 2);
        Body body1 = world.createBody(bd);
        // One FixtureDef and one PolygonShape serve all five fixtures; createFixture copies the
        // current shape, so resetting the vertices afterwards leaves earlier fixtures unchanged.
        FixtureDef fdef = new FixtureDef();
        fdef.shape = new PolygonShape();
        fdef.friction = 0;
        fdef.restitution = 1;

        // Each fixture is a downward pointing triangle with its apex at bottom center and a top
        // edge as wide as its width, e.g. widthShort 40 px and height 20 px give vertices (0,-1),
        // (2,1), (-2,1) in meters.
        fdef.filter.categoryBits = Box2DElementFactory.CAT_BOARD;
        ((PolygonShape) fdef.shape).set(new float[]{0, -heightM / 2, widthShortM / 2, heightM / 2, -widthShortM / 2, heightM / 2});
        // Mask 0 means this fixture collides with nothing.
        fdef.filter.maskBits = 0;
        body1.createFixture(fdef);
        ((PolygonShape) fdef.shape).set(new float[]{0, -heightM / 2, widthStandM / 2, heightM / 2, -widthStandM / 2, heightM / 2});
        // The widthStand triangle is the only one of the five with a nonzero mask, so it alone
        // touches balls, props and walls.
        fdef.filter.maskBits = Box2DElementFactory.CAT_BALL | Box2DElementFactory.CAT_PROP | Box2DElementFactory.CAT_WALL;
        body1.createFixture(fdef);

        ((PolygonShape) fdef.shape).set(new float[]{0, -heightM / 2, widthLongM / 2, heightM / 2, -widthLongM / 2, heightM / 2});
        fdef.filter.maskBits = 0;
        body1.createFixture(fdef);

        ((PolygonShape) fdef.shape).set(new float[]{0, -heightM / 2, widthLong1M / 2, heightM / 2, -widthLong1M / 2, heightM / 2});
        fdef.filter.maskBits = 0;
        body1.createFixture(fdef);

        ((PolygonShape) fdef.shape).set(new float[]{0, -heightM / 2, widthLong2M / 2, heightM / 2, -widthLong2M / 2, heightM / 2});
        fdef.filter.maskBits = 0;
        body1.createFixture(fdef);

        ((PolygonShape) fdef.shape).dispose();
        return body1;
    }

    /**
     * 添加一个圆桌范围
     * x,y为圆中心
     * float centerX, float centerY, float radis 均为像素
     */
    public static Body createCircle(World world, float centerX, float centerY, float raidis, boolean isStatic) {
        // Center and radius are pixels; the radius is converted inside createSolidCircleFix.
        float xM = pToM(centerX);
        float yM = pToM(centerY);
        BodyDef bd = new BodyDef();
        // Bullet turns on continuous collision so a fast circle does not skip through thin
        // fixtures.
        bd.bullet = true;
        bd.allowSleep = true;
        bd.position.set(xM, yM);
        bd.fixedRotation = true;
        Body body = world.createBody(bd);

        // No filter is set, so this fixture keeps Box2D's default filter; the body type is chosen
        // only after the fixture exists.
        createSolidCircleFix(body, raidis);
        if (isStatic)
            body.setType(BodyType.StaticBody);
        else {
            body.setType(BodyType.DynamicBody);
        }
        return body;
    }

    /**
     * 创建一个 实心圆
     * float radis 为像素
     */
    public static Fixture createSolidCircleFix(Body body, float radis) {
        // Places the circle on the body origin.
        return createSolidCircleFix(body, 0, 0, radis);
    }

    /**
     * 创建一个 实心圆
     * float x,y, radis 为像素
     */
    public static Fixture createSolidCircleFix(Body body, float x, float y, float radis) {
        float xM = pToM(x);
        float yM = pToM(y);
        float radisM = pToM(radis);

        CircleShape sd = new CircleShape();
        sd.setRadius(radisM);
        // The offset is relative to the body origin, in meters after conversion.
        sd.setPosition(sd.getPosition().set(xM, yM));

        FixtureDef fdef = new FixtureDef();
        fdef.shape = sd;
        fdef.density = 0.07957747f;
        fdef.friction = .2f;
        // Restitution 1 makes bounces keep their speed; friction only matters on sliding contacts.
        fdef.restitution = 1;
        Fixture fix = body.createFixture(fdef);
        sd.dispose();
        return fix;
    }

    /**
     * 创建一个球体
     * parameter：
     * x  圆的中心 X
     * y  圆的中心 Y
     */
    public static Body createBall(World world, float x, float y) {
        // The ball radius is fixed at 10 px, which is 1 m, whatever the caller wants; x and y are
        // its center.
        float radius = 10f;
        float xM = pToM(x);
        float yM = pToM(y);
        radius = pToM(radius);

        CircleShape sd = new CircleShape();
        sd.setRadius(radius);

        FixtureDef fdef = new FixtureDef();
        fdef.shape = sd;
        fdef.density = 0.07957747f;
        fdef.friction = .2f;
        fdef.restitution = 1;

        fdef.filter.categoryBits = CAT_BALL;
        // The ball may hit water, the board, walls, blocks and shields, but not props or bullets;
        // a pair only collides when the other fixture's mask also includes CAT_BALL.
        fdef.filter.maskBits = CAT_WATER | CAT_BOARD | CAT_WALL | CAT_BLOCK | CAT_SHIELD;

        BodyDef bd = new BodyDef();
        bd.type = BodyType.DynamicBody;
        bd.allowSleep = true;
        bd.awake = true;
        bd.position.set(xM, yM);
        bd.fixedRotation = true;
        Body body = world.createBody(bd);
        // The 1 m colliding circle is created before the shared shape is enlarged.
        body.createFixture(fdef);

        // A second circle of 15 px, 1.5 m, on the same body gets mask 0, so it never collides with
        // anything.
        radius = 15f;
        radius = pToM(radius);
        sd.setRadius(radius);
        fdef.filter.maskBits = 0;
        body.createFixture(fdef);
        sd.dispose();

        Box2DUtils.setMass(body, 1);
        return body;
    }

    /**
     * 加一个 Block
     */
    public static Body createBlock(World world, float x, float y, float width, float height) {
        // x and y are the lower left corner in pixels and the body sits at the box center, e.g. x
        // 100 and width 40 give center x 12 m.
        float xM = pToM(x);
        float yM = pToM(y);
        float widthM = pToM(width);
        float heightM = pToM(height);
        float cx = xM + widthM / 2;
        float cy = yM + heightM / 2;

        PolygonShape rec = new PolygonShape();
        rec.setAsBox(widthM / 2, heightM / 2);

        FixtureDef fdef = new FixtureDef();
        fdef.shape = rec;
        fdef.density = 1;
        fdef.friction = 0f;
        fdef.restitution = 1;
        fdef.filter.categoryBits = CAT_BLOCK;
        // Blocks collide with balls, other blocks and bullets; water, shields and props reuse this
        // method and overwrite this filter.
        fdef.filter.maskBits = CAT_BALL | CAT_BLOCK | CAT_BULLET;

        BodyDef bd = new BodyDef();
        bd.allowSleep = true;
        bd.awake = false;
        bd.position.set(cx, cy);
        Body body = world.createBody(bd);
        body.createFixture(fdef);
        // The BodyDef type is left at its default and the body is set static after the fixture is
        // attached.
        body.setType(BodyType.StaticBody);
        rec.dispose();
        return body;
    }

    /**
     * 创建子弹
     */
    public static Body createBullet(World world, Sprite sprite) {
        // Starts as a static box matching the sprite's bounds, then becomes a dynamic sensor, so
        // it reports contacts without bouncing.
        Body body = createBody(world, sprite);
        body.setType(BodyType.DynamicBody);
        Box2DUtils.setSensor(body, true);
        Box2DUtils.setFilterData(body, Box2DElementFactory.CAT_BULLET, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_WALL);
        return body;
    }

    /**
     * Uses the sprite's x and y as the lower left corner and its width and height as the box size,
     * all in pixels.
     */
    public static Body createBody(World world, Sprite sprite) {
        return createRecBody(world, sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
    }

    /**
     * Same box as createBlock but with the default filter, as no category or mask is set here.
     */
    protected static Body createRecBody(World world, float x, float y, float w, float h) {
        float xM = pToM(x);
        float yM = pToM(y);
        float widthM = pToM(w);
        float heightM = pToM(h);

        PolygonShape rec = new PolygonShape();
        rec.setAsBox(widthM / 2, heightM / 2);

        FixtureDef fdef = new FixtureDef();
        fdef.shape = rec;
        fdef.density = 1;
        fdef.friction = 0f;
        fdef.restitution = 1;

        BodyDef bd = new BodyDef();
        bd.allowSleep = true;
        bd.awake = false;
        bd.position.set(xM + widthM / 2, yM + heightM / 2);
        Body body = world.createBody(bd);
        body.createFixture(fdef);
        body.setType(BodyType.StaticBody);
        rec.dispose();
        return body;
    }

    /**
     * Passes restitution 0, which leaves the FixtureDef default.
     */
    public static Body createWall(World world, float xmin, float ymin, float xmax, float ymax, float angle) {
        return createWall(world, xmin, ymin, xmax, ymax, angle, 0);
    }

    /**
     * 创建一个 单面墙
     */
    public static Body createWall(World world, float xmin, float ymin, float xmax, float ymax, float angle, float restitution) {
        // Takes two opposite corners in pixels; the body sits at their midpoint and the half
        // extents are made positive, so the corners may come in either order.
        float xminM = pToM(xmin);
        float yminM = pToM(ymin);
        float xmaxM = pToM(xmax);
        float ymaxM = pToM(ymax);
        float cx = (xminM + xmaxM) / 2;
        float cy = (yminM + ymaxM) / 2;
        float hx = (xmaxM - xminM) / 2;
        float hy = (ymaxM - yminM) / 2;
        hx = hx < 0 ? -hx : hx;
        hy = hy < 0 ? -hy : hy;
        PolygonShape wallshape = new PolygonShape();
        // Angle is in radians and turns the box about the body origin.
        wallshape.setAsBox(hx, hy, new Vector2(0, 0), angle);
        FixtureDef fdef = new FixtureDef();
        fdef.shape = wallshape;
        fdef.friction = 0;
        fdef.density = 1f;
        fdef.filter.categoryBits = CAT_WALL;
        fdef.filter.maskBits = CAT_BALL | CAT_BOARD | CAT_BLOCK | CAT_BULLET;
        // Only a positive restitution is applied; zero or negative keeps the FixtureDef default.
        if (restitution > 0) {
            fdef.restitution = restitution;
        }
        BodyDef bd = new BodyDef();
        bd.position.set(cx, cy);
        Body wall = world.createBody(bd);
        wall.createFixture(fdef);
        wall.setType(BodyType.StaticBody);
        wallshape.dispose();
        return wall;
    }

    /**
     * Turns a pixel segment into a box as long as the segment, 2 × mToP(0.05) = 1 px thick, turned
     * by the segment's angle about its midpoint; e.g. (0,0) to (30,40) gives center (15,20),
     * length 50 and angle atan2(40,30), about 0.927 rad.
     */
    public static Body createThinWall(World world, float x1, float y1, float x2, float y2, float restitution) {
        float cx = (x1 + x2) / 2;
        float cy = (y1 + y2) / 2;
        float angle = (float) Math.atan2(y2 - y1, x2 - x1);
        float mag = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        return createWall(world, cx - mag / 2, cy - mToP(0.05f), cx + mag / 2, cy + mToP(0.05f), angle, restitution);
    }

    /**
     * a water body
     * param: x, y
     * x, y is the leftup corner
     */
    public static Body createWater(World world, float x, float y, float width, float height) {
        // Reuses a block and makes its fixture a sensor that only detects the ball, so the ball
        // passes through while the contact is still reported.
        Body body = createBlock(world, x, y, width, height);
        for (Fixture fix : body.getFixtureList()) {
            fix.setSensor(true); // 设为传感器
            Filter filter = fix.getFilterData();
            filter.categoryBits = CAT_WATER;
            filter.maskBits = CAT_BALL;
            fix.setFilterData(filter);
        }
        return body;
    }

    /**
     * a shield body, collides with the ball only
     * param: x, y
     * x, y is the leftup corner
     */
    public static Body createShield(World world, float x, float y, float width, float height) {
        // Stays solid, but its filter now lets only the ball collide with it, not bullets or other
        // blocks.
        Body body = createBlock(world, x, y, width, height);
        for (Fixture fixture : body.getFixtureList()) {
            Filter filter = fixture.getFilterData();
            filter.categoryBits = CAT_SHIELD;
            filter.maskBits = CAT_BALL;
            fixture.setFilterData(filter);
        }
        return body;
    }

    /**
     * 加一个 道具
     */
    public static Body createProp(World world, float x, float y, float width, float height) {
        // A sensor that only overlaps the board, made dynamic so it can move rather than stay
        // fixed like the block it came from.
        Body body = createBlock(world, x, y, width, height);
        for (Fixture fix : body.getFixtureList()) {
            fix.setSensor(true); // 设为传感器
            Filter filter = fix.getFilterData();
            filter.categoryBits = CAT_PROP;
            filter.maskBits = CAT_BOARD;
            fix.setFilterData(filter);
        }
        body.setType(BodyType.DynamicBody);
        return body;
    }

    /**
     * create a fix inside of the body
     */
    public static Fixture createRecFixture(Body body, float x, float y, float w, float h) {
        // x and y are the box's lower left corner relative to the body origin, in pixels; the
        // shape is offset to the box center.
        float xM = pToM(x);
        float yM = pToM(y);
        float widthM = pToM(w);
        float heightM = pToM(h);

        // Borrows the shared tmp vector of the MathUtils in this package for the center offset.
        Vector2 center = MathUtils.tmp.set(widthM / 2 + xM, heightM / 2 + yM);
        PolygonShape pshape = new PolygonShape();
        pshape.setAsBox(widthM / 2, heightM / 2, center, 0);
        FixtureDef def = new FixtureDef();
        def.shape = pshape;
        def.friction = 0;
        def.density = 1;
        def.filter.categoryBits = CAT_BLOCK;
        def.filter.maskBits = CAT_BALL | CAT_WALL;

        Fixture fix = body.createFixture(def);
        pshape.dispose();
        return fix;
    }

    /**
     * 墙壁内部 fix
     */
    public static Fixture createWallFixture(Body body, float startX, float startY, float endX, float endY) {
        // Builds a thin box along the segment from start to end, in pixels relative to the body
        // origin, with half length equal to half the segment length and a fixed half thickness of
        // 0.05 m, or 0.5 px.
        float startXM = pToM(startX);
        float startYM = pToM(startY);
        float endXM = pToM(endX);
        float endYM = pToM(endY);

        float deltaX = endXM - startXM;
        float delatY = endYM - startYM;

        float halfWidth = (float)Math.sqrt(deltaX * deltaX + delatY * delatY) / 2f;
        // Radians, as setAsBox expects.
        float angle = com.badlogic.gdx.math.MathUtils.atan2(delatY, deltaX);
        // Segment midpoint in meters, written into the shared scratch vector.
        Vector2 center = centerTmp.set(startXM + endXM, startYM + endYM).scl(.5f);
        PolygonShape wallshape = new PolygonShape();
        wallshape.setAsBox(halfWidth, 0.05f, center, angle);
        FixtureDef fdef = new FixtureDef();
        fdef.shape = wallshape;
        fdef.friction = 0;
        fdef.density = 1f;
        // Inner wall pieces use the block category and collide with balls and walls only.
        fdef.filter.categoryBits = CAT_BLOCK;
        fdef.filter.maskBits = CAT_BALL | CAT_WALL;
        Fixture fix = body.createFixture(fdef);
        wallshape.dispose();
        return fix;
    }

    /**
     * 创建一个空心圆
     */
    public static Array<Fixture> createHollowCircleFix(Body body, float centerX, float centerY, float radis, int circleParts) {
        // Fewer than 3 parts cannot enclose an area and is rejected with an exception.
        if (circleParts < 3) {
            throw new RuntimeException("circleParts must large than 3, can not be " + circleParts);
        }
        Array<Fixture> fixtureArray = new Array<Fixture>(circleParts);

        // Degrees, since Matrix3.rotate takes degrees.
        float deltaAngle = 360f / circleParts;

        float startX = centerX + radis;
        float startY = centerY;

        float lastPx = startX;
        float lastPy = startY;

        Matrix3 transform = new Matrix3();
        // Translate the center to the origin, rotate, translate back: one multiply turns a point
        // by deltaAngle around the center.
        transform.idt().translate(centerX, centerY).rotate(deltaAngle).translate(-centerX, -centerY);
        // Makes circleParts minus 1 chords by rotating the last point; e.g. 4 parts, radius 10 at
        // (0,0) visit (10,0), (0,10), (-10,0), (0,-10) before the closing chord back to (10,0).
        for (int i = 0; i < circleParts - 1; i++) {
            Vector2 currentPoint = createCircleTmp.set(lastPx, lastPy);
            currentPoint.mul(transform);

            Fixture fix = createWallFixture(body, lastPx, lastPy, currentPoint.x, currentPoint.y);
            fixtureArray.add(fix);
            lastPx = currentPoint.x;
            lastPy = currentPoint.y;
        }

        // close the circle back to the start point
        Fixture fix = createWallFixture(body, lastPx, lastPy, startX, startY);
        fixtureArray.add(fix);
        return fixtureArray;
    }

    /**
     * 创建一个扇形
     */
    public static Array<Fixture> createCircleTriFix(Body body, float centerX, float centerY, float radis, float startAngle, float endAngle, int circleParts) {
        // Builds a sector from circleParts triangles, each joining the center with two
        // neighbouring points on the arc.
        Array<Fixture> fixtureArray = new Array<Fixture>(circleParts);

        // After the swap the sweep always runs counterclockwise from the smaller angle.
        if (startAngle > endAngle) {
            float tmp = startAngle;
            startAngle = endAngle;
            endAngle = tmp;
        }

        float deltaAngle = (endAngle - startAngle) / circleParts;
        // Vector2.rotate works in degrees, so startAngle and endAngle are degrees.
        Vector2 startOffset = new Vector2().set(radis, 0).rotate(startAngle);
        float startX = centerX + startOffset.x;
        float startY = centerY + startOffset.y;

        float lastPx = startX;
        float lastPy = startY;

        Matrix3 transform = new Matrix3();
        transform.idt().translate(centerX, centerY).rotate(deltaAngle).translate(-centerX, -centerY);
        // No closing step is needed: after circleParts rotations the last point lands on endAngle,
        // e.g. 0 to 90 with 3 parts gives 30 degree triangles.
        for (int i = 0; i < circleParts; i++) {
            Vector2 currentPoint = createCircleTmp.set(lastPx, lastPy);
            currentPoint.mul(transform);
            // Points are still pixels here; createTriFix converts them.
            Fixture fix = createTriFix(body, lastPx, lastPy, currentPoint.x, currentPoint.y, centerX, centerY);
            fixtureArray.add(fix);
            lastPx = currentPoint.x;
            lastPy = currentPoint.y;
        }
        return fixtureArray;
    }

    /**
     * 三角形
     */
    public static Fixture createTriFix(Body body, float... pointXY) {
        // Returns null unless exactly three points, six numbers, are given.
        if (pointXY.length != 6) return null;

        // Converts in place, so a caller passing its own array sees it changed to meters.
        for (int i = 0; i < pointXY.length; i++) {
            pointXY[i] = pToM(pointXY[i]);
        }

        PolygonShape wallshape = new PolygonShape();
        wallshape.set(pointXY);

        FixtureDef fdef = new FixtureDef();
        fdef.shape = wallshape;
        fdef.friction = 0;
        fdef.density = 1f;
        fdef.filter.categoryBits = CAT_BLOCK;
        fdef.filter.maskBits = CAT_BALL | CAT_WALL;
        Fixture fix = body.createFixture(fdef);
        wallshape.dispose();
        return fix;
    }

    /**
     * 圆弧, 无封闭
     * 参数为极坐标, 以角度记
     */
    public static Array<Fixture> createArcFix(Body body, float centerX, float centerY, float radis, float startAngle, float endAngle, int circleParts) {
        // Same stepping as the sector builder, but with thin wall segments along the arc, leaving
        // both ends open.
        if (circleParts < 3) {
            throw new RuntimeException("circleParts must large than 3, can not be " + circleParts);
        }
        Array<Fixture> fixtureArray = new Array<Fixture>(circleParts);

        if (startAngle > endAngle) {
            float tmp = startAngle;
            startAngle = endAngle;
            endAngle = tmp;
        }

        // e.g. 0 to 180 degrees with 6 parts gives 30 degree steps.
        float deltaAngle = (endAngle - startAngle) / circleParts;
        Vector2 startOffset = new Vector2().set(radis, 0).rotate(startAngle);
        float startX = centerX + startOffset.x;
        float startY = centerY + startOffset.y;

        float lastPx = startX;
        float lastPy = startY;

        Matrix3 transform = new Matrix3();
        transform.idt().translate(centerX, centerY).rotate(deltaAngle).translate(-centerX, -centerY);
        for (int i = 0; i < circleParts; i++) {
            Vector2 currentPoint = createCircleTmp.set(lastPx, lastPy);
            currentPoint.mul(transform);
            Fixture fix = createWallFixture(body, lastPx, lastPy, currentPoint.x, currentPoint.y);
            fixtureArray.add(fix);
            lastPx = currentPoint.x;
            lastPy = currentPoint.y;
        }
        return fixtureArray;
    }

    /**
     * 创建一个 body
     */
    public static Body createEmptyBody(GameWorld gameWorld, BodyDef.BodyType type, float x, float y) {
        // Gets the Box2D world from the GameWorld and defers to the World overload.
        return createEmptyBody(gameWorld.getBox2DWorld(), type, x, y);
    }

    /**
     * Position is in pixels; the body gets no fixtures, so callers add them with the fixture
     * methods of this class.
     */
    public static Body createEmptyBody(World world, BodyDef.BodyType type, float x, float y) {
        float xM = pToM(x);
        float yM = pToM(y);

        BodyDef def = new BodyDef();
        def.position.set(xM, yM);
        def.type = type;
        return world.createBody(def);
    }

    /**
     * 创建一个body
     * @return 返回建立的 body
     */
    public static Body createEmptyBody(GameWorld gameWorld, float x, float y) {
        // Defaults the body type to dynamic.
        return createEmptyBody(gameWorld.getBox2DWorld(), BodyDef.BodyType.DynamicBody, x, y);
    }

    public static Body createEmptyBody(World world, float x, float y) {
        return createEmptyBody(world, BodyDef.BodyType.DynamicBody, x, y);
    }

    /**
     * Default fixture settings: density 1, no friction, full restitution.
     */
    public static void attachFix(Body body, String fixDefFile, String name) {
        FixtureDef fdef = new FixtureDef();
        fdef.density = 1;
        fdef.friction = 0f;
        fdef.restitution = 1;
        attachFix(body, fdef, fixDefFile, name);
    }

    /**
     * Fixture data comes from an internal file read by BodyEditorLoader and is scaled with
     * pixelToMeterRatio.
     */
    public static void attachFix(Body body, FixtureDef fd, String fixDefFile, String name) {
        BodyEditorLoader loader = new BodyEditorLoader(Gdx.files.internal(fixDefFile));
        loader.attachFixture(body, name, fd, pixelToMeterRatio);
        throw new RuntimeException("uncompleted function....");
    }
}
