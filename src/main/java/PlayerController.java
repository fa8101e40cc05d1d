/*
 * Turns key and pointer input into board scrolling and into choosing either a place or a card
 * slot. move scrolls the board while direction keys are held, or follows a pointer drag.
 * findTarget and nextStep handle a new key press by searching for the nearest candidate in that
 * direction, and handle a tap by hit-testing the board. The touch anchor and touching flag are
 * shared by every caller of updateTouch. The retrying flag limits each search to a single
 * opposite-direction retry.
 */
import java.util.Vector;

public final class PlayerController implements Controller
{
    // Key indices understood by Input.
    private static final int KEY_LEFT = 0;
    private static final int KEY_RIGHT = 1;
    private static final int KEY_UP = 2;
    private static final int KEY_DOWN = 3;

    /**
     * Scrolled by keys and drags, converts cells to centre coordinates, and resolves taps to
     * places or slots.
     */
    private final TerritoryView board;
    /**
     * Gives the starting point for a search when nothing is selected yet: its centre and direction
     * for places, its focus for slots.
     */
    private final Hud viewport;

    /**
     * Pointer position at the last press or drag step; each drag step scrolls by the movement
     * since this anchor and then moves the anchor.
     */
    private int touchX;
    private int touchY;

    /**
     * Slot index returned by the last accepted tap in nextStep; a later tap on the same slot is
     * not accepted again but instead goes through updateTouch.
     */
    private int lastIndex = -1;

    /**
     * True from a pointer press until its release; drag movement only scrolls while this is set.
     */
    private boolean touching = false;
    /** Set while a search retries the opposite direction, so that the retry does not retry again. */
    private boolean retrying = false;

    public PlayerController(Display display, TerritoryView board,Hud viewport)
    {
        this.board = board;
        this.viewport = viewport;
    }

    /**
     * Scrolls one unit per call for each held axis, so up and left together scroll diagonally; up
     * wins over down and left wins over right; with no key held, pointer dragging is handled
     * instead.
     */
    public final void move()
    {
        if (Input.isKeyDown(KEY_UP) || Input.isKeyDown(KEY_DOWN) || Input.isKeyDown(KEY_LEFT) || Input.isKeyDown(KEY_RIGHT)) {
            if (Input.isKeyDown(KEY_UP)) {
                board.scrollBy(0,-1);
            } else if (Input.isKeyDown(KEY_DOWN)) {
                board.scrollBy(0,1);
            }

            if (Input.isKeyDown(KEY_LEFT)) {
                board.scrollBy(-1,0);
            } else if (Input.isKeyDown(KEY_RIGHT)) {
                board.scrollBy(1,0);
            }
        } else {
            updateTouch();
        }
    }

    /**
     * Key presses are checked before the pointer; when neither changes anything, current is
     * returned unchanged.
     */
    public final Place findTarget(Vector places,Place current)
    {
        if (Input.isKeyPressed(KEY_LEFT) || Input.isKeyPressed(KEY_RIGHT) || Input.isKeyPressed(KEY_UP) || Input.isKeyPressed(KEY_DOWN)) {
            // Directional keys move to the nearest place in that direction, starting from the
            // view's center when nothing is targeted yet.
            if (current == null) {
                return (nearestTarget(places,viewport.getCenterX(),viewport.getCenterY(),viewport.getDirection(),null));
            }

            // From an existing target, the search measures from the centre of its cell in board
            // coordinates.
            final int targetX = board.cellCenterX(current.column);
            final int targetY = board.cellCenterY(current.row);

            // Directions: 0 up, 1 right, 2 down, 3 left.
            int direction = -1;
            if (Input.isKeyPressed(KEY_LEFT)) {
                direction = 3;
            } else if (Input.isKeyPressed(KEY_RIGHT)) {
                direction = 1;
            } else if (Input.isKeyPressed(KEY_UP)) {
                direction = 0;
            } else if (Input.isKeyPressed(KEY_DOWN)) {
                direction = 2;
            }

            if (direction == -1) {
                return (current);
            }

            return (nearestTarget(places,targetX,targetY,direction,current));
        }

        Place newTarget;
        if (Input.isPointerPressed()) {
            final int displayX = Input.getPointerX();
            final int displayY = Input.getPointerY();

            newTarget = board.getPlaceAt(displayX, displayY);
            // A tap that misses every place in the list leaves the target alone and may start a
            // drag instead.
            if (newTarget == null || !places.contains(newTarget)) {
                updateTouch();

                return (current);
            }

            // Tapping the already-targeted place again asks to turn the card there; a tap on a
            // different place just moves the target.
            boolean reclick = current != null && current.equals(newTarget);

            if (reclick) {
                // Either way the tapped place is returned, so a reclick differs from a first tap
                // only by this flag.
                newTarget.setRefreshNeeded(true);
            }
        } else {
            newTarget = current;

            // Keeps following an ongoing drag so the board tracks the pointer and the release
            // clears touching.
            if (touching) {
                updateTouch();
            }
        }

        return (newTarget);
    }

