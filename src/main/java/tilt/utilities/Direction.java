package tilt.utilities;

/**
 * A tilt direction as one step on the grid. Rows are drawn top to bottom, so NORTH is dy -1.
 */
public class Direction {

    public static final Direction NORTH = new Direction(0, -1);
    public static final Direction EAST = new Direction(1, 0);
    public static final Direction SOUTH = new Direction(0, 1);
    public static final Direction WEST = new Direction(-1, 0);

    public int dx, dy;

    private Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Gets the direction a quarter turn clockwise: NORTH gives EAST.
     */
    public Direction getNextClockwise() {
        if (this == NORTH) {
            return EAST;
        }
        if (this == EAST) {
            return SOUTH;
        }
        if (this == SOUTH) {
            return WEST;
        }
        return NORTH;
    }
}
