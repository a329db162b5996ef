/*
 * Defines up to 32 tile kinds as a static table of instances, each identified by one character.
 * Each constructor call appends the new instance to object, so declaration order fixes every
 * index. Arena looks objects up by character while parsing a layout, gives each one a Program and
 * a property bitmask from the level text, and advances animations by index.
 */
package tilt.arena;

import tilt.textures.Program;
import tilt.utilities.Utilities;

public class Obj
	{
	static final int max = 32;// maximum number of objects
	final char c;
	/**
	 * Bitmask from Property.getPropertyMask; isType tests it.
	 */
	int properties;
	public String description;
	public Program program;
	/**
	 * Next free slot in object; a thirty-third construction overflows the array.
	 */
	static int cnt;
	public static Obj object[] = new Obj[max];// Maximum of 32 definitions at present
	public static final Obj BACKGROUND = new Obj( '.' );// Background objects
	public static final Obj DEATH = new Obj( 'x' );
	public static final Obj HOLE = new Obj( 'o' );
	public static final Obj EMPTY = new Obj( '_' );
	public static final Obj SMILEY = new Obj( 'S' );
	static final Obj DIAMOND = new Obj( 'D' );
	static final Obj EARTH = new Obj( 'E' );
	static final Obj WALL = new Obj( 'W' );
	static final Obj ROCK = new Obj( 'O' );
	static final Obj HORIZONTAL = new Obj( 'X' );
	static final Obj VERTICAL = new Obj( 'Y' );
	static final Obj SAFE = new Obj( 'Z' );
	static final Obj KEY = new Obj( 'K' );
	static final Obj BREAKER = new Obj( '+' );
	static final Obj SAME = new Obj( 'A' );
	static final Obj FRAGILE = new Obj( 'F' );
	static final Obj GRENADE = new Obj( 'G' );
	static final Obj SNAIL = new Obj( '$' );
	static final Obj TRAIL = new Obj( 'T' );
	/**
	 * These four frames must stay consecutive and in this order, because animateObject advances by
	 * index.
	 */
	static final Obj EXPLOSION_FIRST = new Obj( '!' );
	static final Obj EXPLOSION_2 = new Obj( '9' );
	static final Obj EXPLOSION_3 = new Obj( '8' );
	static final Obj EXPLOSION_LAST = new Obj( '7' );
	Obj( char c )
		{
		this.c = c;
		object[cnt++] = this;// object counter, for indexing
		}
	/**
	 * True if any requested bit is set; for example properties 0b0101 tested with mask 0b0100
	 * gives true.
	 */
	public boolean isType( int properties )
		{
		return ((this.properties & properties) != 0);
		}
	public boolean isType( Property property )
		{
		return isType( property.mask );
		}
	/**
	 * Scans up to the first empty slot; unknown characters are logged and treated as WALL.
	 */
	static Obj getObj( char c )
		{
		for ( int i = 0; i < max; i++ )
			{
			if ( object[i] == null )
				{
				Utilities.log( "[" + c + "]" + (int)c );
				return WALL;
				}
			if ( object[i].c == c )
				return object[i];
			}
		return WALL;
		}
	int getIndex()
		{
		for ( int i = 0; i < max; i++ )
			if(object[i] == this)
				return i;
		return -1;
		}
	void setDescription( String description )
		{
		this.description = description;
		program = new Program( description );
		}
	void setProperties( String properties )
		{
		this.properties = Property.getPropertyMask( properties );
		}
	/**
	 * Clears every image so it is rebuilt; this needs setDescription to have run for each
	 * registered object, because program is null until then.
	 */
	public static void removeImages()
		{
		int i=object.length;
		while(--i>=0)
			if(object[i] != null)
				object[i].program.image_data = null;
		}
	}