    /**
     * Keeps the candidate that lies strictly on the requested side and has the smallest squared
     * Manhattan distance; an earlier candidate wins a tie. For example, searching right from
     * (10,10): a place at (20,10) has distance 10 and delta 100, while one at (12,30) has distance
     * 22 and delta 484, so the first is chosen.
     */
    private Place nearestTarget(Vector places,int x,int y,int direction,Place current)
    {
        // Because best starts as current, an existing target is kept when nothing lies in that
        // direction, and the retry below only runs when current is null.
        Place best = current;
        int bestDelta = Integer.MAX_VALUE;

        for (int i = 0; i < places.size(); ++i) {
            final Place target = (Place) places.elementAt(i);
            if (target == current) {
                continue;
            }

            final int targetX = board.cellCenterX(target.column);
            final int targetY = board.cellCenterY(target.row);

            final int deltaX = Math.abs(targetX - x);
            final int deltaY = Math.abs(targetY - y);
            final int distance = deltaX + deltaY;
            final int delta = distance * distance;

            if (direction == 3) {
                if (targetX < x && delta < bestDelta) {
                    bestDelta = delta;
                    best = target;
                }
            } else if (direction == 1) {
                if (targetX > x && delta < bestDelta) {
                    bestDelta = delta;
                    best = target;
                }
            } else if (direction == 0) {
                if (targetY < y && delta < bestDelta) {
                    bestDelta = delta;
                    best = target;
                }
            } else if (direction == 2) {
                if (targetY > y && delta < bestDelta) {
                    bestDelta = delta;
                    best = target;
                }
            }
        }

        // Searches the opposite direction once, with retrying guarding against deeper recursion,
        // then falls back to the first place; places must be non-empty here, since elementAt(0) on
        // an empty Vector throws.
        if (best == null && !retrying) {
            retrying = true;
            best = nearestTarget(places,x,y,(direction + 2) % 4,best);
            retrying = false;
            if (best == null) {
                best = (Place) places.elementAt(0);
            }
        }

        return (best);
    }

    /**
     * Returns a slot index. Key navigation needs a non-null list; a tap returns the slot under the
     * pointer; otherwise index comes back unchanged.
     */
    public final int nextStep(Card card,int[] list,int index)
    {
        if (list != null && (Input.isKeyPressed(KEY_LEFT) || Input.isKeyPressed(KEY_RIGHT) || Input.isKeyPressed(KEY_UP) || Input.isKeyPressed(KEY_DOWN))) {
            final int fromX = viewport.getFocusX();
            final int fromY = viewport.getFocusY();

            // With no current step, the search starts upward from the view's focus point.
            if (index == -1) {
                return (nearestIndex(card,list,0,-1,fromX,fromY));
            }

            int direction = -1;
            if (Input.isKeyPressed(KEY_LEFT)) {
                direction = 3;
            } else if (Input.isKeyPressed(KEY_RIGHT)) {
                direction = 1;
            } else if (Input.isKeyPressed(KEY_UP)) {
                direction = 0;
            } else if (Input.isKeyPressed(KEY_DOWN)) {
                direction = 2;
            }

            if (direction == -1) {
                return (index);
            }

            return (nearestIndex(card,list,direction,index,fromX,fromY));
        }

        if (Input.isPointerPressed()) {
            final int displayX = Input.getPointerX();
            final int displayY = Input.getPointerY();

            final int newIndex = board.getSlotAt(displayX,displayY,index);
            // Accepts a slot that was found, is not the last accepted one, and is within the list
            // when there is one; anything else goes to touch handling, yet newIndex is still
            // returned.
            if (newIndex != -1 && newIndex != lastIndex && (list == null || newIndex < list.length)) {
                lastIndex = newIndex;

                return (newIndex);
            }

            updateTouch();

            return (newIndex);
        } else if (touching) {
            updateTouch();
        }
        return (index);
    }

