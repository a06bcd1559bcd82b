/*
 * Runs the SuperStar player applet in an AppletViewer window built from a generated HTML page, and
 * checks what the user sees and can do: the status label, move list, checkbox, sequencer buttons,
 * board pieces, tips and comment line. Each test writes its applet params as semicolon-separated
 * name=value pairs, opens the page, and waits until the status label shows text. It drives the
 * interface by posting AWT 1.0 Events on the event thread and reads the results back through
 * component lookups, a recording Graphics and thread dumps. Standard output is captured for each
 * page, so the calls to JavaScript that JSObject prints can be asserted. close() puts stdout back
 * and shuts the window once the player's threads are waiting.
 */
package MelvaTor.Games.common;

import static org.junit.Assert.*;

import MelvaTor.Games.SuperStar.SuperStarBoard;
import MelvaTor.Games.SuperStar.SuperStarPiece;
import MelvaTor.awt.ImageButton;
import MelvaTor.awt.ScrollLabel;
import appletviewer.AppletViewer;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.swing.DebugGraphics;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// SuperStarPlayer hosted by the appletviewer stand-in, in a real Frame, one test a job of ../shared/JOBS.md
public class SuperStarPlayerTest
{
	/**
	 * The compiled classes directory, as a file URI, serves as the applet's code base, and the
	 * board pictures come from it as well.
	 */
	static final String CODEBASE = new File("target/classes").toURI().toString();
	/**
	 * Five plies, one of them a pass; the move list shows one line for each ply and one more for
	 * the side to move.
	 */
	static final String GAME = "White_1=J10;Black_1=H8;White_2=K11;Black_2=pass;White_3=G7";
	/**
	 * Indices into player.controlsPanel, used by button() and click().
	 */
	static final int PLAY = 0, STEPBACK = 1, STEPFORW = 2, FIRST = 3, LAST = 4;	// controlsPanel order

	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private final PrintStream stdout = System.out;
	/**
	 * Receives System.out while a page is open; stdout keeps the real stream so that close() can
	 * restore it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private AppletViewer viewer;
	private Thread appletThread;
	private GamePlayer player;
	private GameBoard board;

	@Test public void startFromAPageShowsBoardSideStatusListBoxButtonsAndComment() throws Exception
	{
		open(GAME);
		assertEquals("Held", status());
		// A board of 262 by 256 shows that the board picture loaded.
		assertEquals(new Dimension(262, 256), board.size());	// the board picture, not "Load error"
		assertEquals(6, moveList().getItemCount());
		assertEquals("move nrs", checkbox().getLabel());
		assertEquals(5, player.controlsPanel.getComponentCount());
		ImageButton side = (ImageButton)find(ImageButton.class).firstElement();
		// At the start the side button draws White's picture, since White opens GAME.
		assertEquals(Arrays.asList(board.getPlayerImage(GameBoard.WHITE)), drawn(side));
		Vector shown = new Vector(Arrays.asList(board, side, find(Label.class).firstElement(), moveList(), checkbox(),
			find(ScrollLabel.class).firstElement()));
		shown.addAll(Arrays.asList(player.controlsPanel.getComponents()));
		for (int i=0; i<shown.size(); i++)
			assertTrue(shown.elementAt(i)+" shows", ((Component)shown.elementAt(i)).isShowing());
	}

	@Test public void replaysTheRecordFromItsStartupMoveWithNumberedPieces() throws Exception
	{
		// The record starts at ply Black_7, so pieces carry the move numbers 7, 8 and 9; GotoEnd
		// jumps to the last line, where Black is to move.
		open("StartupMove=Black_7;Black_7=J10;White_8=H8;Black_8=pass;White_9=K11;startupAction=GotoEnd");
		waitFor("the end", () -> status().equals("Black to move"));
		assertEquals(Arrays.asList("   J10", " 8.H8", "   pass", " 9.K11", " * Black"), Arrays.asList(moveList().getItems()));
		assertPiece("J10", GameBoard.BLACK, 7);
		assertPiece("H8", GameBoard.WHITE, 8);
		assertPiece("K11", GameBoard.WHITE, 9);
		assertEquals(3, board.thePieces.size());	// the pass puts no piece
	}

	@Test public void startupActionHoldsPlaysOrGoesToTheEnd() throws Exception
	{
		open(GAME);
		// Nothing would change had the applet stayed held, so there is nothing to poll for, and a
		// fixed sleep has to do.
		Thread.sleep(300);	// time for the whole record at PlaySpeed 0, had it played
		assertEquals("Held", status());
		assertAt(0);
		close();
		open(GAME+";startupAction=Play");
		waitFor("the end", () -> status().equals("Black to move"));
		assertAt(5);
		assertPiece("G7", GameBoard.WHITE, 3);
		close();
		open(GAME+";startupAction=GotoEnd;PlaySpeed=20");	// played, it would take 10 s
		waitFor("the end", () -> status().equals("Black to move"));
		assertAt(5);
		assertPiece("G7", GameBoard.WHITE, 3);
	}

	@Test public void sequencerButtonsStepGoToTheEndsAndPlayAtPlaySpeed() throws Exception
	{
		// PlaySpeed 2 puts a pause of 0.2 s before each move when playing.
		open(GAME+";PlaySpeed=2");
		click(STEPFORW);
		waitAt(1);
		assertPiece("J10", GameBoard.WHITE, 1);
		click(STEPBACK);
		waitAt(0);
		assertNull(board.pieceOn(cell("J10")));
		click(LAST);
		waitFor("the end", () -> status().equals("Black to move"));
		assertAt(5);
		click(FIRST);
		waitAt(0);
		assertEquals(0, board.thePieces.size());
		// The Play button object is kept, because Play swaps it for a Hold button while playing
		// and brings it back at the end.
		ImageButton play = button(PLAY);
		click(PLAY);
		waitFor("Play to turn into Hold", () -> status().equals("Playing...") && button(PLAY) != play);
		click(PLAY);
		waitFor("held", () -> status().equals("Held"));
		// The selected line is the ply where play was held.
		int ply = moveList().getSelectedIndex();
		assertTrue(ply < 5);
		long start = System.currentTimeMillis();
		click(PLAY);
		waitFor("the end", () -> status().equals("Black to move"));
		// Worked example: held at ply 2 leaves three moves, so the rest of the play must take at
		// least 600 ms.
		assertTrue("a pause of 0.2 s before each move", System.currentTimeMillis()-start >= 200*(5-ply));
		waitFor("Hold to turn into Play", () -> button(PLAY) == play);
		assertPiece("G7", GameBoard.WHITE, 3);
	}

	@Test public void selectingALineOfTheMoveListJumpsThere() throws Exception
	{
		open(GAME);
		// Ply 3 of GAME is K11, the third piece; ply 1 is J10 alone.
		select(3);
		waitFor("ply 3", () -> board.thePieces.size() == 3);
		assertPiece("K11", GameBoard.WHITE, 2);
		select(1);
		waitFor("ply 1", () -> board.thePieces.size() == 1);
		assertPiece("J10", GameBoard.WHITE, 1);
	}

	@Test public void commentsShowAndTheEndShowsEndMessageAndFinalComment() throws Exception
	{
		// The comment is longer than the line, so the ScrollLabel has to scroll it.
		String comment = "Black answers far from the centre, hoping to build a chain along the edge before White closes it.";
		open(GAME+";White_1_comment=White opens.;Black_1_comment="+comment+";FinalComment=That was all.;EndMessage=Game over");
		waitFor("the comment of White_1", () -> comment().equals("White opens."));
		click(STEPFORW);
		waitFor("the comment of Black_1", () -> comment().equals(comment));
		final BufferedImage shot = snapshot(find(ScrollLabel.class).firstElement());
		// Scrolling is detected by painting the label again until its pixels differ from the first
		// shot.
		waitFor("the long comment to scroll", () -> !Arrays.equals(pixels(shot), pixels(snapshot(find(ScrollLabel.class).firstElement()))));
		click(LAST);
		waitFor("the end", () -> status().equals("Game over") && comment().equals("That was all."));
	}

	@Test public void moveNrsBoxAndShowMoveNrShowAndHideTheNumbers() throws Exception
	{
		open(GAME+";startupAction=GotoEnd");
		waitAt(5);
		assertTrue(checkbox().getState());
		Image piece = board.getPieceImage(GameBoard.WHITE, 0);
		Image one = ((SuperStarBoard)board).getDigitImage(GameBoard.WHITE, 1);
		// With numbers on, the piece draws its picture and then the digit for move 1.
		assertEquals(Arrays.asList(piece, one), drawn(board.pieceOn(cell("J10"))));
		// Both steps run on the event thread: the box is set as a user would set it, and then the
		// ACTION_EVENT that the player handles is posted.
		EventQueue.invokeAndWait(() -> {
			checkbox().setState(false);
			checkbox().postEvent(new Event(checkbox(), Event.ACTION_EVENT, Boolean.FALSE));
		});
		assertEquals(Arrays.asList(piece), drawn(board.pieceOn(cell("J10"))));
		close();
		open(GAME+";startupAction=GotoEnd;showMoveNr=No");
		waitAt(5);
		assertFalse(checkbox().getState());
		assertEquals(1, drawn(board.pieceOn(cell("J10"))).size());
	}

	@Test public void setupPlacesPiecesBeforeTheFirstMoveAndSkipsWhatIsNoCell() throws Exception
	{
		// Only J9 and H8 are cells on the board: A1 is a cut corner, while Z5, x and setup name no
		// cell. Setup pieces carry move -1.
		open("White_Setup=J9,H8,A1,Z5,x;Black_Setup=setup;White_1=G7");
		assertPiece("J9", GameBoard.WHITE, -1);
		assertPiece("H8", GameBoard.WHITE, -1);
		assertEquals(2, board.thePieces.size());
		click(STEPFORW);
		waitAt(1);
		// Going back to the first ply returns to the setup pieces, not to an empty board.
		click(FIRST);
		waitAt(0);
		assertEquals(2, board.thePieces.size());
		assertNull(board.pieceOn(cell("G7")));
	}

	@Test public void restingOnACellShowsItsNameAndPieceAfterTipTime() throws Exception
	{
		// TipTime 50 lets the tip come up 50 ms after the mouse rests on a cell.
		open(GAME+";startupAction=GotoEnd;TipTime=50");
		waitAt(5);
		mouse(Event.MOUSE_ENTER, "J10");
		waitFor("the tip", () -> board.theTip.isVisable());
		assertEquals(Arrays.asList("J10 , White Man"), drawn(board.theTip));
		mouse(Event.MOUSE_MOVE, "H9");
		waitFor("the tip on H9", () -> drawn(board.theTip).equals(Arrays.asList("H9")));
	}

	@Test public void aClickAtTheEndHandsTheMoveToJavaScript() throws Exception
	{
		open(GAME);
		// Held at ply 0, the click is not handed on, so nothing is printed.
		mouse(Event.MOUSE_DOWN, "H9");
		click(LAST);
		waitAt(5);
		assertEquals("", output());	// not before the end
		mouse(Event.MOUSE_DOWN, "H9");
		// At the end the click prints the JavaScript call through JSObject and marks the cell.
		assertEquals("setMoveString(H9)", output().trim());
		assertEquals("H9", board.hotCells2MoveString());
		// A step back clears the marked cell and prints an empty setMoveString().
		click(STEPBACK);
		waitAt(4);
		assertEquals("", board.hotCells2MoveString());
		assertTrue(output().endsWith("setMoveString()"+System.lineSeparator()));
		close();
		// A record with no moves is at its end from the start, so a click is handed on at once.
		open("White_Setup=J9");	// no moves at all
		mouse(Event.MOUSE_DOWN, "E5");
		assertTrue(output().endsWith("setMoveString(E5)"+System.lineSeparator()));
	}

	@Test public void languageNLShowsTheDutchWords() throws Exception
	{
		open(GAME+";language=NL");
		assertEquals("Gestopt", status());
		assertEquals(" * Zwart", moveList().getItem(5));
		assertEquals("zet nrs", checkbox().getLabel());
		click(LAST);
		waitFor("the end", () -> status().equals("Zwart aan zet"));
	}

	@Test public void aRefusedHostOrAMissingPictureShowsWhy() throws Exception
	{
		// The page comes from another host through the in-memory URL handler below, and the player
		// refuses it.
		open(page("www.elsewhere.example", GAME), false);
		assertTrue(drawn(board).contains("Usage is not allowed on this host."));
		close();
		// A fresh temp folder as code base has no pictures in it.
		open(writePage(folder.getRoot().toURI().toString(), GAME), false);	// a code base without pictures
		assertTrue(drawn(board).contains("Load error, sorry."));
	}

	@Test public void infoOfTheAppletReachesTheUserThroughTheHost() throws Exception
	{
		// With info set to true, the viewer prints the applet's info, and the output is checked
		// against its text.
		open(writePage(CODEBASE, GAME), true);
		waitFor("the info", () -> output().contains("showMoveNr"));
		assertTrue(output().startsWith("SuperStar Player v.1.3"));
		assertTrue(output().contains("startupAction\tstring"));
	}

	@Test public void closingTheWindowEndsReplayControlThreadAndScrolling() throws Exception
	{
		// The long comment keeps the ScrollLabel thread scrolling while the record plays at
		// PlaySpeed 5.
		open(GAME+";PlaySpeed=5;startupAction=Play;White_1_comment=A comment much too long for the line, that scrolls all along while the game is played.");
		waitFor("playing", () -> status().equals("Playing..."));
		String[] threads = { "MelvaTor.Games.common.Sequence.run", "MelvaTor.Games.common.GamePlayer.run", "MelvaTor.awt.ScrollLabel.run" };
		for (int i=0; i<threads.length; i++)
			assertEquals(threads[i], 1, running(threads[i]));
		AppletViewer host = viewer;
		close();
		assertFalse(appletThread.isAlive());
		assertFalse(host.isDisplayable());
		for (int i=0; i<threads.length; i++)
		{
			final String thread = threads[i];
			// The threads may end after the window closes, so each one is polled until no stack
			// holds its method.
			waitFor(thread+" to end", () -> threadsIn(thread).isEmpty());
		}
	}

	// -- the rules the jobs rest on --

	@Test public void paramToMoveReadsACellOrAPassWithTheSideLast() throws Exception
	{
		open(GAME);
		// The result is the cell and then a point that keeps the side: "h8" gives (7,7) for side
		// 1, while a pass, a cut corner or an off-board name gives (-1,-1) and keeps the side;
		// null gives null.
		assertEquals(Arrays.asList(new Point(7,7), new Point(1,0)), board.paramToMove(1, 1, "h8"));
		assertEquals(Arrays.asList(new Point(-1,-1), new Point(0,0)), board.paramToMove(0, 2, "pass"));
		assertEquals(Arrays.asList(new Point(-1,-1), new Point(1,0)), board.paramToMove(1, 2, "A1"));	// a cut corner
		assertEquals(Arrays.asList(new Point(-1,-1), new Point(0,0)), board.paramToMove(0, 3, "Z40"));
		assertNull(board.paramToMove(0, 3, null));
	}

	@Test public void validCoordCutsTheSixCornersOfTheHexagon() throws Exception
	{
		open(GAME);
		// The names are turned into points by cell(), so that "J10" becomes (9,9).
		String[] on = { "J10", "E5", "A5", "A6", "E1", "S15", "O19", "N18" };
		String[] off = { "A1", "D4", "A10", "D13", "J1", "S19", "P16", "S10", "J19", "T1", "A20" };
		for (int i=0; i<on.length; i++)
			assertTrue(on[i], board.validCoord(cell(on[i])));
		for (int i=0; i<off.length; i++)
			assertFalse(off[i], board.validCoord(cell(off[i])));
		assertFalse(board.validCoord(new Point(-1,-1)));
	}

	@Test public void onlyTheLastClickedCellIsMarked() throws Exception
	{
		open(GAME+";startupAction=GotoEnd");
		waitAt(5);
		mouse(Event.MOUSE_DOWN, "H9");
		mouse(Event.MOUSE_DOWN, "E5");
		// Only the cell clicked last stays marked, and only that cell is sent.
		assertEquals("E5", board.hotCells2MoveString());
		assertTrue(output().endsWith("setMoveString(E5)"+System.lineSeparator()));
	}

	@Test public void verifyHostAllowedChecksTheStartOfTheDocumentBase() throws Exception
	{
		// These players are built but never run, so only the host check of their document base is
		// exercised.
		assertTrue(hostedOn("WWW.SITE-A.EXAMPLE", GAME).verifyHostAllowed());
		assertTrue(hostedOn("localhost", GAME).verifyHostAllowed());
		assertFalse(hostedOn("www.site-z.example", GAME).verifyHostAllowed());
	}

	@Test public void getTranslationTranslatesKnownEnglishWordsOnly() throws Exception
	{
		// init() is called by hand on players that were never started, so that their language is
		// read.
		GamePlayer english = hostedOn("localhost", GAME), dutch = hostedOn("localhost", "language=nl");
		english.init();
		dutch.init();
		assertEquals("Black", english.getTranslation("Black"));
		// The Dutch lookup accepts the word in lower case.
		assertEquals("Zwart", dutch.getTranslation("black"));
		assertEquals("Man", dutch.getTranslation("Man"));
		assertEquals(" aan zet", dutch.getTranslation(GamePlayer.TRANS_TOMOVE));
	}

	// -- the host, the page and what the user sees --

	private static String html(String codeBase, String params)
	{
		// Every page sets PlaySpeed 0 first, so that plays end quickly.
		StringBuffer html = new StringBuffer("<html><body>\n<applet code=\"MelvaTor.Games.SuperStar.SuperStarPlayer\" codebase=\""
			+codeBase+"\" width=\"400\" height=\"320\">\n<param name=\"PlaySpeed\" value=\"0\">\n");
		String[] pairs = params.split(";");
		for (int i=0; i<pairs.length; i++)
		{
			// Each pair must hold an '='; the value is everything after the first one, so values
			// may contain '=' but never ';', which splits the pairs.
			int is = pairs[i].indexOf('=');
			html.append("<param name=\""+pairs[i].substring(0, is)+"\" value=\""+pairs[i].substring(is+1)+"\">\n");
		}
		return html.append("</applet>\n</body></html>\n").toString();
	}

	private URL writePage(String codeBase, String params) throws Exception
	{
		// The file is created in the TemporaryFolder and is removed with it after the test.
		File page = folder.newFile();
		FileWriter writer = new FileWriter(page);
		writer.write(html(codeBase, params));
		writer.close();
		return page.toURI().toURL();
	}

	// a page served from another host than this machine's files
	private static URL page(String host, String params) throws Exception
	{
		// The page is served from memory by its own URLStreamHandler, so no network is used for
		// any host name.
		final byte[] text = html(CODEBASE, params).getBytes("ISO-8859-1");
		return new URL("http", host, -1, "/superstar.html", new URLStreamHandler() {
			protected URLConnection openConnection(URL url) {
				return new URLConnection(url) {
					public void connect() { }
					public InputStream getInputStream() { return new ByteArrayInputStream(text); }
				};
			}
		});
	}

	private static GamePlayer hostedOn(String host, String params) throws Exception
	{
		// The viewer is only built, never run: the player exists, but its threads are not started.
		return (GamePlayer)new AppletViewer(page(host, params), false).getComponent(0);
	}

	private void open(String params) throws Exception { open(writePage(CODEBASE, params), false); }

	/**
	 * Output is reset and redirected before the viewer is made, so that everything this page
	 * prints lands in out.
	 */
	private void open(URL page, boolean info) throws Exception
	{
		out.reset();
		System.setOut(new PrintStream(out, true));
		viewer = new AppletViewer(page, info);
		player = (GamePlayer)viewer.getComponent(0);
		appletThread = new Thread(viewer);
		appletThread.start();
		// The status label gets its text once the player is up, and only then is theBoard read.
		waitFor("the start", () -> status().length() > 0);
		board = player.theBoard;
	}

