/*
 * Records path operations as a list of command objects and rebuilds an Android Path from them.
 * Keeping the commands lets the shape be undone step by step, copied, written out as flat string
 * tokens and restored from a Bundle. Each command writes a one-letter tag followed by its values
 * through toStrings, and parseCommands reads that layout back. refresh either rebuilds the Path
 * from every command or appends only the newest one. The restoring flag turns refresh into a no-op
 * while parsing. A PathListener hears the command count from refresh while fewer than 3 commands
 * exist, and hears 0 on clear.
 */
package app.shape;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.tattoo.ui.GraphicsUtils;

public class PathRecorder {
    /**
     * Written as four tokens, "c", cx, cy and radius, which parseCommands reads at i+1 to i+3.
     */
    public class CircleCommand extends PathCommand {
        public float centerX;
        public float centerY;
        public float radius;

        public CircleCommand(float centerX, float centerY, float radius) {
            super();

            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        @Override
        public PathCommand copy() {
            // The copy shares no state with this command, so changing one does not change the
            // other.
            return new CircleCommand(this.centerX, this.centerY, this.radius);
        }

        @Override
        public void toStrings(ArrayList<String> arrayList) {
            arrayList.addAll(Arrays.asList(new String[] {
                    "c",
                    String.valueOf(this.centerX),
                    String.valueOf(this.centerY),
                    String.valueOf(this.radius)}));
        }
    }

    public class LineCommand extends PathCommand {
        /**
         * When isMove is true the command starts a new contour with moveTo; when it is false it
         * draws a line with lineTo.
         */
        public boolean isMove;
        public float x;
        public float y;

        public LineCommand(float x, float y, boolean isMove) {
            super();

            this.x = x;
            this.y = y;
            this.isMove = isMove;
        }

        @Override
        public PathCommand copy() {
            return new LineCommand(this.x, this.y, this.isMove);
        }

        @Override
        public void toStrings(ArrayList<String> arrayList) {
            // The flag comes before the coordinates, so parseCommands reads x at i+2 and y at i+3.
            arrayList.addAll(Arrays.asList(new String[] { "l", GraphicsUtils.boolToString(this.isMove), String.valueOf(this.x), String.valueOf(this.y) }));
        }
    }

    public class OvalCommand extends PathCommand {
        public RectF bounds;

        public OvalCommand(RectF bounds) {
            super();

            // Keeps the caller's RectF itself, so changes to that RectF show up at the next full
            // refresh.
            this.bounds = bounds;
        }

        @Override
        public PathCommand copy() {
            // Builds a new RectF so the copy does not share its bounds with this command.
            return new OvalCommand(new RectF(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom));
        }

        @Override
        public void toStrings(ArrayList<String> arrayList) {
            arrayList.addAll(Arrays.asList(new String[] {
                    "o",
                    String.valueOf(this.bounds.left),
                    String.valueOf(this.bounds.top),
                    String.valueOf(this.bounds.right),
                    String.valueOf(this.bounds.bottom)}));
        }
    }

    /**
     * copy must return an instance independent of this one. toStrings appends the tag and then the
     * values in the order parseCommands expects.
     */
    public abstract class PathCommand {
        public abstract PathCommand copy();
        public abstract void toStrings(ArrayList<String> arrayList);
    }

    public interface PathListener {
        void onPathSizeChanged(int size);
    }

    public class QuadCommand extends PathCommand {
        public float controlX;
        public float controlY;
        public float endX;
        public float endY;
        /**
         * Used only by undo. A non-smooth quad is removed together with the commands before it
         * until a command that is not a non-smooth quad has been removed.
         */
        public boolean smooth;

        public QuadCommand(float controlX, float controlY, float endX, float endY, boolean smooth) {
            super();

            this.controlX = controlX;
            this.controlY = controlY;
            this.endX = endX;
            this.endY = endY;
            this.smooth = smooth;
        }

        @Override
        public PathCommand copy() {
            return new QuadCommand(this.controlX, this.controlY, this.endX, this.endY, this.smooth);
        }

        @Override
        public void toStrings(ArrayList<String> arrayList) {
            arrayList.addAll(Arrays.asList(new String[] {
                    "q",
                    GraphicsUtils.boolToString(this.smooth),
                    String.valueOf(this.controlX),
                    String.valueOf(this.controlY),
                    String.valueOf(this.endX),
                    String.valueOf(this.endY)}));
        }
    }

    public class RectCommand extends PathCommand {
        public float bottom;
        public Path.Direction direction;
        public float left;
        public float right;
        public float top;

        public RectCommand(float left, float top, float right, float bottom, Path.Direction direction) {
            super();

            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.direction = direction;
        }

        @Override
        public PathCommand copy() {
            return new RectCommand(this.left, this.top, this.right, this.bottom, this.direction);
        }

