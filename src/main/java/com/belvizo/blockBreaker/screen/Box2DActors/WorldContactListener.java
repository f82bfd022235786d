/*
 * Bridges Box2D contact callbacks into scene2d events. Each of the four callbacks reads the
 * WorldActor stored as user data on both fixtures' bodies, obtains a pooled event of the matching
 * subclass, fills in the contact data and fires it on each actor in turn. Actors receive these
 * events through ContactEventListener, and Box2dEvent.getAnotherActor recovers the opposite actor
 * from the event target. The actorA and actorB fields are scratch state that getActorAB fills and
 * clearActorAB empties, so each callback must finish before the next begins.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.utils.Pools;

/**
 *
 * 本质就是 {@link ContactListener} 的包装，不过注意所有代码只单线程运行
 */
public class WorldContactListener implements ContactListener {

	/**
	 * Base of the four contact events: it carries the contact, plus the manifold for preSolve or
	 * the impulse for postSolve, while the other fields stay null.
	 */
	public static class Box2dEvent extends Event {
		private Contact contact;
		private Manifold oldManifold;
		private ContactImpulse impulse;

		/**
		 * Pools.free calls this, so every field is nulled before the event is reused; a listener
		 * must not keep the event or its Contact after handling returns.
		 */
		@Override
		public void reset() {
			super.reset();
			contact = null;
			oldManifold = null;
			impulse = null;
		}

		/**
		 * The target is the actor the event was fired on, and the other body supplies the partner.
		 * For example, when fired on actorB the first test fails and the second returns body A's
		 * actor. Null comes back when there is no target, when the partner is not a WorldActor, or
		 * when the target matches neither body.
		 */
		public WorldActor getAnotherActor() {
			WorldActor cActorA = (WorldActor) getTarget();
			if (cActorA == null)
				return null;
			WorldActor cActorB = null;
			Fixture fixtureA = contact.getFixtureA();
			Fixture fixtureB = contact.getFixtureB();
			Object actorA = fixtureA.getBody().getUserData();
			Object actorB = fixtureB.getBody().getUserData();
			if (actorA == cActorA && actorB instanceof WorldActor) {
				cActorB = (WorldActor) actorB;
			} else if (actorB == cActorA && actorA instanceof WorldActor) {
				cActorB = (WorldActor) actorA;
			}
			return cActorB;

		}

		public Contact getContact() {
			return contact;
		}

		public void setContact(Contact contact) {
			this.contact = contact;
		}

		public Manifold getManifold() {
			return oldManifold;
		}

		public void setManifold(Manifold oldManifold) {
			this.oldManifold = oldManifold;
		}

		public ContactImpulse getContactImpulse() {
			return impulse;
		}

		public void setContactImpulse(ContactImpulse impulse) {
			this.impulse = impulse;
		}
	}

	public static class BeginContactEvent extends Box2dEvent {

	}

	public static class EndContactEvent extends Box2dEvent {

	}

	public static class PreSolveEvent extends Box2dEvent {

	}

	public static class PostSolveEvent extends Box2dEvent {

	}

	/**
	 * Base class for handlers: the four event types are siblings, so at most one branch runs.
	 * Returning isHandled lets a hook mark the event handled by calling its handle method.
	 */
	public static class ContactEventListener implements EventListener {
		@Override
		public boolean handle(Event event) {
			if (event instanceof BeginContactEvent) {
				beginContact((BeginContactEvent) event);
			}
			if (event instanceof EndContactEvent) {
				endContact((EndContactEvent) event);
			}
			if (event instanceof PreSolveEvent) {
				preSolve((PreSolveEvent) event);
			}
			if (event instanceof PostSolveEvent) {
				postSolve((PostSolveEvent) event);
			}
			return event.isHandled();
		}

		public void beginContact(BeginContactEvent event) {

		}

		public void endContact(EndContactEvent event) {

		}

		public void preSolve(PreSolveEvent event) {
		}

		public void postSolve(PostSolveEvent event) {
		}
	}

	public WorldContactListener(GameWorld gameWorld) {
		this.world = gameWorld;
	}

	final GameWorld world;
	WorldActor actorA;
	WorldActor actorB;

	/**
	 * Requires each body's user data to be null or a WorldActor; any other object makes the cast
	 * throw.
	 */
	private void getActorAB(Contact contact) {
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		actorA = (WorldActor) bodyA.getUserData();
		actorB = (WorldActor) bodyB.getUserData();
	}

	private void clearActorAB() {
		actorA = null;
		actorB = null;
	}

	@Override
	public void beginContact(Contact contact) {
		// Each actor gets its own pooled event, so each sees itself as the target. Freeing the
		// event right after fire works because fire delivers synchronously, and the other three
		// callbacks follow this same pattern.
		getActorAB(contact);
		if (actorA != null) {
			BeginContactEvent cEvent = Pools.obtain(BeginContactEvent.class);
			cEvent.setContact(contact);
			actorA.fire(cEvent);
			Pools.free(cEvent);
		}
		if (actorB != null) {
			BeginContactEvent cEvent = Pools.obtain(BeginContactEvent.class);
			cEvent.setContact(contact);
			actorB.fire(cEvent);
			Pools.free(cEvent);
		}
		clearActorAB();
	}

	@Override
	public void endContact(Contact contact) {
		getActorAB(contact);
		if (actorA != null) {
			EndContactEvent cEvent = Pools.obtain(EndContactEvent.class);
			cEvent.setContact(contact);
			actorA.fire(cEvent);
			Pools.free(cEvent);
		}
		if (actorB != null) {
			EndContactEvent cEvent = Pools.obtain(EndContactEvent.class);
			cEvent.setContact(contact);
			actorB.fire(cEvent);
			Pools.free(cEvent);
		}
		clearActorAB();
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		getActorAB(contact);
		if (actorA != null) {
			PreSolveEvent cEvent = Pools.obtain(PreSolveEvent.class);
			cEvent.setContact(contact);
			cEvent.setManifold(oldManifold);
			actorA.fire(cEvent);
			Pools.free(cEvent);
		}
		if (actorB != null) {
			PreSolveEvent cEvent = Pools.obtain(PreSolveEvent.class);
			cEvent.setContact(contact);
			cEvent.setManifold(oldManifold);
			actorB.fire(cEvent);
			Pools.free(cEvent);
		}
		clearActorAB();
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		getActorAB(contact);
		if (actorA != null) {
			PostSolveEvent cEvent = Pools.obtain(PostSolveEvent.class);
			cEvent.setContact(contact);
			cEvent.setContactImpulse(impulse);
			actorA.fire(cEvent);
			Pools.free(cEvent);
		}
		if (actorB != null) {
			PostSolveEvent cEvent = Pools.obtain(PostSolveEvent.class);
			cEvent.setContact(contact);
			cEvent.setContactImpulse(impulse);
			actorB.fire(cEvent);
			Pools.free(cEvent);
		}
		clearActorAB();
	}

}
