/*
 * Every test shares one arena, built once on the game canvas of the started phone, so each test
 * first calls load to reset the level and clear the foreground. Tests play the game the way the
 * canvas does: they queue a direction in arena.movement, then paint frames into an offscreen image
 * until the arena is still. Results are read back as ten-cell rows of layout characters and
 * compared with strings.
 */
package tilt.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import tilt.Phone;
import tilt.events.Events;
import tilt.gui.Options;
import tilt.utilities.Direction;
import tilt.utilities.Utilities;

/**
 * Plays the rules on loaded levels, one painted frame a step, with objects placed by their layout
 * characters.
 */
public class ArenaTest
	{
	/**
	 * Static, so the level, grid and pending tilts of this arena carry from test to test unless
	 * load resets them.
	 */
	static Arena arena;
	static Graphics g;
	@BeforeClass
	public static void createArena()
		{
		// The arena below is built on Phone.game, which exists only after Phone.start.
		Phone.start();
		Phone.park();
		arena = new Arena( Phone.game );
		// Frames are drawn into this offscreen image only to run the game; the tests check the
		// arena's state, never pixels.
		g = Image.createImage( 176, 176 ).getGraphics();
		}
	/**
	 * Loads the level and empties its foreground.
	 */
	void load( int level )
		{
		// The level is set before resetGrid, and tilt(null) then runs out any movement left from
		// the last test so that the cleared foreground stays clear.
		arena.level = level;
		arena.resetGrid();
		tilt( null );
		// Ten rows of ten cells, the grid these tests assume; '_' is the empty object's character,
		// as rowAt shows for cleared cells.
		for ( int y = 0; y < 10; y++ )
			row( "__________", y );
		}
	void row( String cells, int y )
		{
		// A string shorter than ten leaves the rest of the row as it was.
		for ( int x = 0; x < cells.length(); x++ )
			arena.setForeground( Obj.getObj( cells.charAt( x ) ), x, y );
		}
	String rowAt( int y )
		{
		StringBuffer cells = new StringBuffer();
		for ( int x = 0; x < 10; x++ )
			cells.append( arena.getForeground( x, y ).c );
		return cells.toString();
		}
	void frame()
		{
		// Undoes any translation the last paint left on the shared Graphics, so each frame starts
		// at the image's origin.
		g.translate( -g.getTranslateX(), -g.getTranslateY() );
		arena.paint( g, 176, 176 );
		}
	/**
	 * Tilts the board and runs frames until it is still, giving what cell (4,9) showed on the way.
	 */
	String tilt( Direction direction )
		{
		// A null direction queues nothing and only lets the board settle.
		if ( direction != null )
			arena.movement.addElement( direction );
		// Only changes of the character at (4,9) are added, so repeated frames collapse into one
		// letter: '_987_' is empty, three explosion frames, then empty.
		String trace = "" + arena.getForeground( 4, 9 ).c;
		// The loop runs while anything moves, while no_players_left is set or while tilts are
		// queued; the 300-frame cap ends a test that never settles.
		for ( int i = 0; i < 300 && (arena.moving || arena.no_players_left || arena.movement.size() > 0); i++ )
			{
			frame();
			char c = arena.getForeground( 4, 9 ).c;
			if ( trace.charAt( trace.length() - 1 ) != c )
				trace += c;
			}
		return trace;
		}
	// Direction and Property
	@Test
	public void tiltMovesARollingObjectOneCellPerStepUntilTheWall()
		{
		Direction directions[] = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
		// Where a rock from (4,4) stops against the edge for each direction, paired by index with
		// directions.
		int ends[][] = { { 4, 0 }, { 9, 4 }, { 4, 9 }, { 0, 4 } };
		for ( int d = 0; d < 4; d++ )
			{
			load( 1 );
			arena.setForeground( Obj.ROCK, 4, 4 );
			arena.movement.addElement( directions[d] );
			// One frame must move the rock exactly one cell, by dx and dy.
			frame();
			assertSame( Obj.ROCK, arena.getForeground( 4 + directions[d].dx, 4 + directions[d].dy ) );
			assertSame( Obj.EMPTY, arena.getForeground( 4, 4 ) );
			tilt( null );
			assertSame( Obj.ROCK, arena.getForeground( ends[d][0], ends[d][1] ) );
			}
		}
	@Test
	public void objectsRollOffRoundObjectsOnly()
		{
		load( 1 );
		// Tilting south, the rock on the rock at column 2 rolls off to (1,9), while the rock on
		// the wall W stays at row 8.
		row( "__O___O___", 8 );
		row( "__O___W___", 9 );
		tilt( Direction.SOUTH );
		assertEquals( "______O___", rowAt( 8 ) );
		assertEquals( "_OO___W___", rowAt( 9 ) );
		}
	@Test
	public void blocksMoveOnlyAlongTheirAxis()
		{
		load( 1 );
		arena.setForeground( Obj.HORIZONTAL, 4, 4 );
		arena.setForeground( Obj.VERTICAL, 2, 2 );
		// X only moves east and west and Y only north and south, so each tilt leaves the other
		// block where it is.
		tilt( Direction.NORTH );
		assertEquals( "__Y_______", rowAt( 0 ) );
		assertEquals( "____X_____", rowAt( 4 ) );
		tilt( Direction.EAST );
		assertEquals( "__Y_______", rowAt( 0 ) );
		assertEquals( "_________X", rowAt( 4 ) );
		tilt( Direction.SOUTH );
		assertEquals( "_________X", rowAt( 4 ) );
		assertEquals( "__Y_______", rowAt( 9 ) );
		tilt( Direction.WEST );
		assertEquals( "X_________", rowAt( 4 ) );
		assertEquals( "__Y_______", rowAt( 9 ) );
		}
	@Test
	public void propertyMaskReadsNamesSeparatedBySpaces()
		{
		// The double space gives an empty name, which is skipped.
		assertEquals( Property.EDIBLE.mask | Property.KEY.mask, Property.getPropertyMask( "EDIBLE  KEY" ) );
		assertEquals( 0, Property.getPropertyMask( "" ) );
		try
			{
			// The valid EDIBLE before it does not stop the unknown name from throwing.
			Property.getPropertyMask( "EDIBLE WOBBLY" );
			fail();
			}
		catch ( RuntimeException e )
			{
			assertTrue( e.getMessage().indexOf( "WOBBLY" ) >= 0 );
			}
		}
	// The rules of the levels
	@Test
	public void smileyEatsEarthDiamondsAndTheKeyWhichOpensSafes()
		{
		load( 1 );
		row( "S__E__D_K_", 0 );
		// This wall keeps the safes below from reaching row 0, while the smiley crosses E, D and K
		// to column 9.
		row( "WWWWWWWWWW", 1 );
		row( "Z_________", 5 );
		row( "_________Z", 7 );
		tilt( Direction.EAST );
		assertEquals( "_________S", rowAt( 0 ) );
		// The safes became diamonds, which roll with the tilt.
		assertEquals( "_________D", rowAt( 5 ) );
		assertEquals( "_________D", rowAt( 7 ) );
		}
	@Test
	public void matchingPuzzlePiecesAndLandingGrenadesExplode()
		{
		load( 1 );
		// On the south tilt the smiley falls from (9,0) to (9,9), beside the right-hand piece.
		row( "_________S", 0 );
		row( "____G_____", 4 );
		row( "__WA____A_", 9 );
		// The grenade falls freely, then explodes against the edge. Its first frame is advanced in the
		// step it lands, so the cell shows the explosion from the second frame.
		assertEquals( "_987_", tilt( Direction.SOUTH ) );
		assertEquals( "__WA____AS", rowAt( 9 ) );
		// A piece slides up to its twin, and both explode once the board is still.
		assertEquals( "_A!987_", tilt( Direction.WEST ).substring( 0, 7 ) );
		}
	@Test
	public void aBreakerBreaksAFragileBlockThatARockRestsOn()
		{
		load( 1 );
		// The breaker + falls onto the F at column 4, breaks it and goes on to row 9; the F under
		// the rock at column 6 stays.
		row( "____+_O__S", 0 );
		row( "____F_F___", 5 );
		tilt( Direction.SOUTH );
		assertEquals( "______O___", rowAt( 4 ) );
		assertEquals( "______F___", rowAt( 5 ) );
		assertEquals( "____+____S", rowAt( 9 ) );
		}
	@Test
	public void theSmileyOnADeadlyFloorExplodesAndTheLevelIsLoadedAgain()
		{
		load( 2 );
		row( "____S_____", 0 );
		// The smiley lands on the deadly floor at column 4 and the trace shows it explode.
		assertEquals( "_!987_", tilt( Direction.SOUTH ) );
		assertEquals( 2, arena.level );
		assertSame( Obj.SMILEY, arena.getForeground( 0, 0 ) );
		}
	@Test
	public void withBigHolesAFallGoesOnOneLevelAndAnExplosionReplays()
		{
		// Level 2's bottom row has a hole at the left and deadly floor from the third cell.
		load( 2 );
		// setProperties acts on the shared Obj constant after load, so it holds for this run of
		// the level.
		Obj.HOLE.setProperties( "HOLE_BIG" );
		row( "____S_____", 0 );
		tilt( Direction.SOUTH );
		// The hole alone is not enough: the smiley still lands on deadly floor and level 2 is
		// loaded again.
		assertEquals( 2, arena.level );
		load( 2 );
		Obj.HOLE.setProperties( "HOLE_BIG" );
		Obj.DEATH.setProperties( "HOLE_BIG" );
		row( "____S_____", 0 );
		tilt( Direction.SOUTH );
		// With the deadly floor a big hole too, the fall goes through and level 3 is loaded.
		assertEquals( 3, arena.level );
		}
	@Test
	public void theSnailLeavesATrailAndEatsItOnTheWayBack()
		{
		load( 1 );
		row( "$_________", 5 );
		// The snail $ leaves T in every cell it passes, and going back west eats the whole trail.
		tilt( Direction.EAST );
		assertEquals( "TTTTTTTTT$", rowAt( 5 ) );
		tilt( Direction.WEST );
		assertEquals( "$_________", rowAt( 5 ) );
		}
	@Test
	public void theHoleLoadsTheNextLevelAndTheLastOneEndsTheGame()
		{
		load( 1 );
		row( "S_________", 8 );
		// Falling from (0,8) into level 1's hole loads level 2, with the smiley at (0,0).
		tilt( Direction.SOUTH );
		assertEquals( 2, arena.level );
		assertSame( Obj.SMILEY, arena.getForeground( 0, 0 ) );
		// After the last level the game goes back to the start level, so it is set to the first
		// before level 6 ends.
		Options.start_level = Arena.FIRST_LEVEL;
		load( 6 );
		row( "_____S____", 8 );
		tilt( Direction.SOUTH );
		// The static game state is left at 1 by this test.
		assertEquals( 1, Events.game_state );
		assertEquals( Arena.FIRST_LEVEL, arena.level );
		assertSame( Obj.SMILEY, arena.getForeground( 0, 0 ) );
		}
	@Test
	public void aLevelsOwnTextComesBeforeTheTextItInherits()
		{
		// Levels are L: blocks ended by the next L:, and I: names the level whose text is
		// inherited: 2 inherits 1, which inherits base.
		arena.level_data = "L:0\nI:base\nA:0\nB:0\nL:1\nA:1\nL:2\nI:1\nB:2\nL:\n";
		String level = arena.getLevelString( 2 );
		assertEquals( "2", Utilities.getSandwichedString( level, "B:", "\n" ) );
		assertEquals( "1", Utilities.getSandwichedString( level, "A:", "\n" ) );
		// The inherited text follows the level's own, so the first A: found is level 1's and A:0
		// comes later.
		assertTrue( level.indexOf( "A:0" ) > level.indexOf( "A:1" ) );
		// Carriage returns are dropped, so a file with CRLF line ends reads like one with LF.
		assertEquals( "L:1\nW:", Utilities.byteArrayToStringNoCR( "L:1\r\nW:".getBytes() ) );
		}
	}