        @Override
        public void toStrings(ArrayList<String> arrayList) {
            arrayList.addAll(Arrays.asList(new String[] {
                    "r",
                    this.direction == Path.Direction.CW ? "" : "1",
                    String.valueOf(this.left),
                    String.valueOf(this.top),
                    String.valueOf(this.right),
                    String.valueOf(this.bottom)}));
        }
    }

    /**
     * A fillType of 0 leaves the Path's fill type unset. Circles and ovals are drawn with
     * direction, which starts as CW.
     */
    public PathRecorder() {
        this.path = new Path();
        this.commands = new ArrayList();
        this.fillType = 0;
        this.restoring = false;
        this.direction = Path.Direction.CW;
    }

    /**
     * A null bundle gives an empty recorder with no refresh. Parse errors are printed and
     * swallowed, so the commands read before a failure are kept. One full rebuild follows the
     * parse.
     */
    public PathRecorder(Bundle bundle) {
        this.path = new Path();
        this.commands = new ArrayList();
        this.fillType = 0;
        this.restoring = false;
        this.direction = Path.Direction.CW;
        if (bundle != null) {
            this.restoring = true;
            ArrayList stringArrayList = bundle.getStringArrayList("PtD");
            if (stringArrayList != null) {
                try {
                    parseCommands(stringArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.restoring = false;
            refresh(false);
        }
    }

    /**
     * Appends one command to the existing Path without resetting it. Circles and ovals use this
     * recorder's direction, rects use their own, and any other subclass draws nothing.
     */
    public final void drawCommand(PathCommand pathCommand) {
        if (pathCommand instanceof LineCommand) {
            LineCommand lineCommand = (LineCommand) pathCommand;
            if (lineCommand.isMove) {
                this.path.moveTo(lineCommand.x, lineCommand.y);
            } else {
                this.path.lineTo(lineCommand.x, lineCommand.y);
            }
        } else if (pathCommand instanceof QuadCommand) {
            QuadCommand quadCommand = (QuadCommand) pathCommand;
            this.path.quadTo(quadCommand.controlX, quadCommand.controlY, quadCommand.endX, quadCommand.endY);
        } else if (pathCommand instanceof CircleCommand) {
            CircleCommand circleCommand = (CircleCommand) pathCommand;
            this.path.addCircle(circleCommand.centerX, circleCommand.centerY, circleCommand.radius, this.direction);
        } else if (pathCommand instanceof RectCommand) {
            RectCommand rectCommand = (RectCommand) pathCommand;
            this.path.addRect(rectCommand.left, rectCommand.top, rectCommand.right, rectCommand.bottom, rectCommand.direction);
        } else if (pathCommand instanceof OvalCommand) {
            this.path.addOval(((OvalCommand) pathCommand).bounds, this.direction);
        }
    }

    // Rebuilds the commands from the flat token list written by toStrings(). Flags were written
    // by GraphicsUtils.boolToString: "1" for true, "" for false.
    public final void parseCommands(ArrayList<String> arrayList) {
        int i = 0;
        while (i < arrayList.size()) {
            // 65535 marks a tag that matched no case and sends the token to the default branch.
            char c = 65535;
            // A one-character string's hashCode equals its character code, so "c" hashes to 99.
            // The equals check confirms the match.
            switch (arrayList.get(i).hashCode()) {
                case 99:
                    if (arrayList.get(i).equals("c")) {
                        c = 0;
                        break;
                    }
                    break;
                case 102:
                    if (arrayList.get(i).equals("f")) {
                        c = 1;
                        break;
                    }
                    break;
                case 108:
                    if (arrayList.get(i).equals("l")) {
                        c = 2;
                        break;
                    }
                    break;
                case 111:
                    if (arrayList.get(i).equals("o")) {
                        c = 3;
                        break;
                    }
                    break;
                case 113:
                    if (arrayList.get(i).equals("q")) {
                        c = 4;
                        break;
                    }
                    break;
                case 114:
                    if (arrayList.get(i).equals("r")) {
                        c = 5;
                        break;
                    }
                    break;
            }
            // Each case moves i past its operands, and the i++ at the end of the loop steps past
            // the tag. For ["l","","3.0","4.0"] the result is LineCommand(3,4,false), i becomes 3
            // and then 4, and the loop ends.
            switch (c) {
                case 0:
                    // A list cut short throws IndexOutOfBoundsException and a bad number throws
                    // NumberFormatException. Only the Bundle constructor catches these.
                    this.commands.add(new CircleCommand(Float.parseFloat(arrayList.get(i + 1)), Float.parseFloat(arrayList.get(i + 2)), Float.parseFloat(arrayList.get(i + 3))));
                    i += 3;
                    break;
                case 1:
                    // An "f" token adds no command. A value of 1 sets EVEN_ODD at once, and any
                    // other value leaves the Path's fill type as it is.
                    this.fillType = Integer.parseInt(arrayList.get(i + 1));
                    i++;
                    if (this.fillType == 1) {
                        this.path.setFillType(Path.FillType.EVEN_ODD);
                        break;
                    }
                    break;
                case 2:
                    this.commands.add(new LineCommand(Float.parseFloat(arrayList.get(i + 2)), Float.parseFloat(arrayList.get(i + 3)), !arrayList.get(i + 1).isEmpty()));
                    i += 3;
                    break;
                case 3:
                    this.commands.add(new OvalCommand(new RectF(Float.parseFloat(arrayList.get(i + 1)), Float.parseFloat(arrayList.get(i + 2)), Float.parseFloat(arrayList.get(i + 3)), Float.parseFloat(arrayList.get(i + 4)))));
                    i += 4;
                    break;
                case 4:
                    this.commands.add(new QuadCommand(Float.parseFloat(arrayList.get(i + 2)), Float.parseFloat(arrayList.get(i + 3)), Float.parseFloat(arrayList.get(i + 4)), Float.parseFloat(arrayList.get(i + 5)), !arrayList.get(i + 1).isEmpty()));
                    i += 5;
                    break;
                case 5:
                    this.commands.add(new RectCommand(Float.parseFloat(arrayList.get(i + 2)), Float.parseFloat(arrayList.get(i + 3)), Float.parseFloat(arrayList.get(i + 4)), 
                            Float.parseFloat(arrayList.get(i + 5)), arrayList.get(i + 1).isEmpty() ? Path.Direction.CW : Path.Direction.CCW));
                    i += 5;
                    break;
                default:
                    // unknown token: skip ahead
                    i += 10;
                    break;
            }
            // Steps past the tag token. Together with the default branch's += 10, an unknown tag
            // skips eleven tokens in all.
            i++;
        }
    }

    /**
     * Does nothing while restoring is true. With appendLast true it draws only the newest command
     * onto the current Path, which is correct only if the Path already holds all earlier commands.
     * With appendLast false it resets the Path and replays every command, which is needed after
     * commands are removed.
     */
    public final void refresh(boolean appendLast) {
        if (!this.restoring) {
            // The listener is told only while fewer than 3 commands exist.
            if (this.listener != null && this.commands.size() < 3) {
                this.listener.onPathSizeChanged(this.commands.size());
            }
            if (!appendLast) {
                this.path.reset();
            }
            // A fillType of 1 means EVEN_ODD. Other values leave the Path's fill type unchanged.
            if (this.fillType == 1) {
                this.path.setFillType(Path.FillType.EVEN_ODD);
            }
            if (!appendLast) {
                Iterator it = this.commands.iterator();
                while (it.hasNext()) {
                    drawCommand((PathCommand) it.next());
                }
            } else if (!this.commands.isEmpty()) {
                drawCommand(this.commands.get(this.commands.size() - 1));
            }
        }
    }

    public void addRect(float left, float top, float right, float bottom, Path.Direction direction) {
        this.commands.add(new RectCommand(left, top, right, bottom, direction));
        // The rect is appended and drawn incrementally, without a rebuild.
        refresh(true);
    }

    /**
     * Returns a new list of per-command copies, so changes to the result leave this recorder
     * unchanged.
     */
    public final ArrayList<PathCommand> copyCommands() {
        ArrayList<PathCommand> arrayList = new ArrayList(this.commands.size());
        Iterator it = this.commands.iterator();
        while (it.hasNext()) {
            arrayList.add(((PathCommand) it.next()).copy());
        }
        return arrayList;
    }

    public boolean isEmpty() {
        return this.commands.isEmpty();
    }

    /**
     * Removes the newest command and rebuilds the Path. Each time the removed command is a
     * non-smooth quad, undo recurses and removes the one before it as well. For [move,
     * quad(false), quad(false)], all three commands go. For [line, quad(true), quad(false)], only
     * the line remains. An empty list does nothing.
     */
    public void undo() {
        if (this.commands.size() >= 1) {
            ArrayList arrayList = this.commands;
            PathCommand pathCommand = (PathCommand) arrayList.get(arrayList.size() - 1);
            if (!(pathCommand instanceof QuadCommand) || ((QuadCommand) pathCommand).smooth) {
                ArrayList arrayList2 = this.commands;
                arrayList2.remove(arrayList2.size() - 1);
                refresh(false);
                return;
            }
            arrayList = this.commands;
            arrayList.remove(arrayList.size() - 1);
            if (this.commands.isEmpty()) {
                // The commands ran out while non-smooth quads were being removed, so the Path is
                // rebuilt as empty.
                refresh(false);
            } else {
                undo();
            }
        }
    }

    /**
     * Empties the Path and the commands without touching fillType or direction. The listener is
     * told 0 whatever the previous size was.
     */
    public void clear() {
        this.path.reset();
        this.commands.clear();
        if (this.listener != null) {
            this.listener.onPathSizeChanged(0);
        }
    }

    /**
     * Derived from commands: after changing commands, call refresh(false) so the Path matches them
     * again.
     */
    public Path path;
    public ArrayList<PathCommand> commands;
    public int fillType;
    public boolean restoring;
    public PathListener listener;
    public Path.Direction direction;
}
