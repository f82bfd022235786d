/*
 * Builds scene2d widgets from named info records held in a Skin, finds actors in a tree by name,
 * and supplies small actions for timed button and touch changes. A factory method gets an info
 * object with skin.get. The info's gen creates the actor and applies shared settings through a
 * chain of set overloads. Its genWrap puts the actor in a Group named after the actor plus "Wrap"
 * and aligns it inside the wrap size. GroupInfo repeats this for each child it lists, and the
 * "Wrap" name is what the align checks look for before moving anything.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.ui.MyImage;
import com.belvizo.blockBreaker.ui.MyImageButton;
import com.belvizo.blockBreaker.ui.MyLabel;
import com.belvizo.blockBreaker.ui.MyTextButton;

import java.util.regex.Pattern;

public class UIFactory {

    /**
     * Uses the wrap size and alignment read into the info, so an axis whose wrap size is -1 stays
     * where set placed it.
     */
    private static void alignWidget(Actor actor, ActorInfo info) {
        alignWidget(actor, info.wrapWidth, info.wrapHeight, info.alignX, info.alignY);
    }

    /**
     * Aligns only inside the group that wrapActor made for this actor, recognised by its name
     * being the actor's name plus "Wrap"; any other group is logged and ignored.
     */
    static public void alignWidget(Actor actor, Group wrapGroup, Integer alignX, Integer alignY) {
        if (!wrapGroup.getName().equals(actor.getName() + "Wrap")) {
            Log.e("can not align, becourse name   actorName:" + actor.getName() + "  groupName:" + wrapGroup.getName());
            return;
        }
        alignWidget(actor, (int) wrapGroup.getWidth(), (int) wrapGroup.getHeight(), alignX, alignY);
    }

    /**
     * Each axis moves only when its wrap size is positive, so passing 0 or -1 keeps that
     * coordinate.
     */
    static public void alignWidget(Actor actor, Integer wrapWidth, Integer wrapHeight, Integer alignX,
            Integer alignY) {
        if (wrapWidth > 0) actor.setX(align(actor.getWidth(), wrapWidth, alignX));
        if (wrapHeight > 0) actor.setY(align(actor.getHeight(), wrapHeight, alignY));
    }

    /**
     * Maps align -1, 0 and 1 to start, centre and end. With value 40 and wrapValue 100 the halved
     * free space is 30, giving 0, 30 and 60.
     */
    private static float align(float value, float wrapValue, int align) {
        return (wrapValue - value) / 2 * (align + 1);
    }

    /**
     * The listener goes on the button itself, not on the returned wrapper; textButton(Group) gets
     * the button back. Null is returned when the lookup gives null.
     */
    static public Group textButton(Skin skin, String infoName, EventListener listener) {
        TextButtonInfo info = skin.get(infoName, TextButtonInfo.class);
        if (info == null) return null;
        TextButton button = info.gen(skin, infoName);
        if (listener != null) button.addListener(listener);
        return wrapActor(button);
    }

    static public Group imageButton(Skin skin, String infoName, EventListener listener) {
        ImageButtonInfo info = skin.get(infoName, ImageButtonInfo.class);
        if (info == null) return null;
        ImageButton button = info.gen(skin, infoName);
        if (listener != null) button.addListener(listener);
        return wrapActor(button);
    }

    /**
     * Unlike image, this returns the wrapped and aligned Group rather than the bare Image.
     */
    static public Group imageWrap(Skin skin, String infoName) {
        ImageInfo info = skin.get(infoName, ImageInfo.class);
        return info == null ? null : info.genWrap(skin, infoName);
    }

    static public Image image(Skin skin, String infoName) {
        ImageInfo info = skin.get(infoName, ImageInfo.class);
        return info == null ? null : info.gen(skin, infoName);
    }

    static public Group label(Skin skin, String infoName) {
        LabelInfo info = skin.get(infoName, LabelInfo.class);
        return info == null ? null : info.genWrap(skin, infoName);
    }

    static public Group group(Skin skin, String infoName) {
        GroupInfo info = skin.get(infoName, GroupInfo.class);
        return info == null ? null : info.gen(skin, infoName);
    }

    /**
     * Moves the actor's position onto the new group and puts the actor at 0,0 inside it, so the
     * pair appears where the actor was. The origin is copied so that the group's rotation and
     * scale pivot on the same point.
     */
    static public Group wrapActor(Actor actor) {
        Group group = new Group();
        group.addActor(actor);
        group.setPosition(actor.getX(), actor.getY());
        actor.setPosition(0, 0);
        group.setOrigin(actor.getOriginX(), actor.getOriginY());
        // A disabled actor makes its wrapper disabled too, so the group does not take touches that
        // the widget refuses.
        if (actor.getTouchable() == Touchable.disabled) group.setTouchable(Touchable.disabled);

        // An unnamed actor yields an unnamed group, which the "Wrap" name checks cannot match.
        if (actor.getName() != null) group.setName(actor.getName() + "Wrap");
        return group;
    }

    /**
     * Expects a group from wrapActor, whose child at index 0 is the button.
     */
    static public ImageButton imageButton(Group group) {
        return (ImageButton) group.getChildren().get(0);
    }

    static public TextButton textButton(Group group) {
        return (TextButton) group.getChildren().get(0);
    }


    public static Pattern splitP = null;


    /**
     * Splits on runs of non-word characters, so "panel.play btn" becomes the path panel, play,
     * btn. A leading separator gives an empty first name, since split drops only trailing empties.
     */
    static public Actor xfindActorMuti(Group group, String names) {
        if (splitP == null) {
            splitP = Pattern.compile("[\\W|\\s]+");
        }
        return xfindActor(group, splitP.split(names, 0));
    }


    /**
     * Names form a path: every name but the last selects a nested group, and the last selects the
     * actor within it. A missing group is logged, and null is returned.
     */
    static public Actor xfindActor(Group group, String... names) {
        // i is declared outside the loop so that, once the loop ends, it indexes the last name.
        // Each intermediate name must resolve to a Group because of the cast. Group.findActor
        // searches all descendants, not only direct children.
        int i = 0;
        for (; i < names.length - 1; i++) {
            String name = names[i];
            group = (Group) group.findActor(name);
            if (group == null) {
                Log.e("can find group: " + name);
                return null;
            }
        }
        Actor actor = group.findActor(names[i]);
        if (actor == null) Log.e("can find actor: " + names[i]);
        return actor;
    }

    /**
     * Depth-first search bounded by deepLimit: 1 checks only direct children, 2 also
     * grandchildren, and 0 or less returns null at once.
     */
    static public Actor xfindActor(Group group, String name, int deepLimit) {
        if (deepLimit >= 1) {
            int childDeepLimit = deepLimit - 1;
            SnapshotArray<Actor> children = group.getChildren();
            for (int index = 0, size = children.size; index < size; index++) {
                Actor subTreeSearch = children.get(index);
                String actorName = subTreeSearch.getName();
                if (name.equals(actorName)) // 优先返回自己
                {
                    return subTreeSearch;
                }
                // A match deep inside an earlier child wins over a direct child that comes later.
                if (subTreeSearch instanceof Group) {
                    subTreeSearch = xfindActor((Group) subTreeSearch, name, childDeepLimit);
                    if (subTreeSearch != null) return subTreeSearch;
                }
            }
        }
        return null;
    }


    /**
     * Unbounded pre-order search: each child is compared first, then its subtree is searched,
     * before the next sibling. A null name never matches, since equals(null) is false.
     */
    static public Actor findActor(Group group, String name) {
        SnapshotArray<Actor> children = group.getChildren();
        for (int i = 0, size = children.size; i < size; ++i) {
            Actor actor = children.get(i);
            String actorName = actor.getName();
            if (actorName != null) {
                if (actorName.equals(name)) return actor;
            }
            if (actor instanceof Group) {
                actor = findActor((Group) actor, name);
                if (actor != null) return actor;
            }
        }
        return null;
    }

    /**
     * Matches on the exact class, so a MyTextButton is not found when TextButton.class is asked
     * for. The starting group is tested first, then its tree is walked as in findActor.
     */
    static public <T> T findActor(Group group, String name, Class<T> type) {
        if (group.getClass() == type && group.getName() != null && group.getName().equals(name)) return (T) group;
        SnapshotArray<Actor> children = group.getChildren();
        for (int i = 0, size = children.size; i < size; ++i) {
            Actor actor = children.get(i);
            String actorName = actor.getName();
            if (actor.getClass() == type && actorName != null) {
                if (actorName.equals(name)) return (T) actor;
            }
            if (actor instanceof Group) {
                T found = findActor((Group) actor, name, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Disables the button now and queues DisableButton(false) after delayTime seconds, so the
     * button enables itself again.
     */
    public static void disableButton(Button button, float delayTime) {
        button.setDisabled(true);
        button.addAction(Actions.sequence(Actions.delay(delayTime), disableButton(false)));
    }

    public static Action disableButton(boolean isDisable) {
        DisableButton setDisable = Actions.action(DisableButton.class);
        return setDisable.setDisable(isDisable);
    }

    public static class DisableButton extends Action { // 设置按钮disable
        public boolean isDisable;

        public DisableButton setDisable(boolean isDisable) {
            this.isDisable = isDisable;
            return this;
        }

        /**
         * Returning true ends the action after one act call, so the state is applied once, when a
         * sequence reaches it.
         */
        @Override public boolean act(float delta) {
            Button button = (Button) getActor();
            if (button != null) {
                button.setDisabled(isDisable);
            } else {
                Log.e("can not disable an actor which is not an instance of Button!");
            }
            return true;
        }
    }

    /**
     * Restores the touchability the actor had at call time. A call made while an earlier one is
     * pending captures disabled, so if it finishes last the actor ends up disabled.
     */
    public static void unTouchableActor(Actor actor, float delayTime) {
        Touchable touchable = actor.getTouchable();
        actor.setTouchable(Touchable.disabled);
        actor.addAction(Actions.sequence(Actions.delay(delayTime), Actions.touchable(touchable)));
    }


    /**
     * Hands a stored action to the actor's parent. act returns true on its first call, so if the
     * actor has no parent then, the stored action is not added. The field is cleared after the
     * hand-off, so the action is never added twice.
     */
    public static class AddPareAction extends Action {
        Action action;

        public void setAction(Action action) {
            this.action = action;
        }

        @Override public boolean act(float delta) {
            if (action != null && getActor() != null && getActor().getParent() != null) {
                getActor().getParent().addAction(action);
                action = null;
            }
            return true;
        }
    }

    public static AddPareAction addPareAction(Action action) {
        AddPareAction pareAction = Actions.action(AddPareAction.class);
        pareAction.setAction(action);
        return pareAction;
    }

    /**
     * Base settings read from a skin entry and applied by set to any actor; subclasses add widget
     * fields and override gen with a narrower return type, which genWrap calls.
     */
    public static class ActorInfo {

        Color color = Color.WHITE;
        Boolean visible = true;
        /**
         * Codes read by set: -1 disabled, 0 children only, 1 enabled; any other value leaves the
         * actor's own setting.
         */
        Integer touchable = 1;
        Float x = 0.f, y = 0.f;
        /**
         * A size of -1 keeps the actor's own size, and a wrap size of -1 turns off wrap sizing and
         * alignment on that axis. alignX and alignY take -1, 0 or 1, as in align.
         */
        Integer width = -1, height = -1, wrapWidth = -1, wrapHeight = -1, alignX = 0, alignY = 0;
        /**
         * An origin of 0 counts as unset and becomes the centre, so an origin exactly at 0 cannot
         * be requested.
         */
        Float originX = 0.f, originY = 0.f;

        public void set(Actor actor, String name) {
            actor.setName(name);
            actor.setVisible(visible);

            switch (touchable) {
                case -1:
                    actor.setTouchable(Touchable.disabled);
                    break;
                case 0:
                    actor.setTouchable(Touchable.childrenOnly);
                    break;
                case 1:
                    actor.setTouchable(Touchable.enabled);
                    break;
                default:
                    break;
            }
            actor.setPosition(x, y);
            actor.setColor(color);

            // Size is applied before the origin so that the default centre origin uses the final
            // size; for example, width 80 gives originX 40.
            if (width > 0) actor.setWidth(width);
            if (height > 0) actor.setHeight(height);

            // 默认origin位于actor中间
            if (originX != 0) actor.setOriginX(originX);
            else actor.setOriginX(actor.getWidth() / 2);

            if (originY != 0) actor.setOriginY(originY);
            else actor.setOriginY(actor.getHeight() / 2);
        }


        public Actor gen(Skin skin, String name) {
            Actor actor = new Actor();
            set(actor, name);
            return actor;
        }

        public Group genWrap(Skin skin, String name) {
            Actor actor = gen(skin, name);
            Group group = wrapActor(actor);

            // wrapWidth is an Integer, so wrapWidth / 2 is integer division: a wrap width of 101
            // gives originX 50.
            if (wrapWidth > 0) {
                group.setWidth(wrapWidth);
                if (originX == 0)
                    group.setOriginX(wrapWidth / 2); // 默认origin位于group中间
                else group.setOriginX(originX);
            }
            if (wrapHeight > 0) {
                group.setHeight(wrapHeight);
                if (originY == 0) group.setOriginY(wrapHeight / 2);
                else group.setOriginY(originY);
            }
            // Alignment runs after the group has its wrap size and reads the wrap values from this
            // info.
            if (wrapWidth > 0 || wrapHeight > 0) {
                align(group);
            }
            return group;
        }

        /**
         * Aligns child 0 of a wrapper made by wrapActor; a group whose name does not match the
         * actor's name plus "Wrap" is left untouched.
         */
        protected void align(Group group) {
            if (group == null) return;
            Actor actor = group.getChildren().get(0);
            if (!group.getName().equals(actor.getName() + "Wrap"))
                return;

            UIFactory.alignWidget(actor, this);
        }
    }

    /**
     * set passes up through ButtonInfo.set, which applies disable, to ActorInfo.set; the text
     * defaults to "t".
     */
    static public class TextButtonInfo extends ButtonInfo {
        TextButton.TextButtonStyle style;
        String text = "t";

        public void set(TextButton textButton, String name) {
            super.set(textButton, name);
        }

        public TextButton gen(Skin skin, String name) {
            TextButton textButton = new MyTextButton(text, style);
            set(textButton, name);
            return textButton;
        }
    }

    /**
     * Built by the same chain as TextButtonInfo, from an image button style.
     */
    static public class ImageButtonInfo extends ButtonInfo {
        ImageButton.ImageButtonStyle style;

        public void set(ImageButton imageButton, String name) {
            super.set(imageButton, name);
        }

        public ImageButton gen(Skin skin, String name) {
            ImageButton imageButton = new MyImageButton(style);
            set(imageButton, name);
            return imageButton;
        }
    }

    /**
     * Describes a Group whose children are references: each one is a class plus the name of
     * another skin entry, looked up when gen runs. Touchable defaults to -1, so groups come out
     * disabled for touch unless the entry says otherwise.
     */
    static public class GroupInfo extends ActorInfo implements Json.Serializable {
        public Array<ChildrenInfo> infos = new Array<ChildrenInfo>();

        public GroupInfo() {
            touchable = -1;
        }

        public Group gen(Skin skin, String name) {
            Group group = new Group();
            set(group, name);

            // Children are built and added in listed order, so later entries draw above earlier
            // ones.
            for (int i = 0; i < infos.size; i++) {
                ChildrenInfo childInfo = infos.get(i);
                ActorInfo info = (ActorInfo) skin.get(childInfo.childInfoName, childInfo.classType);

                Actor actor;
                // Wrap-sized children and every label, text button and image button get wrappers;
                // other children are added bare. The check compares exact classes.
                if (info.wrapWidth > 0
                        || info.wrapHeight > 0 || info.getClass() == LabelInfo.class
                        || info.getClass() == TextButtonInfo.class
                        || info.getClass() == ImageButtonInfo.class) {
                    actor = info.genWrap(skin, childInfo.childInfoName);
                } else
                    actor = info.gen(skin, childInfo.childInfoName);

                group.addActor(actor);
            }
            return group;
        }

        static public class ChildrenInfo {
            Class<?> classType;
            String childInfoName;

            public ChildrenInfo(Class<?> type, String infoName) {
                classType = type;
                childInfoName = infoName;
            }
        }

        @Override public void write(Json json) {
            // not implement
        }

        /**
         * Reads the plain fields with unknown keys ignored, because "children" has no matching
         * field, then sets that option to false.
         */
        @Override public void read(Json json, JsonValue jsonData) {
            json.setIgnoreUnknownFields(true);
            json.readFields(this, jsonData);
            json.setIgnoreUnknownFields(false);

            // Each entry under "children" needs "class" and "name". The class must be a binary
            // name for Class.forName, such as com.belvizo.blockBreaker.utils.UIFactory$LabelInfo.
            // An entry whose class is not found is logged and skipped.
            JsonValue children = jsonData.get("children");
            children = children.child;
            infos.clear();
            while (children != null) {
                String classType = children.getString("class");
                String infoName = children.getString("name");
                try {
                    infos.add(new ChildrenInfo(Class.forName(classType), infoName));
                } catch (ClassNotFoundException e) {
                    Log.e("class not found: " + classType);
                    e.printStackTrace();
                }
                children = children.next;
            }
        }
    }

    static public class ImageInfo extends ActorInfo {
        Drawable drawable;

        public ImageInfo() {
            touchable = -1;
        }

        public void set(Image image, String name) {
            super.set(image, name);
        }

        public Image gen(Skin skin, String name) {
            // alignX and alignY go to the MyImage constructor as well as to wrap alignment.
            Image image = new MyImage(drawable, alignX, alignY);
            set(image, name);
            return image;
        }
    }

    static public class LabelInfo extends ActorInfo {
        String text;
        Label.LabelStyle style;

        /**
         * Labels, like images, default to disabled touch.
         */
        public LabelInfo() {
            touchable = -1;
        }

        public void set(Label label, String name) {
            super.set(label, name);
            // The text is set again after the shared settings.
            label.setText(text);
        }

        public Label gen(Skin skin, String name) {
            Label label = new MyLabel(text, style, alignX, alignY);
            set(label, name);
            return label;
        }
    }

    /**
     * Adds the disable flag, which set applies after the shared settings.
     */
    static public class ButtonInfo extends ActorInfo {
        Boolean disable = false;

        public void set(Button button, String name) {
            super.set(button, name);
            button.setDisabled(disable);
        }

        public Button gen(Skin skin, String name) {
            Button button = new Button();
            set(button, name);
            return button;
        }
    }
}