	@After public void close() throws Exception
	{
		System.setOut(stdout);
		// viewer is null when no page was opened, or when a test has already called close() before
		// the @After runs.
		if (viewer != null)
		{
			// the player ends its threads with Thread.stop(): close it while they wait, not while they draw
			waitFor("the player's threads to wait", () -> waiting("MelvaTor.Games.common.Sequence.run") && waiting("MelvaTor.Games.common.GamePlayer.run"));
			// The close is posted as the window manager would post it, and the join below gives
			// the viewer up to 10 s to end.
			EventQueue.invokeAndWait(() -> viewer.postEvent(new Event(viewer, Event.WINDOW_DESTROY, null)));
			appletThread.join(10000);
			viewer = null;
		}
	}

	private String output() { return out.toString(); }

	/**
	 * Polls every 20 ms and fails with the message once 10 s pass; the other test classes share
	 * it.
	 */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis()+10000;
		while (!done.getAsBoolean())
		{
			assertTrue("waiting for "+what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private Vector find(Class kind)
	{
		Vector found = new Vector();
		collect(player, kind, found);
		return found;
	}

	/**
	 * The search is depth first, in component order, so firstElement is the first such component
	 * on the panel.
	 */
	private static void collect(Container container, Class kind, Vector found)
	{
		for (int i=0; i<container.getComponentCount(); i++)
		{
			Component child = container.getComponent(i);
			if (kind.isInstance(child)) found.addElement(child);
			if (child instanceof Container) collect((Container)child, kind, found);
		}
	}

	/**
	 * Returns an empty string until the player has added its label, which is what open() waits on.
	 */
	private String status() { Vector labels = find(Label.class); return labels.isEmpty() ? "" : ((Label)labels.firstElement()).getText(); }
	private String comment() { return ((ScrollLabel)find(ScrollLabel.class).firstElement()).message; }
	private List moveList() { return (List)find(List.class).firstElement(); }
	private Checkbox checkbox() { return (Checkbox)find(Checkbox.class).firstElement(); }
	private ImageButton button(int nr) { return (ImageButton)player.controlsPanel.getComponent(nr); }

	private void assertAt(int ply) { assertEquals(ply, moveList().getSelectedIndex()); }

	private void waitAt(final int ply) throws InterruptedException
	{
		// Excluding a status that starts with "Play" makes it wait until playing has stopped, and
		// not only until the line is passed.
		waitFor("ply "+ply, () -> moveList().getSelectedIndex() == ply && !status().startsWith("Play"));
	}

	/**
	 * Letter and number both become 0-based: "J10" gives (9,9) and "A1" gives (0,0).
	 */
	private static Point cell(String name) { return new Point(name.charAt(0)-'A', Integer.parseInt(name.substring(1))-1); }

	private void assertPiece(String cell, int player, int move)
	{
		SuperStarPiece piece = (SuperStarPiece)board.pieceOn(cell(cell));
		assertNotNull("a piece on "+cell, piece);
		assertEquals(player, piece.player);
		assertEquals(move, piece.move);
	}

	// the user's click on a sequencer button: the button's mouseUp, on the event thread
	private void click(int nr) throws Exception
	{
		final ImageButton button = button(nr);
		// A MOUSE_UP at (1,1) inside the button, which is where the button acts.
		EventQueue.invokeAndWait(() -> button.postEvent(new Event(button, 0, Event.MOUSE_UP, 1, 1, 0, 0)));
	}

	private void select(final int line) throws Exception
	{
		Thread.sleep(300);	// the player ignores list selections within 250 ms of its own
		EventQueue.invokeAndWait(() -> {
			moveList().select(line);
			moveList().postEvent(new Event(moveList(), Event.LIST_SELECT, Integer.valueOf(line)));
		});
	}

	private void mouse(final int id, String cell) throws Exception
	{
		final Point p = board.cellCenter(cell(cell));
		// The events land on the cell's centre, as the board reports it.
		EventQueue.invokeAndWait(() -> board.postEvent(new Event(board, 0, id, p.x, p.y, 0, 0)));
	}

	// the strings and images that a piece, a tip or the board draws
	private static Vector drawn(Object drawer)
	{
		final Vector drawn = new Vector();
		// A DebugGraphics over a 400 by 400 image that records each string and image it is asked
		// to draw instead of drawing it.
		Graphics g = new DebugGraphics(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics()) {
			public void drawString(String s, int x, int y) { drawn.addElement(s); }
			public boolean drawImage(Image i, int x, int y, ImageObserver o) { drawn.addElement(i); return true; }
		};
		// Pieces and tips draw themselves with draw(); components are painted with paint().
		if (drawer instanceof GamePiece) ((GamePiece)drawer).draw(g);
		else if (drawer instanceof Component) ((Component)drawer).paint(g);
		else ((MelvaTor.awt.TipTile)drawer).draw(g);
		return drawn;
	}

	private static BufferedImage snapshot(Object component)
	{
		Component c = (Component)component;
		// Uses the component's laid-out size, so it must already be shown.
		BufferedImage shot = new BufferedImage(c.size().width, c.size().height, BufferedImage.TYPE_INT_RGB);
		c.paint(shot.getGraphics());
		return shot;
	}

	private static int[] pixels(BufferedImage image) { return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()); }

	private static Vector threadsIn(String method)
	{
		Vector found = new Vector();
		// Stack traces only, with no lock data; a thread is counted once if any frame runs the
		// named method.
		ThreadInfo[] threads = ManagementFactory.getThreadMXBean().dumpAllThreads(false, false);
		for (int i=0; i<threads.length; i++)
		{
			StackTraceElement[] stack = threads[i].getStackTrace();
			for (int j=0; j<stack.length; j++)
				if ((stack[j].getClassName()+"."+stack[j].getMethodName()).equals(method))
					{ found.addElement(threads[i]); break; }
		}
		return found;
	}

	// the threads that run the method and are not suspended
	private static int running(String method)
	{
		int count = 0;
		Vector threads = threadsIn(method);
		for (int i=0; i<threads.size(); i++)
			if (!((ThreadInfo)threads.elementAt(i)).isSuspended()) count++;
		return count;
	}

	// whether the threads that run the method wait, outside AWT
	private static boolean waiting(String method)
	{
		Vector threads = threadsIn(method);
		for (int i=0; i<threads.size(); i++)
		{
			ThreadInfo thread = (ThreadInfo)threads.elementAt(i);
			// A thread that is RUNNABLE, or that has any frame mentioning awt, counts as not
			// waiting.
			if (thread.getThreadState() == Thread.State.RUNNABLE || Arrays.toString(thread.getStackTrace()).contains("awt"))
				return false;
		}
		return true;
	}
}
