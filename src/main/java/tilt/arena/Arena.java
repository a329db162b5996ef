/*
 * Runs a tile-tilting puzzle on a two-layer grid of Obj cells (background and foreground) that is
 * built from a levels text resource. Setup takes the section for the current level, appends any
 * base level named by its I: entry, fills the static intensity, palette, bump map, texture and
 * object tables, and then reads the FG and BG layouts into the grid. Each paint call draws the
 * cells that changed and then runs one game step. The movement queue feeds tilt directions, and
 * the moving flag, which gravity, animation, explosions and level resets all share, decides when
 * the next tilt may start.
 */
package tilt.arena;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tilt.events.Events;
import tilt.gui.Options;
import tilt.textures.BumpMap;
import tilt.textures.Intensity;
import tilt.textures.Palette;
import tilt.textures.Texture;
import tilt.utilities.Direction;
import tilt.utilities.Utilities;

public class Arena
	{
	/**
	 * Owner object; resetGrid and noPlayersLeft set its state, and paint requests the next frame
	 * through it.
	 */
	Events events;
	int BACKGROUND = 0;// The BACKGROUND is an X,Y array of presentation Objs
	int FOREGROUND = 1;// Array of an Object definition, and state. Position ([3][4]) refers to an Object number
	/**
	 * Size of the grid's first dimension, so it must exceed both layer indexes.
	 */
	int NUMBER_OF_LAYERS = 2;
	/**
	 * Queue of Direction values; checkForMovementIfStill takes them from the front, one at a time,
	 * and only while the grid is still.
	 */
	public Vector movement = new Vector();
	// Arena data
	private Obj grid[][][];
	/**
	 * Snapshot of the foreground taken at the start of a moving step; paintObj redraws only the
	 * cells that differ from it.
	 */
	private Obj old_foreground[][];
	/**
	 * Whole levels resource with a trailing "L:" added, so the last level section also has a
	 * closing delimiter.
	 */
	String level_data;
	/**
	 * Current level text, followed by the text of each level it inherits from.
	 */
	String this_level;
	/**
	 * Current tilt; resetGrid sets it to null, which stops gravity until a queued direction is
	 * taken.
	 */
	Direction direction;
	int grid_width = 10;
	int grid_height = 10;
	/**
	 * Margin in 1/1024 of the screen width, taken from the level's BORD: entry or 60 by default;
	 * for example 60 on a 240-pixel screen gives (60*240)>>10 = 14 pixels.
	 */
	int border = 60;
	/**
	 * Square cell size in pixels, recomputed on every paint.
	 */
	public static int cell_width, cell_height;
	// Variables used for building the arena
	public static int FIRST_LEVEL = 1;
	public int level;
	/**
	 * True while the last step changed something or a new tilt has just started; gravity runs only
	 * while it is true, and puzzle and reset checks run only while it is false.
	 */
	boolean moving;
	/**
	 * Latches the first loss of the last smiley, so only that first loss decides between the next
	 * level and a replay; noPlayersLeft clears it.
	 */
	boolean no_players_left;
	// Statuses
	public boolean repaint_all = true;
	public Arena( Events events )
		{
		// Assigned before startGame because resetGrid already calls events.setState.
		this.events = events;
		startGame();
		}
	// Game Start/Stop
	public void startGame()
		{
		level = Options.start_level;
		resetGrid();
		}
	/**
	 * Rebuilds the current level from its text and sets moving so the first steps let the grid
	 * settle; the caches are dropped because the new level may define different textures and
	 * palettes.
	 */
	public void resetGrid()
		{
		events.setState( 2 );
		setUpLevel();
		direction = null;
		repaint_all = true;
		moving = true;
		invalidateCachedImages();
		}
	// Level data transfer
	String getLevelString( int level )
		{
		// The appended "I:0" makes a level without its own I: entry inherit level 0; the chain
		// ends only at an entry that reads "I:base".
		String level_string = getStringForThisLevel( level ) + "\nI:0\n";
		String inherit = Utilities.getSandwichedString( level_string, "I:", "\n" );
		if ( inherit != null && !"base".equals( inherit ) )
			{
			int base = Integer.parseInt( inherit );
			level_string += getLevelString( base );
			}
		return level_string;
		}
	/**
	 * Text between "L:<level>" and the next "L:", or null when the level is absent, which
	 * noPlayersLeft checks for.
	 */
	private String getStringForThisLevel( int level )
		{
		return Utilities.getSandwichedString( level_data, "L:" + level, "L:" );
		}
	/**
	 * Fills Intensity.intensity from entries I(0), I(1) and so on, stopping at the first missing
	 * index, so the indexes must be consecutive from 0.
	 */
	void setUpIntensities()
		{
		for ( int intensity = 0;; intensity++ )
			{
			String intensity_string = Utilities.getSandwichedString( this_level, "I(" + intensity + ")", "\n" );
			if ( intensity_string == null )
				return;
			Intensity.intensity[intensity] = new Intensity( intensity_string );
			}
		}
	/**
	 * Each C(n): entry holds space-separated R:, G: and B: fields; for example "R:10 G:20 B:30"
	 * plus the appended space gives 10, 20 and 30.
	 */
	void setUpPalettes()
		{

		for ( int palette = 0;; palette++ )
			{
			String palette_string = Utilities.getSandwichedString( this_level, "C(" + palette + "):", "\n" );
			if ( palette_string == null )
				return;
			palette_string += " ";// for next string
			int r = Integer.parseInt( Utilities.getSandwichedString( palette_string, "R:", " " ) );
			int g = Integer.parseInt( Utilities.getSandwichedString( palette_string, "G:", " " ) );
			int b = Integer.parseInt( Utilities.getSandwichedString( palette_string, "B:", " " ) );
			Palette.palette[palette] = new Palette( r, g, b );
			}
		}
	/**
	 * Same scan as the intensities, keyed by B(n): and stopping at the first gap.
	 */
	void setUpBumpMaps()
		{
		for ( int bump = 0;; bump++ )
			{
			String bump_string = Utilities.getSandwichedString( this_level, "B(" + bump + "):", "\n" );
			if ( bump_string == null )
				return;
			BumpMap.bump_map[bump] = new BumpMap( bump_string );
			}
		}
	/**
	 * The B: and C: numbers of each T(n): entry go to the Texture constructor; the appended space
	 * ends the last field.
	 */
	void setUpTextures()
		{

		for ( int texture = 0;; texture++ )
			{
			String texture_string = Utilities.getSandwichedString( this_level, "T(" + texture + "):", "\n" );
			if ( texture_string == null )
				return;
			texture_string += " ";// for next string
			int b = Integer.parseInt( Utilities.getSandwichedString( texture_string, "B:", " " ) );
			int c = Integer.parseInt( Utilities.getSandwichedString( texture_string, "C:", " " ) );
			Texture.texture[texture] = new Texture( b, c );
			}
		}
	/**
	 * Walks Obj.object up to its first null slot and gives each object the O(c): entry for its
	 * character; setDescription builds the object's Program from it.
	 */
	void setUpObjects()
		{
		for ( int obj = 0;; obj++ )
			{
			Obj object = Obj.object[obj];
			if ( object == null )
				return;// done
			object.setDescription( Utilities.getSandwichedString( this_level, "O(" + object.c + "):", "\n" ) );
			}
		}
	/**
	 * Each P(c):"..." quoted list becomes that object's property bitmask.
	 */
	void setUpProperties()
		{
		for ( int obj = 0;; obj++ )
			{
			Obj object = Obj.object[obj];
			if ( object == null )
				return;// done
			object.setProperties( Utilities.getSandwichedString( this_level, "P(" + object.c + "):\"", "\"" ) );
			}
		}
	/**
	 * Order matters: the graphics tables come before the object descriptions that use them, and W:
	 * and H: are read before the grid arrays are allocated and filled.
	 */
	void setUpLevel()
		{
		getLevelData();
		this_level = getLevelString( level );
		if ( Utilities.getSandwichedString( this_level, "FG:{", "}" ) == null )
			{
			playFinishFinalLevelSound();
			startGame();
			Events.game_state = 1;
			}

		// Read again because startGame may have changed level.
		this_level = getLevelString( level );
		setUpIntensities();
		setUpPalettes();
		setUpBumpMaps();
		setUpTextures();
		setUpObjects();
		setUpProperties();

		// W: and H: are required, since Integer.parseInt fails on a missing value.
		grid_width = Integer.parseInt( Utilities.getSandwichedString( this_level, "W:", "\n" ) );
		grid_height = Integer.parseInt( Utilities.getSandwichedString( this_level, "H:", "\n" ) );
		String border_string = Utilities.getSandwichedString( this_level, "BORD:", "\n" );
		if ( border_string != null )
			border = Integer.parseInt( border_string );
		else
			border = 60;
		// New arrays for every level because the dimensions can change; old_foreground starts out
		// all null, so every cell differs from it on the first paint.
		grid = setUpAllGridArrays();
		old_foreground = setUpGridArrays();
		// Background cells that the BG text leaves blank keep Obj.BACKGROUND.
		clearLevel( BACKGROUND );
		setUpLevelLayer( Utilities.getSandwichedString( this_level, "FG:{", "}" ), 0, 0, grid_width, grid_height, FOREGROUND );
		setUpLevelLayer( Utilities.getSandwichedString( this_level, "BG:{", "}" ), 0, 0, grid_width, grid_height, BACKGROUND );
		}
	/**
	 * Played when the last smiley falls into a hole and the level advances.
	 */
	private void playFinishLevelSound()
		{
		byte description[] =
			{
				74, 6,//<-- length 6
				76, 6,//<-- length 6
				74, 6,//<-- length 6
				78, 12,//<-- length 12
			};
		Utilities.play( description );
		}
	/**
	 * Played when setUpLevel finds no foreground layout and restarts the game.
	 */
	private void playFinishFinalLevelSound()
		{
		byte description[] =
			{
				74, 6,//<-- length 6
				76, 6,//<-- length 6
				74, 6,//<-- length 6
				82, 12,//<-- length 12
			};
		Utilities.play( description );
		}
	private void clearLevel( int layer )
		{
		for ( int y = 0; y < grid_height; y++ )
			for ( int x = 0; x < grid_width; x++ )
				grid[layer][x][y] = Obj.BACKGROUND;
		}
	/**
	 * The resource is read again on every setUpLevel.
	 */
	private void getLevelData()
		{
		byte level_byte_data[] = Utilities.getByteArray( getClass(), "/l/levels.text" );
		level_data = Utilities.byteArrayToStringNoCR( level_byte_data );
		level_data += "\nL:\n";//allows for Sandwiched strings
		}
	/**
	 * Takes one visible character per cell in row order starting at (x, y), skipping whitespace
	 * and quote marks; once the text runs out, the remaining cells keep their contents. Example:
	 * "W_\nSW" on a 2x2 grid sets (0,0)=W, (1,0)=_, (0,1)=S and (1,1)=W. Unknown characters become
	 * WALL through Obj.getObj.
	 */
	private void setUpLevelLayer( String string, int x, int y, int w, int h, int layer )
		{
		int str = 0;
		int str_length = string.length();
		for ( int j = y; j < h; j++ )
			for ( int i = x; i < w; i++ )
				{
				char c;
				do
					{
					if ( str < str_length )
						c = string.charAt( str++ );
					else
						c = ' ';
					// A quote counts as blank, so quoted rows parse the same way as bare ones.
					if ( c == '"' )
						c = ' ';
					}
				while ( (c <= ' ') && (str < str_length) );
				if ( c > ' ' )
					grid[layer][i][j] = Obj.getObj( c );
				}
		}
	private Obj[][] setUpGridArrays()
		{
		return new Obj[grid_width][grid_height];
		}
	private Obj[][][] setUpAllGridArrays()
		{
		return new Obj[NUMBER_OF_LAYERS][grid_width][grid_height];
		}
	/**
	 * One step per frame, in this order: snapshot, possibly take the next tilt, gravity,
	 * animation, puzzle and reset checks, holes. Gravity clears moving, so any later step that
	 * changes the grid sets it again.
	 */
	private void gameActions()
		{
		if ( moving )//Backup grid before doing any changes if moving (not when still)
			backupGrid();
		checkForMovementIfStill();
		moveObjectsUnderGravity();
		animations();
		explodeObjects();
		fallDownHoles();
		}
	/**
	 * Puzzle matches and the level reset wait until a step moved nothing, so they act on a settled
	 * grid.
	 */
	void explodeObjects()
		{
		if ( !moving )
			{
			explodeAssembledPuzzles();
			if ( no_players_left )
				noPlayersLeft();
			}
		}
	private void explodeAssembledPuzzles()
		{
		boolean assembled[][] = findAssembledPuzzles();
		explodeSelectedLocations( assembled );
		}
	/**
	 * A big hole swallows any foreground object, while a small hole swallows only objects with
	 * FALLS_DOWN_SMALL_HOLES; DEADLY ground explodes MORTAL objects standing on it.
	 */
	private void fallDownHoles()
		{
		for ( int x = 0; x != grid_width; x++ )
			{
			for ( int y = 0; y != grid_height; y++ )
				{
				Obj background = grid[BACKGROUND][x][y];
				Obj foreground = getForeground( x, y );
				if ( background.isType( Property.HOLE_BIG ) || (background.isType( Property.HOLE_SMALL ) && foreground.isType( Property.FALLS_DOWN_SMALL_HOLES )) )
					fallDownHoleAt( x, y );
				if ( background.isType( Property.DEADLY ) && foreground.isType( Property.MORTAL ) )
					explodeObjectAt( x, y );
				}
			}
		}
	/**
	 * A fall is a loss without an explosion, so checkRemainingPlayers advances the level.
	 */
	private void fallDownHoleAt( int x, int y )
		{
		emptyForegroundAt( x, y );
		checkRemainingPlayers( false );
		}
	private void explodeObjectAt( int x, int y )
		{
		// Starts the explosion frames, which animations then advances until one with LAST_FRAME
		// turns into EMPTY.
		setForeground( Obj.EXPLOSION_FIRST, x, y );
		moving = true;
		checkRemainingPlayers( true );
		}
	/**
	 * With no smiley left, a fall into a hole advances the level and an explosion replays it; the
	 * first of these decides. The reset itself waits in noPlayersLeft until the grid settles.
	 */
	void checkRemainingPlayers( boolean explosion )
		{
		// The latch makes this fire once per loss even when several smileys go in the same step.
		if ( !playersLeft() && !no_players_left )
			{
			if(explosion)
				Utilities.play( 
			        new byte[]
			            {
			            	48,10,//Explosion A,28,
 							40,12,//Explosion D,29,
			            }
			    );
			else
				{
				level++;
				playFinishLevelSound();
				}
			
			// Keeps steps running so the explosion frames finish before explodeObjects lets
			// noPlayersLeft reset.
			moving = true;
			no_players_left = true;
			}
		}
	/**
	 * Rebuilds the grid for the current level, which a fall has already advanced, and sets the
	 * owner's state to 1 when no text exists for that level.
	 */
	private void noPlayersLeft()
		{
		no_players_left = false;
		resetGrid();
		if ( getStringForThisLevel( level ) == null )
			events.setState( 1 );
		}
	private void emptyForegroundAt( int x, int y )
		{
		setForeground( Obj.EMPTY, x, y );
		}
	/**
	 * Marks each PUZZLE cell that has an identical object among its four neighbours. All cells are
	 * marked first and exploded afterwards so that both pieces of a pair go; for example equal
	 * pieces at (2,3) and (3,3) mark both cells.
	 */
	private boolean[][] findAssembledPuzzles()
		{
		boolean assembled[][] = new boolean[grid_width][grid_height];
		for ( int x = 0; x != grid_width; x++ )
			for ( int y = 0; y != grid_height; y++ )
				{
				Obj puzzle = getForeground( x, y );
				if ( puzzle.isType( Property.PUZZLE ) )
					{
					checkPuzzleMatches( assembled, x, y, puzzle, getForeground( x, y - 1 ) );
					checkPuzzleMatches( assembled, x, y, puzzle, getForeground( x, y + 1 ) );
					checkPuzzleMatches( assembled, x, y, puzzle, getForeground( x - 1, y ) );
					checkPuzzleMatches( assembled, x, y, puzzle, getForeground( x + 1, y ) );
					}
				}
		return assembled;
		}
	private void explodeSelectedLocations( boolean assembled[][] )
		{
		for ( int x = 0; x != grid_width; x++ )
			for ( int y = 0; y != grid_height; y++ )
				if ( assembled[x][y] )
					explodeObjectAt( x, y );
		}
	/**
	 * An ANIMATED object becomes the next entry in Obj.object, so animation frames must be
	 * declared one after another; each cell advances at most one frame per step.
	 */
	private void animations()
		{
		for ( int x = 0; x != grid_width; x++ )
			for ( int y = 0; y != grid_height; y++ )
				{
				Obj foreground = getForeground( x, y );
				if ( foreground.isType( Property.ANIMATED ) )
					animateObject( x, y, foreground );
				}
		}
	private void animateObject( int x, int y, Obj foreground )
		{
		Obj next_frame;
		if ( foreground.isType( Property.LAST_FRAME ) )
			next_frame = Obj.EMPTY;
		else
			next_frame = Obj.object[foreground.getIndex() + 1];
		setForeground( next_frame, x, y );
		moving = true;
		}
	/**
	 * Counts only the SMILEY instance itself.
	 */
	private boolean playersLeft()
		{
		for ( int x = 0; x != grid_width; x++ )
			for ( int y = 0; y != grid_height; y++ )
				if ( getForeground( x, y ) == Obj.SMILEY )
					return true;
		return false;
		}
	private void checkPuzzleMatches( boolean assembled[][], int x, int y, Obj puzzle, Obj neighbour_puzzle )
		{
		if ( neighbour_puzzle.isType( Property.PUZZLE ) )
			if ( neighbour_puzzle == puzzle )
				assembled[x][y] = true;
		}
	private void moveObjectsUnderGravity()
		{
		if ( moving )// asssuming grid still same as last time
			{
			moving = false;// prime it so only resets if something moves, and moves are made
			// With no tilt yet, moving is simply cleared, so a queued tilt can be taken on the
			// next step.
			if ( direction != null )
				moveObjectsUnderGravityHelper();
			}
		}
	/**
	 * dx and dy point from a cell to the cell its next object comes from. Each outer loop starts
	 * at the receiving edge and steps away from it, so space freed by one move is filled in the
	 * same step: along the scan, empty, rock, rock becomes rock, rock, empty.
	 */
	private void moveObjectsUnderGravityHelper()
		{
		int dx, dy;
		int diagonal_dx = 0, diagonal_dy = 0;
		dx = -direction.dx;
		dy = -direction.dy;

		// The clockwise neighbour of the tilt gives the inner loop's step and the sideways offsets
		// used for rolling.
		Direction diagonal = direction.getNextClockwise();
		diagonal_dx = -diagonal.dx;
		diagonal_dy = -diagonal.dy;

		int x = 0, y = 0, xx = 0, yy = 0;
		// ----------------------------------------
		// Drop "Rocks" only works for horizontal and vertical drop direction at the moment
		if ( dy == 0 )// direction of dropping above bottom
			{
			if ( direction == Direction.WEST )
				{
				x = 0;
				xx = grid_width;
				yy = grid_height;
				}
			if ( direction == Direction.EAST )
				{
				x = grid_width - 1;
				xx = 0;
				y = grid_height - 1;
				yy = -1;
				}
			for ( int i = x; i != xx; i += dx )
				for ( int j = y; j != yy; j += diagonal_dy )
					{
					processLocation( i, j, dx, dy, diagonal_dx, diagonal_dy );
					}
			}
		// ----------------------------------------
		if ( dx == 0 )// direction of dropping above bottom
			{
			if ( direction == Direction.NORTH )
				{
				x = grid_width - 1;
				xx = -1;
				y = 0;
				yy = grid_height;
				}
			if ( direction == Direction.SOUTH )
				{
				xx = grid_width;
				y = grid_height - 1;
				yy = 0;
				}
			for ( int j = y; j != yy; j += dy )
				for ( int i = x; i != xx; i += diagonal_dx )
					{
					processLocation( i, j, dx, dy, diagonal_dx, diagonal_dy );
					}
			}
		}
	/**
	 * Tries carnivore eating, then trail eating, then a straight fall, and rolling to either side
	 * only when none of those acted on the cell.
	 */
	private void processLocation( int i, int j, int dx, int dy, int diagonal_dx, int diagonal_dy )
		{
		boolean eaten_what_is_edible = eatWhatIsEdible( i, j, dx, dy );
		if ( !eaten_what_is_edible )// can be "eaten" once per update
			eaten_what_is_edible = processSnailTrailEater( i, j, dx, dy );
		if ( !eaten_what_is_edible )
			eaten_what_is_edible = conditionallyDropRock( i, j, dx, dy );
		if ( !eaten_what_is_edible )
			{
			considerDiagonalDrop( i, j, dx, dy, diagonal_dx, diagonal_dy );
			considerDiagonalDrop( i, j, dx, dy, -diagonal_dx, -diagonal_dy );
			}
		}
	/**
	 * When (i,j) holds something EDIBLE_BY_TRAIL_EATER and the cell it receives from holds an
	 * EATS_TRAIL object, that object moves onto it and replaces it.
	 */
	private boolean processSnailTrailEater( int i, int j, int dx, int dy )
		{
		Obj beneath = getForeground( i + dx, j + dy );
		if ( getForeground( i, j ).isType( Property.EDIBLE_BY_TRAIL_EATER ) )
			if ( beneath.isType( Property.EATS_TRAIL ) )
				{
				dropRock( i, j, dx, dy );
				return true;
				}
		return false;
		}
	/**
	 * A CARNIVORE in the receiving direction moves onto an EDIBLE object at (i,j); eating a KEY
	 * turns every safe into a diamond.
	 */
	private boolean eatWhatIsEdible( int i, int j, int dx, int dy )
		{
		boolean eaten_what_is_edible;
		Obj beneath = getForeground( i + dx, j + dy );
		Obj snack = getForeground( i, j );
		eaten_what_is_edible = false;
		if ( snack.isType( Property.EDIBLE ) )
			if ( beneath.isType( Property.CARNIVORE ) )
				{
				dropRock( i, j, dx, dy );
				eaten_what_is_edible = true;
				if ( snack.isType( Property.KEY ) )
					{
					openSafes();
					Utilities.play( new byte[]
						{ 
							55,1,//G,30,//FLUTE: Ea,33,
							60,1,//C,31
							64,1,//E,32
							68,1//Eb,33
						} );
					}
				else if ( snack == Obj.DIAMOND )
					Utilities.play( new byte[]
						{
							96,2,//Click
						} );
				else
					Utilities.play( new byte[]
						{
							56,1//G,30
						} );
					
				// The eater now sits at (i,j), so the eater is what explodes.
				if ( snack.isType( Property.DEADLY ) )
					explodeObjectAt( i, j );
				}
		return eaten_what_is_edible;
		}
	/**
	 * Rolling off a round object: with (i,j) empty, the object at (i+dx+diagonal_dx,
	 * j+dy+diagonal_dy) slides sideways into an empty (i+dx, j+dy), from where it can fall into
	 * (i,j). It needs a support at (i+diagonal_dx, j+diagonal_dy) that is not NOT_ROUND, and the
	 * object itself must not be DIAGONAL_PROHIBITED.
	 */
	private void considerDiagonalDrop( int i, int j, int dx, int dy, int diagonal_dx, int diagonal_dy )
		{
		if ( getForeground( i, j ).isType( Property.EMPTY ) )
			{
			Obj diagonal = getForeground( i + diagonal_dx, j + diagonal_dy );
			if ( !diagonal.isType( Property.NOT_ROUND ) )
				{
				Obj off_diagonal = getForeground( i + dx + diagonal_dx, j + dy + diagonal_dy );
				if ( !off_diagonal.isType( Property.DIAGONAL_PROHIBITED ) )
					conditionallyDropRock( i + dx, j + dy, diagonal_dx, diagonal_dy );
				}
			}
		}
	/**
	 * Moves a ROLLS object from (i+dx, j+dy) into the empty (i,j) and reports whether it moved.
	 * Because y grows downward on screen, dy == 1 means moving up, which NO_MOVE_UP blocks; dx ==
	 * 1 means moving left.
	 */
	private boolean conditionallyDropRock( int i, int j, int dx, int dy )
		{
		if ( getForeground( i, j ).isType( Property.EMPTY ) )
			{
			Obj rock = getForeground( i + dx, j + dy );
			if ( rock.isType( Property.ROLLS ) )
				{
				if ( !(rock.isType( Property.NO_MOVE_UP ) && dy == 1) )
					if ( !(rock.isType( Property.NO_MOVE_DOWN ) && dy == -1) )
						if ( !(rock.isType( Property.NO_MOVE_LEFT ) && dx == 1) )
							if ( !(rock.isType( Property.NO_MOVE_RIGHT ) && dx == -1) )
								{
								dropRock( i, j, dx, dy );
								return true;
								}
				}
			}
		return false;
		}
	private void dropRock( int i, int j, int dx, int dy )
		{
		Obj falling = getForeground( i + dx, j + dy );
		// Chosen before (i,j) is overwritten, since a trail is left only when the object moves
		// into an EMPTY cell.
		Obj upper_floor = Obj.EMPTY;
		if ( falling.isType( Property.TRAIL_LEAVER ) )
			if ( getForeground( i, j ) == Obj.EMPTY )
				upper_floor = Obj.TRAIL;
		setForeground( falling, i, j );
		// The cell beyond the landing spot decides contact: anything non-empty sets off an
		// EXPLODES_ON_CONTACT object, and a FRAGILE object there is broken by a
		// BREAKS_FRAGILE_OBJECTS one.
		if ( falling.isType( Property.EXPLODES_ON_CONTACT ) )
			if ( !getForeground( i - dx, j - dy ).isType( Property.EMPTY ) )
				explodeObjectAt( i, j );
		if ( falling.isType( Property.BREAKS_FRAGILE_OBJECTS ) )
			if ( getForeground( i - dx, j - dy ).isType( Property.FRAGILE ) )
				explodeObjectAt( i - dx, j - dy );
		setForeground( upper_floor, i + dx, j + dy );
		moving = true;
		}
	/**
	 * Takes at most one tilt per step and only once nothing is moving, so tilts queued during
	 * motion wait their turn.
	 */
	private void checkForMovementIfStill()
		{
		if ( !moving && movement.size() > 0 )
			{
			direction = (Direction)movement.elementAt( 0 );
			movement.removeElementAt( 0 );
			moving = true;
			}
		}
	private void openSafes()
		{
		for ( int x = 0; x < grid_width; x++ )
			for ( int y = 0; y < grid_height; y++ )
				{
				Obj safe = getForeground( x, y );
				if ( safe.isType( Property.SAFE ) )
					setForeground( Obj.DIAMOND, x, y );
				}
		}
	private void backupGrid()
		{
		for ( int x = 0; x < grid_width; x++ )
			for ( int y = 0; y < grid_height; y++ )
				old_foreground[x][y] = getForeground( x, y );
		}
	// Render
	public void paint( Graphics g, int width, int height )
		{
		int x, y;
		int offset_x, offset_y;
		if ( repaint_all )
			{
			g.setColor( 0 );
			g.fillRect( 0, 0, width, height );
			}
		int border_x = ((border * width) >> 10);
		cell_width = (width - border_x) / grid_width;
		cell_height = (height - border_x) / grid_height;
		cell_width = Utilities.min( cell_width, cell_height );
		cell_height = cell_width;
		offset_x = width - (cell_width * grid_width);
		offset_y = height - (cell_height * grid_height);
		g.translate( offset_x >> 1, offset_y >> 1 );
		offset_x = 1 + (offset_x >> 1) / cell_width;
		offset_y = 1 + (offset_y >> 1) / cell_height;
		for ( x = -offset_x; x < grid_width + offset_x; x++ )
			for ( y = -offset_y; y < grid_height + offset_y; y++ )
				paintObj( g, x, y );
		// The step runs after drawing, so its changes show on the next frame.
		gameActions();
		repaint_all = false;
		Utilities.delay();
		events.repaint();
		}
	/**
	 * Off-grid cells read WALL from both snapshots, so they are redrawn only when repaint_all is
	 * set.
	 */
	void paintObj( Graphics g, int x, int y )
		{
		int cx, cy;
		cx = x * cell_width;
		cy = y * cell_height;
		Obj sprite = getForeground( x, y );
		Obj old_sprite = getOldForeground( x, y );
		if ( repaint_all || sprite != old_sprite )
			{
			// Get background sprite
			Obj background = getBackground( x, y );
			Image image = getImage( background, sprite );
			g.drawImage( image, cx, cy, Graphics.TOP | Graphics.LEFT );
			}
		}
	/**
	 * OPAQUE objects draw their own program image, TRANSPARENT ones show the background's program
	 * image, and any other object asks Utilities.getCachedImage for the image keyed by both object
	 * indexes.
	 */
	public Image getImage( Obj background_sprite, Obj sprite )
		{
		Image image;		
		if ( sprite.isType( Property.OPAQUE ) )
			image = getImageFromObjectProgram( sprite );
		else if ( sprite.isType( Property.TRANSPARENT ) )
			image = getImageFromObjectProgram( background_sprite );
		else
			image = Utilities.getCachedImage( sprite.getIndex(), background_sprite.getIndex() );
		return image;
		}
	private Image getImageFromObjectProgram( Obj sprite )
		{
		return sprite.program.getImage();
		}
	void invalidateCachedImages()
		{
		Utilities.resetCache();
		Obj.removeImages();
		BumpMap.removeImages();
		Texture.removeImages();
		}
	// Utilities
	Obj getForeground( int x, int y )
		{
		if ( boundsCheck( x, y ) )
			return grid[FOREGROUND][x][y];
		else
			return Obj.WALL;
		}
	Obj getOldForeground( int x, int y )
		{
		if ( boundsCheck( x, y ) )
			return old_foreground[x][y];
		else
			return Obj.WALL;
		}
	Obj getBackground( int x, int y )
		{
		if ( boundsCheck( x, y ) )
			return grid[BACKGROUND][x][y];
		else
			return grid[BACKGROUND][1][1];
		}
	/**
	 * Writes outside the grid are ignored.
	 */
	void setForeground( Obj foreground, int x, int y )
		{
		if ( boundsCheck( x, y ) )
			grid[FOREGROUND][x][y] = foreground;
		}
	boolean boundsCheck( int x, int y )
		{
		if ( (x < 0 || x >= grid_width) || (y < 0 || y >= grid_height) )
			return false;
		else
			return true;
		}
	}