    /**
     * Candidates are each slot in list plus one extra entry standing for the focus point.
     * Distances are measured from the current step's marker, or from the focus point when there is
     * no step. The result is a slot value taken from list, or -1 when the focus entry wins.
     */
    private int nearestIndex(Card card,int[] list,int direction,int index,int fromX,int fromY)
    {
        int bestDelta = Integer.MAX_VALUE;
        int best = -1;

        final boolean homeStep = index == -1;
        int homeX = fromX;
        int homeY = fromY;
        if (!homeStep) {
            final Marker marker = card.getSlotView(index).getMarker();
            homeX = marker.getX();
            homeY = marker.getY();
        }

        // The loop bound is list.length + 1 so that the focus entry is included.
        for (int i = 0; i < list.length + 1; ++i) {
            // The extra last entry stands for the view's focus point; it is only a candidate when
            // moving away from an existing step.
            if ((i == list.length && homeStep) || (i < list.length && list[i] == index)) {
                continue;
            }

            int targetX = fromX;
            int targetY = fromY;

            if (i == list.length) {
                targetX = fromX;
                targetY = fromY;
            } else {
                final Marker marker = card.getSlotView(list[i]).getMarker();

                targetX = marker.getX();
                targetY = marker.getY();
            }

            final int deltaX = Math.abs(targetX - homeX);
            final int deltaY = Math.abs(targetY - homeY);
            final int distance = deltaX + deltaY;

            final int delta = (distance * distance);
            if (direction == 3) {
                if (targetX < homeX && delta < bestDelta) {
                    bestDelta = delta;
                    best = i;
                }
            } else if (direction == 1) {
                if (targetX > homeX && delta < bestDelta) {
                    bestDelta = delta;
                    best = i;
                }
            } else if (direction == 0) {
                if (targetY < homeY && delta < bestDelta) {
                    bestDelta = delta;
                    best = i;
                }
            } else if (direction == 2) {
                if (targetY > homeY && delta < bestDelta) {
                    bestDelta = delta;
                    best = i;
                }
            }
        }

        if (best == -1) {
            // Nothing in that direction: from the focus point, try the opposite direction and
            // fall back to the first entry; from an existing step, stay on it.
            if (homeStep && !retrying) {
                retrying = true;
                best = nearestIndex(card,list,(direction + 2) % 4,index,fromX,fromY);
                retrying = false;
                if (best == -1) {
                    // Needs a non-empty list, because the fallback reads list[0].
                    best = list[0];
                }
            } else {
                best = index;
            }
        } else if (best == list.length) {
            // Picking the focus entry returns -1, leaving no step selected.
            best = -1;
        } else {
            // Converts the winning position in list into the slot index stored there.
            best = list[best];
        }

        return (best);
    }

    /**
     * A press sets the anchor from the press position; a drag scrolls by the anchor minus the
     * pointer. For example, dragging from x 100 to 95 calls snapTo(5,0) and moves the anchor to
     * 95.
     */
    private void updateTouch()
    {
        if (Input.isPointerPressed()) {
            touchX = Input.getPressX();
            touchY = Input.getPressY();

            touching = true;
        } else if (Input.isPointerDragged()) {
            if (touching) {
                final int displayX = Input.getPointerX();
                final int displayY = Input.getPointerY();

                board.snapTo(touchX-displayX, touchY-displayY);

                touchX = displayX;
                touchY = displayY;
            }
        }
        // Release is tested separately from press and drag, so a press and release reported
        // together still end with touching false.
        if (Input.isPointerReleased()) {
            touching = false;
        }
    }
}
