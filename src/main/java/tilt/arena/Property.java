package tilt.arena;

/**
 * A rule flag that a level gives an object in its P(c): line. Each instance registers itself and
 * takes the next bit of the mask.
 */
public class Property
	{
	static final int max = 32;// bits in an int
	final String name;
	public final int mask;
	static int cnt;
	/**
	 * This is declared before the constants so it exists when their constructors register them.
	 */
	static Property property[] = new Property[max];
	public static final Property HOLE_BIG = new Property( "HOLE_BIG" );
	public static final Property HOLE_SMALL = new Property( "HOLE_SMALL" );
	public static final Property FALLS_DOWN_SMALL_HOLES = new Property( "FALLS_DOWN_SMALL_HOLES" );
	public static final Property DEADLY = new Property( "DEADLY" );
	public static final Property MORTAL = new Property( "MORTAL" );
	public static final Property PUZZLE = new Property( "PUZZLE" );
	public static final Property ANIMATED = new Property( "ANIMATED" );
	public static final Property LAST_FRAME = new Property( "LAST_FRAME" );
	public static final Property EDIBLE_BY_TRAIL_EATER = new Property( "EDIBLE_BY_TRAIL_EATER" );
	public static final Property EATS_TRAIL = new Property( "EATS_TRAIL" );
	public static final Property EDIBLE = new Property( "EDIBLE" );
	public static final Property CARNIVORE = new Property( "CARNIVORE" );
	public static final Property KEY = new Property( "KEY" );
	public static final Property NOT_ROUND = new Property( "NOT_ROUND" );
	public static final Property DIAGONAL_PROHIBITED = new Property( "DIAGONAL_PROHIBITED" );
	public static final Property EMPTY = new Property( "EMPTY" );
	public static final Property ROLLS = new Property( "ROLLS" );
	public static final Property NO_MOVE_UP = new Property( "NO_MOVE_UP" );
	public static final Property NO_MOVE_DOWN = new Property( "NO_MOVE_DOWN" );
	public static final Property NO_MOVE_LEFT = new Property( "NO_MOVE_LEFT" );
	public static final Property NO_MOVE_RIGHT = new Property( "NO_MOVE_RIGHT" );
	public static final Property TRAIL_LEAVER = new Property( "TRAIL_LEAVER" );
	public static final Property EXPLODES_ON_CONTACT = new Property( "EXPLODES_ON_CONTACT" );
	public static final Property BREAKS_FRAGILE_OBJECTS = new Property( "BREAKS_FRAGILE_OBJECTS" );
	public static final Property FRAGILE = new Property( "FRAGILE" );
	public static final Property SAFE = new Property( "SAFE" );
	public static final Property OPAQUE = new Property( "OPAQUE" );
	public static final Property TRANSPARENT = new Property( "TRANSPARENT" );
	Property( String name )
		{
		this.name = name;
		mask = 1 << cnt;
		property[cnt++] = this;
		}
	/**
	 * Gives the OR of the masks of the names in the text, which are separated by spaces. An
	 * unknown name throws a RuntimeException naming it.
	 */
	static int getPropertyMask( String names )
		{
		int mask = 0;
		int start = 0;
		names += " ";// closes the last name
		for ( int end = names.indexOf( ' ' ); end >= 0; start = end + 1, end = names.indexOf( ' ', start ) )
			if ( end > start )
				mask |= getProperty( names.substring( start, end ) ).mask;
		return mask;
		}
	private static Property getProperty( String name )
		{
		for ( int i = 0; i < cnt; i++ )
			if ( property[i].name.equals( name ) )
				return property[i];
		throw new RuntimeException( "Unk. prop:" + name );
		}
	}
