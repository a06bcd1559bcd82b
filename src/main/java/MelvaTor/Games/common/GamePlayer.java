/*
 * Applet base class that lays out a game board beside a column with a move number, a side-to-move
 * icon, a status line, a move list, a flip checkbox and replay buttons, with a scrolling comment
 * line underneath, and then replays a move sequence on that board. A subclass supplies the board
 * through createGameBoard and may replace the optional panels. Button presses and move-list picks
 * are turned into single-byte codes and written into a pipe. A thread started in start() reads
 * those codes and calls the Sequence or board, so the replay never runs on the event thread. The
 * layout is built once, on the first start(), and all text comes from a two-language table chosen
 * in init().
 */
package MelvaTor.Games.common;

import MelvaTor.awt.ImageButton;
import MelvaTor.awt.ScrollLabel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Polygon;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

// generic game player
public abstract class GamePlayer extends Applet implements Runnable
{
	/**
	 * Set only as the last step of getAllStuffAtTheStart; start() checks it so the layout is built
	 * once, and paint shows the loading text while it is false.
	 */
	private boolean allTheStuffGotten=false;

	/**
	 * Created in getAllStuffAtTheStart right after moveSequence, which is handed to the board so
	 * both work on the same moves.
	 */
	protected GameBoard theBoard;
	protected Sequence moveSequence;

	/**
	 * Set by setMove as ply%2, so 0 on even plies and 1 on odd plies; it picks the icon and the
	 * name in the end message.
	 */
	protected int currentPlayer;
	protected int currentPly;

	/**
	 * Lower-cased document-base prefixes, filled by the constructor and searched by
	 * verifyHostAllowed.
	 */
	private Vector allowedHosts;

// -- gamesequence controls --------------========***************

	private static final int	SEQCTRL_REPLAY		=		0;
	private static final int	SEQCTRL_RESUME	 	=		1;
	private static final int	SEQCTRL_SUSPEND 	=		2;
	private static final int	SEQCTRL_STEPBACK	=		3;
	private static final int	SEQCTRL_STEPFORW	=		4;
	private static final int	SEQCTRL_FIRST		=		5;
	private static final int	SEQCTRL_LAST		=		6;
	private static final int	SEQCTRLS_COUNT		=		7;

	/**
	 * Indexed by the SEQCTRL_ codes, and action writes the matching index into the pipe, so a
	 * button's slot is also the code run() dispatches on; makeSequencerControls makes no button
	 * for SEQCTRL_REPLAY, so slot 0 stays null.
	 */
	private ImageButton sequencerControls[] = new ImageButton[SEQCTRLS_COUNT];

	private ImageButton playButton;

	/**
	 * Kept outside 0..6 so it cannot clash with a button index, and below 256 so it survives the
	 * single-byte pipe write.
	 */
	private static final int	SEQCTRL_MOVELIST	=	100;
	private List moveList=null;
	/**
	 * Time of the last select done by setMoveList; handleEvent ignores LIST_SELECT events within
	 * 250 ms of it, so the code's own selection is not sent back as a user jump.
	 */
	private long internalMoveListSelectTime;
	private Label moveField=null;
	private ImageButton sideImage;
	private Label statusField;
	private ScrollLabel commentField;

	protected Panel controlsPanel;
	private Panel extraPanel;
	private Checkbox flipBoardBox;

	protected Font labelFont;

	protected final static int
		BUTMAINCOLOR=0,
		BUTLIGHTCOLOR=1, BUTDARKCOLOR=2, BUTTEXTCOLOR=3,
		BUTCOLORCNT=4;
	/**
	 * Indexed by the BUT constants and filled by setupButtonColors, which must run before any
	 * button or player image is drawn.
	 */
	protected Color	buttonColor[]=new Color[BUTCOLORCNT];

	private	static final int
		LANG_EN	= 0,
		LANG_NL	= 1;
	/**
	 * Chosen in init: "NL" in any case gives Dutch, and any other value or no parameter gives
	 * English.
	 */
	private int currentLang = LANG_EN;
	/**
	 * Stays null when JSObject.getWindow throws, and showMoveString then does nothing.
	 */
	private JSObject JSWindow = null;	// JavaScript access

	public final static int
		TRANS_WHITE	= 0,
		TRANS_BLACK	= 1,
		TRANS_PLAY	= 2,
		TRANS_PLAYING	= 3,
		TRANS_HOLD	= 4,
		TRANS_HELD	= 5,
		TRANS_MOVE	= 6,
		TRANS_TOMOVE	= 7,
		TRANS_MOVENRS   = 8,
		TRANS_FLIP	= 9,
		TRANS_LOADING	= 10;
	/**
	 * Rows are indexed by the LANG_ constants and columns by the TRANS_ constants;
	 * getTranslation(String) finds an index in the English row and reads the same index in the
	 * current row, so both rows must keep the same order and length.
	 */
	public static final String translations[][] = {
	{
		"White",
		"Black",
		"Play",
		"Playing...",
		"Hold",
		"Held",
		"Move",
		" to move",
		"move nrs",
		"flip board",
		"Please wait, loading applet...",
	},
	{
		"Wit",
		"Zwart",
		"Speel",
		"Spelend...",
		"Stop",
		"Gestopt",
		"Zet",
		" aan zet",
		"zet nrs",
		"draai bord",
		"Even wachten aub, applet wordt geladen...",
	}
	};

	/**
	 * Connects the event handlers, which write, to run(), which reads; start() makes a new pair
	 * each time and stop() closes them.
	 */
	private PipedInputStream inPipe;
		private PipedOutputStream outPipe;

	private Thread mainThread;

	private static final String STEPLEFT_FACE="|<    ";
	private static final String STEPRIGHT_FACE="    >|";
	private static final String GOTOBEGIN_FACE="|<<<";
	private static final String GOTOEND_FACE=">>>|";
	/**
	 * Not final, because makeSequencerControls overwrites both faces with the translated texts
	 * before it draws the big buttons.
	 */
	private static	String 	PLAY_FACE="Play";
	private static	String 	HOLD_FACE="Hold";

	/**
	 * Called once from getAllStuffAtTheStart; the returned board is queried right away for player
	 * names, images and the startup ply while the rest of the layout is built.
	 */
	protected abstract GameBoard createGameBoard(Sequence moveSequence);

	// record-keeping info

	public 	String[][] getParameterInfo()
	{
		// The default text for startupMove calls theBoard, so this list can only be built after
		// getAllStuffAtTheStart has created the board.
		String[][]	superInfo = {
			{"<player>_Setup",		"string",	"starting position of <player> (default: for regular play)",},
			{"language",			"string",	"display language ; values EN, NL (default: EN)",},
			{"startupAction",		"string",	"'Hold' (default), 'Play' or 'GotoEnd'",},
			{"startupMove",			"string",	"the move (param name) the game-sequence starts with "
										+"(default: '"+theBoard.getPlayerName(0)+"_1')",},
			{"<player>_<move>",		"string",	"the moves of the game; one param for every ply",},
			{"<player>_<move>_comment",	"string",	"comment on the specified ply",},
			{"FinalComment",		"string",	"comment on the end position",},
			{"EndMessage",			"string",	"short status of the end position "
										+"(default: '<player> to move')",},
			{"TipTime",			"integer",	"time in milliseconds to wait for the tip to appear "
										+"(default: 2000 = 2 seconds)",},
			{"PlaySpeed",			"number",	"wait between moves in tenth of seconds "
										+"; values 0,..,100 (default: 10)",},
		};
		String[][] subInfo = getParameterSubInfo();
		// A subclass that returns null or an empty array gets the base list back unchanged.
		int	superCount = (superInfo==null) ? 0 : superInfo.length,
			subCount   = (subInfo==null) ? 0 : subInfo.length;
		String[][] retVal;
		if (subCount!=0)
		{
			// The one-element inner arrays are replaced at once by whole rows; for example 10 base
			// rows plus 2 subclass rows give 12 rows, with the subclass rows at 10 and 11.
			retVal = new String[superCount+subCount][1];
			for (int i=0; i<superCount; i++)
				retVal[i] = superInfo[i];
			for (int i=0; i<subCount; i++)
				retVal[superCount+i] = subInfo[i];
		} else
			retVal = superInfo;
		return retVal;
	}

	/**
	 * Hook for subclasses to add their own parameter descriptions; null adds none.
	 */
	public String[][] 	getParameterSubInfo() { return null; }

	public String getAppletInfo()
	{
		// Optional subclass text comes first, then the board's player names joined with " and ".
		String str = getAppletSubInfo();
		StringBuffer playerStr = new StringBuffer();
		for (int i=0; i<GameBoard.PLAYERS; i++)
		{
			if (i>0) playerStr.append(" and ");
			playerStr.append(theBoard.getPlayerName(i));
		}
		return (((str==null)?"":str)
			+"Player v.1.3\n"
			+"Januari 1997 (c) Acme Games\n"
			+"\nIt presents a game between "+GameBoard.PLAYERS+" players: "+playerStr+".");
	}

	public String getAppletSubInfo() { return null; }

	/**
	 * The host prefixes are filled here, so they exist before any applet life-cycle call.
	 */
	public GamePlayer() { super(); initAllowedHosts(); }

	public void init()
	{
		String langstr   = fetchParameter("language","EN");
		currentLang      = langstr.equalsIgnoreCase("NL") ? LANG_NL : LANG_EN;
		// getWindow throws when the page offers no JavaScript link; the exception is swallowed and
		// JSWindow stays null.
		try { JSWindow = JSObject.getWindow(this); }
		catch (Exception JSex) { ; }	// do nothing, there's no JavaScript to contact
	}

	/**
	 * Passes the string to a page-side JavaScript function named setMoveString; with no JavaScript
	 * link, or when the call fails, nothing happens.
	 */
	public void showMoveString(String str)
	{
		if (JSWindow != null)
		{
			Object[] argList = { str };
			try { JSWindow.call("setMoveString", argList); }
			catch (Exception JSex) { ; }	// do nothing, a failed call is no big problem
		}
	}

	public String getTranslation(int msgno) { return translations[currentLang][msgno]; }

	/**
	 * Reverse lookup from English text to the current language; in English mode, or when no entry
	 * matches, msg is returned unchanged. Example: in Dutch mode "white" matches entry 0 ignoring
	 * case and gives "Wit", so board names equal to the English colour words get translated.
	 */
	public String getTranslation(String msg)
	{
		int retno = -1;
		if (currentLang!=LANG_EN)
		{
			for (int i=translations[LANG_EN].length-1; i>=0; i--)
			{
				if (translations[LANG_EN][i].equalsIgnoreCase(msg))
				{ retno = i; break; }
			}
		}
		return retno>=0 ? translations[currentLang][retno] : msg;
	}

	/**
	 * Order matters here: colours before any button is drawn, moveSequence before createGameBoard,
	 * and the board before the move list, side icon and flip box, since all of them query it.
	 */
	public	void	getAllStuffAtTheStart()
	{
		int gridgap = 6;
		setupButtonColors();
		GridBagLayout		gridbag		 = new GridBagLayout();
		GridBagConstraints	c			 = new GridBagConstraints();
		GridBagLayout		leftGridbag	 = new GridBagLayout();
		GridBagConstraints	leftC		 = new GridBagConstraints();
		Container			container;
		Container			component;

		setLayout(gridbag);
		c.insets = new Insets(gridgap,gridgap,gridgap,gridgap);

		moveSequence	= new Sequence();
		// A PlaySpeed that is missing from the parameters falls back to Sequence.TEMPO_DEFAULT,
		// and one that does not parse leaves the tempo as it was.
		try { Sequence.setSeqPlayTempo(Integer.parseInt(fetchParameter("PlaySpeed",Integer.toString(Sequence.TEMPO_DEFAULT)).trim())); }
		catch (Exception ex) { ; }
		theBoard		= createGameBoard(moveSequence);
		if ((labelFont	= new Font("Helvetica",Font.PLAIN,10))==null)
			labelFont	= new Font(getFont().getName(),Font.PLAIN,10);

		// The board takes the first row and RELATIVE height leaves the last row free for the
		// comment line.
		c.gridwidth	= 5;	// 5x: do first X, then Y
		c.gridheight	= GridBagConstraints.RELATIVE;
		gridbag.setConstraints(theBoard,c);
		add(theBoard);

		// Special embedded panel... part 1
		{
			// Left-hand stack with the move field, the icon and the status label; each is given
			// REMAINDER width so it sits on its own row.
			container = new Panel();
			container.setLayout(leftGridbag);
			// The move-indication field
			component = makeMoveFieldPanel();
			if (component != null)
			{
				leftC.gridwidth = GridBagConstraints.REMAINDER;
				leftGridbag.setConstraints(component,leftC);
				container.add(component);
			}
			// The player-toplay icon
			component = new Panel();
			// Starts with player 0's image; setSideImage swaps it whenever setMove runs.
			sideImage = new ImageButton(theBoard.getPlayerImage(0),true/*doesntLoadImage*/);
			component.add(sideImage);
			leftC.gridwidth = GridBagConstraints.REMAINDER;
			leftGridbag.setConstraints(component,leftC);
			container.add(component);
			// Extra info field
			statusField		 = new Label("",Label.CENTER);
			statusField.setFont(labelFont);
			// Set after the first two components were registered; setConstraints keeps a copy, so
			// the stretch and insets apply only to the status label.
			leftC.weightx	 = 1.0;
			leftC.fill		 = GridBagConstraints.HORIZONTAL;
			leftC.insets	 = new Insets(gridgap/2,0,gridgap,0);
			leftGridbag.setConstraints(statusField,leftC);
			container.add(statusField);
		}

		// Special embedded panel... part 2
		{
			// Wraps the stack in a BorderLayout: info on top, move list in the centre, and extra
			// panel, flip box and buttons at the bottom.
			Container firstPart = container;
			container = new Panel();
			container.setLayout(new BorderLayout());
			// first part
			container.add("North",firstPart);
			// second part
			component = makeMoveListPanel();
			if (component != null) container.add("Center",component);
			// third part
			extraPanel = makeExtraPanel();
			component = makeFlipSwitchPanel();
			// Kept in a field because setPlayButton later swaps the Play and Hold buttons inside
			// it.
			controlsPanel = makeSequencerControls(gridgap/2);
			Panel fourthPart = new Panel();
			fourthPart.setLayout(new BorderLayout());
			if (extraPanel != null) fourthPart.add("North",extraPanel);
			fourthPart.add("Center",component);			// flipping board etc.
			fourthPart.add("South",controlsPanel);		// move sequence controls
			container.add("South",fourthPart);
		}

		c.gridwidth	= GridBagConstraints.REMAINDER;
		c.gridheight	= GridBagConstraints.RELATIVE;
		// The side column ends the first row and hugs its top-right corner.
		c.anchor	= GridBagConstraints.NORTHEAST;
		c.fill		= GridBagConstraints.VERTICAL;
		gridbag.setConstraints(container,c);
		add(container);

		// create and prepare comment display
		commentField	= new ScrollLabel("");
		c.gridwidth	= GridBagConstraints.REMAINDER;
		// 0 is the value of GridBagConstraints.REMAINDER, so the comment line takes the last row
		// across the full width.
		c.gridheight	= 0;	// flexible, fills whatever space is left...
		c.anchor	= GridBagConstraints.CENTER;
		c.fill		= GridBagConstraints.HORIZONTAL;
		// Drops the top gap so the comment line sits right under the board.
		c.insets.top	= 0;
		gridbag.setConstraints(commentField,c);
		add(commentField);

		// Set last so paint keeps the loading text until every component has been added.
		allTheStuffGotten = true;
	}

	/**
	 * ply counts from the start of the game, not from the startup position. Example: ply 5 gives
	 * player 1 and move number 3, and with startup ply 2 it selects list row 3.
	 */
	public void setMove(int ply)
	{
		currentPlayer	= ply%2;
		currentPly      = ply;
		if (moveField!=null)
			moveField.setText((ply/2)+1+"  ");
		setSideImage();
		setMoveList(ply-theBoard.getStartupPly());
	}

	public	void setSideImage() { sideImage.setImage(theBoard.getPlayerImage(currentPlayer)); }

	protected void setMoveList(int idx)
	{
		// Acts only when the row changes; the time is stored before select so handleEvent can
		// ignore the LIST_SELECT this produces.
		if ((moveList!=null)
		&&  (moveList.getSelectedIndex()!=idx))
		{
			moveList.deselect(moveList.getSelectedIndex());
			moveList.makeVisible(idx);
			internalMoveListSelectTime=new Date().getTime();
			moveList.select(idx);
			Thread.yield();
		}
	}

	/**
	 * Maps Sequence status codes to the status text and to which of Play or Hold is shown; unknown
	 * codes are shown as a raw number.
	 */
	public void setStatus(int code)
	{
		switch (code)
		{
			case Sequence.AT_BEGIN:
				statusField.setText("");
				break;
			case Sequence.RUNNING:
				statusField.setText(getTranslation(TRANS_PLAYING));
				setPlayButton(true);
				break;
			case Sequence.HOLDING:
				statusField.setText(getTranslation(TRANS_HELD));
				setPlayButton(false);
				break;
			case Sequence.AT_END:
				// Without an EndMessage parameter this shows the translated name of the player to
				// move plus " to move", for example "Wit aan zet" in Dutch. A missing FinalComment
				// clears the comment line.
				statusField.setText(fetchParameter(
					"EndMessage",getTranslation(theBoard.getPlayerName(currentPlayer))+getTranslation(TRANS_TOMOVE)));
				setComment(fetchParameter("FinalComment"));
				setPlayButton(false);
				break;
			default:
				statusField.setText("Statuscode: "+code);
				break;
		}
	}

	/**
	 * null is shown as an empty comment.
	 */
	public void setComment(String str) { commentField.setText((str==null) ? "" : str); }

	public void start()
	{
		// The layout is built here on the first start, not in init.
		if (allTheStuffGotten == false)
		{
			Thread.yield();
			getAllStuffAtTheStart();
		}
		// start the thread to handle the sequencer control messages...
		try {
			inPipe  = new PipedInputStream();
			// Each start opens a fresh pipe and reader thread; the first byte, 0, is
			// SEQCTRL_REPLAY, so every start replays the board.
			outPipe = new PipedOutputStream(inPipe);
			if ((inPipe != null) && (outPipe != null))
			{
				mainThread = new Thread(this);
				mainThread.start();
				outPipe.write(0);
			}
		} catch (IOException ioex) { ; }
		commentField.resume();
	}

	public void stop()
	{
		// Closing the pipes below also ends a read blocked in run(), and comment scrolling is
		// paused until the next start.
		theBoard.stop();
		if (mainThread != null)
		{
			mainThread.stop();
			mainThread = null;
		}
		try {
			outPipe.close();
			inPipe.close();
		} catch (IOException ioex) { ; }
		commentField.suspend();
	}

	public	void	paint(Graphics g)
	{
		// Before the layout exists only the loading text is drawn, at (40,40).
		if (allTheStuffGotten == false)
		{
			g.drawString(getTranslation(TRANS_LOADING),40,40);
		} else
		{
			// Fills the whole area as a raised panel, then draws a sunken frame one pixel outside
			// the comment field.
			g.setColor(getBackground());
			g.fill3DRect(0,0,size().width,size().height,true);
			g.draw3DRect(
				commentField.location().x - 1,commentField.location().y - 1,
				commentField.size().width + 1,commentField.size().height + 1,false);
		}
	}

	/**
	 * Calls paint without the default clear; paint covers the whole area itself.
	 */
	public void	update(Graphics g) { paint(g); }

	public boolean handleEvent(Event e)
	{
		boolean handled = false;
		if (e.target instanceof List)
		{
			if (e.target == moveList)
			{
				switch(e.id)
				{
					case Event.LIST_SELECT:
							// ms since last moveList select
						long sincemls = new Date().getTime()-internalMoveListSelectTime;
								// ignore the select made by setMoveList itself
						if (sincemls > 250)
						{
							moveListSelect();
							handled = true;
						}
						break;
				}
			}
		}
		return (handled) ? true : super.handleEvent(e);
	}

	public boolean action(Event e,Object arg)
	{
		boolean handled = false;
		try {
			if (e.target instanceof ImageButton)
			{
				// The button's array index is the code written to the pipe; hot cells on the board
				// are cleared before the command is queued.
				for (int i=0; i<sequencerControls.length; i++)
				{
					if (e.target == sequencerControls[i])
					{
						theBoard.clearHotCells();
						outPipe.write(i);
						handled = true;
					}
				}
			} else
			if (e.target instanceof Checkbox)
			{
				if (e.target == flipBoardBox)
				{
					// Flipping is applied at once on the event thread; it does not go through the
					// pipe.
					theBoard.setBoardIsFlipped(flipBoardBox.getState());
					handled = true;
				}
			}
		} catch (IOException ioex) { handled = false; }
		return (handled) ? true : super.action(e,arg);
	}

	public void moveListSelect()
	{
		// Only code 100 is queued; run() reads the selected row when it handles the byte, not when
		// it is queued here.
		int idx = (moveList != null) ? moveList.getSelectedIndex() : -1;
		if (idx >= 0)
		{
			try { outPipe.write(SEQCTRL_MOVELIST); }
			catch (IOException ioex) { ; }
		}
	}

	public void run()
	{
		int c;
		try {
			// Loops until the pipe returns -1 or throws, which happens after stop() closes it;
			// each byte runs one command in order of arrival.
			while ((c = inPipe.read()) != -1)
			{
				switch (c)
				{
					case SEQCTRL_REPLAY:
						theBoard.replay();
						break;
					case SEQCTRL_RESUME:
						moveSequence.resume();
						break;
					case SEQCTRL_SUSPEND:
						moveSequence.suspend();
						break;
					case SEQCTRL_STEPBACK:
						moveSequence.stepBack();
						break;
					case SEQCTRL_STEPFORW:
						moveSequence.step();
						break;
					case SEQCTRL_FIRST:
						moveSequence.gotoFirst();
						break;
					case SEQCTRL_LAST:
						moveSequence.gotoLast();
						break;
					case SEQCTRL_MOVELIST:
						// List row 0 is the first move after the startup position; the last row is
						// the side-to-move marker added by makeMoveListPanel.
						if (moveList != null)
							moveSequence.gotoAt(moveList.getSelectedIndex());
						break;
					default:
						System.out.println("Unhandled message: '"+c+"'");
				}
			}
		} catch (IOException ioex) { ; }
		// Cleared on exit so stop() does not act on a finished thread.
		mainThread = null;
	}

	public String fetchParameter(String str) { return fetchParameter(str,null); }
	/**
	 * Any exception from getParameter is treated like a missing parameter, so defStr is returned.
	 */
	public String fetchParameter(String str,String defStr)
	{
		String retval=null;
	// use the applet parameter, if any
		try { retval=getParameter(str); }
		catch (Exception ex) { ; }
		return (retval==null) ? defStr : retval;
	}

	private Panel makeSequencerControls(int halfgap)
	{
		// Makes both big buttons but adds only Play; Hold gets its constraints here so
		// setPlayButton can swap it in. The four small buttons form a 2x2 grid, left column
		// RELATIVE and right column REMAINDER, with the shared insets changed step by step.
		Panel controls = new Panel();
		PLAY_FACE=getTranslation(TRANS_PLAY);
		HOLD_FACE=getTranslation(TRANS_HOLD);
	// set up the gridbag-groupage for the controls panel - so all ImageButtons look alike
		GridBagLayout		gridbag = new GridBagLayout();
		GridBagConstraints	c       = new GridBagConstraints();
		controls.setLayout(gridbag);
		c.insets.top = c.insets.bottom = c.insets.left = c.insets.right = 0;
	// two large buttons
		// Play button
		sequencerControls[SEQCTRL_RESUME]  = makeSequencerButton(PLAY_FACE,true,halfgap);
		c.gridwidth	= GridBagConstraints.REMAINDER;
		c.gridheight	= 1;
		gridbag.setConstraints(sequencerControls[SEQCTRL_RESUME],c);
		// Hold button
		sequencerControls[SEQCTRL_SUSPEND] = makeSequencerButton(HOLD_FACE,true,halfgap);
		gridbag.setConstraints(sequencerControls[SEQCTRL_SUSPEND],c);
		// which one to show ? (a function of the current status)
		playButton = sequencerControls[SEQCTRL_RESUME];
		controls.add(playButton);
	// four small buttons
		// Step Back button
		sequencerControls[SEQCTRL_STEPBACK] = makeSequencerButton(STEPLEFT_FACE);
		c.gridwidth	= GridBagConstraints.RELATIVE;
		// From here on each row of small buttons has a half-gap above it.
		c.insets.top	= halfgap;
		gridbag.setConstraints(sequencerControls[SEQCTRL_STEPBACK],c);
		controls.add(sequencerControls[SEQCTRL_STEPBACK]);
		// Step Forward button
		sequencerControls[SEQCTRL_STEPFORW] = makeSequencerButton(STEPRIGHT_FACE);
		c.gridwidth	= GridBagConstraints.REMAINDER;
		// The right-hand column gets a half-gap on its left; the left column is set back to 0
		// below.
		c.insets.left	= halfgap;
		gridbag.setConstraints(sequencerControls[SEQCTRL_STEPFORW],c);
		controls.add(sequencerControls[SEQCTRL_STEPFORW]);
		// Goto Begin button
		sequencerControls[SEQCTRL_FIRST]  = makeSequencerButton(GOTOBEGIN_FACE);
		c.gridwidth	= GridBagConstraints.RELATIVE;
		c.gridheight	= GridBagConstraints.REMAINDER;
		c.insets.left	= 0;
		gridbag.setConstraints(sequencerControls[SEQCTRL_FIRST],c);
		controls.add(sequencerControls[SEQCTRL_FIRST]);
		// Goto End button
		sequencerControls[SEQCTRL_LAST]   = makeSequencerButton(GOTOEND_FACE);
		c.gridwidth	= GridBagConstraints.REMAINDER;
		c.insets.left	= halfgap;
		gridbag.setConstraints(sequencerControls[SEQCTRL_LAST],c);
		controls.add(sequencerControls[SEQCTRL_LAST]);
		return controls;
	}

	private void setPlayButton(boolean statPlaying)
	{
		// While playing, Hold replaces Play, and the reverse when not playing; nothing changes if
		// the wanted button is already shown.
		ImageButton wantedButton=sequencerControls[statPlaying ? SEQCTRL_SUSPEND : SEQCTRL_RESUME];
		GridBagLayout		gridbag = (GridBagLayout)(controlsPanel.getLayout());
		GridBagConstraints	c       = new GridBagConstraints();
		if ((wantedButton != playButton)
		&&  (wantedButton != null))
		{
			if (playButton != null)
				controlsPanel.remove(playButton);
			playButton = wantedButton;
			c.insets   = new Insets(0,0,0,0);
			c.gridwidth	= GridBagConstraints.REMAINDER;
			c.gridheight	= 1;
			gridbag.setConstraints(playButton,c);
			// Index 0 keeps it first in the component order, so GridBagLayout lays it out as the
			// full-width top row again; validate then redoes the layout.
			controlsPanel.add(playButton,0/*put at the very beginning*/);
			controlsPanel.validate();
			playButton.nextFocus();
		}
	}

	private ImageButton makeSequencerButton(String label) { return makeSequencerButton(label,false,0); }
	/**
	 * Draws up and down images of a bevelled button. Small buttons are 40 wide, and big ones are
	 * 2*40+halfgap, so with halfgap 3 a big button is 83 wide, matching two small buttons plus the
	 * gap between them. The height is 13+2*3 = 19.
	 */
	private ImageButton makeSequencerButton(String label,boolean isbig,int halfgap)
	{
		int x=40,y=3,twidth,fontSize=12;
		if (isbig)
		{
			x = 2*x+halfgap;
		}
		Color	face	= buttonColor[BUTMAINCOLOR],
			light	= buttonColor[BUTLIGHTCOLOR],
			dark	= buttonColor[BUTDARKCOLOR],
			text	= buttonColor[BUTTEXTCOLOR];

		Polygon pollight=new Polygon(),
			poldark=new Polygon();
		Font theFont = new Font("Helvetica",Font.BOLD,fontSize);
		if (theFont == null)
			theFont=new Font(getFont().getName(),Font.BOLD,fontSize);
		twidth = getFontMetrics(theFont).stringWidth(label);
		
		// Centres the label horizontally; the baseline is (3+1)+(12-3) = 13.
		int twidth_	= (x-twidth)/2,
			theight_	= y+1,
			height_ = 13+2*y;
		// The light polygon traces a two-pixel top and left edge and the dark one the bottom and
		// right edge; the down image swaps their colours.
		pollight.addPoint(    0,height_-1);
		pollight.addPoint(    0,        0);
		pollight.addPoint(x- 2,        0);
		pollight.addPoint(x- 3,        1);
		pollight.addPoint(    1,        1);
		pollight.addPoint(    1,height_-2);
		pollight.addPoint(    0,height_-1);
		poldark.addPoint( 0,    height_-1);
		poldark.addPoint( x-1,  height_-1);
		poldark.addPoint( x-1,        0);
		poldark.addPoint( x-2,        1);
		poldark.addPoint( x-2,  height_-2);
		poldark.addPoint( 1,    height_-2);
		poldark.addPoint( 0,    height_-1);
		Image upImage    = createImage(x,height_);
		Graphics upG     = upImage.getGraphics();
			upG.setColor(face);
			upG.fillRect(
				0,0,
				x,height_);
			upG.setColor(dark);
			upG.drawPolygon(poldark);
			upG.setColor(light);
			upG.drawPolygon(pollight);
			upG.setColor(text);
			upG.setFont(theFont);
			upG.drawString(
				label,
				twidth_,
				theight_+(fontSize-3));
		ImageButton theButton = new ImageButton(upImage,true/*doesntLoadImage*/);
		Image	downImage = createImage(x,height_);
		Graphics	downG     = downImage.getGraphics();
			downG.setColor(face);
			downG.fillRect(
				 0,0,
				 x,height_);
			downG.setColor(light);
			downG.drawPolygon(poldark);
			downG.setColor(dark);
			downG.drawPolygon(pollight);
			downG.setColor((text.brighter() == null) ? text : text.brighter());
			downG.setFont(theFont);
			// The pressed label is drawn one pixel up and left and a shade brighter.
			downG.drawString(
				label,
				twidth_-1,
				theight_+(fontSize-3)-1);
		theButton.setMouseDownImage(downImage);
		return theButton;
	}

	/**
	 * Draws the player's name centred on a 70-pixel-wide image, (13+2*2) = 17 high, in dark gray
	 * on the applet background; the baseline is 2+(14-3) = 13.
	 */
	public Image makeSimplePlayerImage(int plnr)
	{
		String name   = theBoard.getPlayerName(plnr);
		int     y      = 2,x = 70,fontSize=14;
			int   frame  = y,
			width  = 13,
			height = width;
	
		width = x - 2*y;
		height += 2*y;
	
		Color text  = buttonColor[BUTDARKCOLOR];
			
		Font theFont = new Font("Times",Font.BOLD,fontSize);
		if (theFont == null)
			theFont = new Font(getFont().getName(),Font.BOLD,fontSize);
		int		twidth  = getFontMetrics(theFont).stringWidth(name),
				icoWidth= x,
				twidth_ = (icoWidth-twidth)/2,
				theight_ = frame;
		Image	theimage   = createImage(icoWidth,height);
		Graphics	theimageG = theimage.getGraphics();
		theimageG.setColor(getBackground());
		// width+2*frame is (70-4)+4 = 70, so the fill covers the full image width.
		theimageG.fillRect(0,0,width+2*frame,height);
		theimageG.setColor(text);
		theimageG.setFont(theFont);
		theimageG.drawString(
			name,
			twidth_,
			theight_+(fontSize-3));
		return theimage;
  		}
	public void setupButtonColors()
	{	
		// Sets the four button colours and the applet background used by the move list and player
		// images.
		buttonColor[BUTMAINCOLOR]	= Color.lightGray;
		buttonColor[BUTLIGHTCOLOR]	= Color.white;
		buttonColor[BUTDARKCOLOR]	= Color.gray;
		buttonColor[BUTTEXTCOLOR]	= new Color(64,64,64);
		setBackground(new Color(240,240,240));
	}

	// and now the model-dependant extra components...

	protected Panel	makeMoveFieldPanel()
	{
		// "Move" label plus the bold moveField that setMove fills in; a subclass returning null
		// leaves moveField null, and setMove then skips it.
		Panel	panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER,3,0));
		Component component = new Label(getTranslation(TRANS_MOVE)+"  ",Label.CENTER);
		component.setFont(labelFont);
		panel.add(component);
		moveField = new Label("      ");
		moveField.setFont(new Font(labelFont.getName(),Font.BOLD,12));
		panel.add(moveField);
		return panel;
	}

	protected Panel	makeMoveListPanel()
	{
		// One row per move, numbered from the startup ply. A first-player row starts "n.", and a
		// second-player row has spaces in place of the number, padded to max(3, length of "n.").
		// Example: move 1 gives " 1." and its reply "   "; move 100 gives "100." and a 4-space pad
		// for the reply.
		Panel panel = new Panel();
		moveList = new List(4,false);
		moveList.setFont(new Font("Courier",Font.PLAIN,12));
		moveList.setBackground(getBackground());
		int moveNr = theBoard.getStartupPly();
		for (int i=0;i<moveSequence.size();i++)
		{
			GameMove move = (GameMove)(moveSequence.elementAt(i));
			int mover  = moveNr%2,
				mnum   = (moveNr/2)+1;
			String s0  = Integer.toString(mnum)+".",
				s1  = (moveNr%2==0) ? s0 : "   ";
			while (s1.length() < Math.max(3, s0.length())) { s1=" "+s1; }
			moveList.addItem(s1+theBoard.moveToParam(mover,mnum,move));
			moveNr++;
		}
		// The last row names the player to move after the final move.
		moveList.addItem(" * "+getTranslation(theBoard.getPlayerName(moveNr%2)));
		// With no layout manager the list is placed at a fixed 83x66 at the panel origin.
		panel.setLayout(null);
		panel.add(moveList);
		moveList.reshape(0,0,83,66);
		return panel;
	}

	protected Panel	makeFlipSwitchPanel()
	{
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,5));
		flipBoardBox = new Checkbox(getTranslation(TRANS_FLIP));
		panel.add(flipBoardBox);
		// The checkbox starts in the board's current flip state.
		flipBoardBox.setState(theBoard.getBoardIsFlipped());
		return panel;
	}

	protected Panel	makeExtraPanel()	// may be null, in which case it is ignored
	{ return null; }

	// document-base prefixes the applet is allowed to run from
	public void	initAllowedHosts()
	{
		allowedHosts = new Vector(8);
		addAllowedHost("file:/");
		// all calls to machines in the 192.168. section are from within the LAN network.
		addAllowedHost("http://localhost");
		addAllowedHost("http://127.0.0.1");
		addAllowedHost("http://192.168.");
		addAllowedHost("http://host-h.example");
		addAllowedHost("http://www.site-a.example");
		addAllowedHost("http://site-a.example");
		addAllowedHost("http://203.0.113.10");
		addAllowedHost("http://www.site-b.example");
		addAllowedHost("http://site-b.example");
		addAllowedHost("http://203.0.113.11");
		addAllowedHost("http://www.site-c.example");
		addAllowedHost("http://www.site-d.example");
		addAllowedHost("http://203.0.113.12");
		addAllowedHost("http://host-e.example");
		addAllowedHost("http://host-f.example");
		addAllowedHost("http://www.site-g.example");
	}

	public void	addAllowedHost(String host)
	{
		// Trimmed and lower-cased, so the match in verifyHostAllowed ignores case.
		allowedHosts.addElement(host.trim().toLowerCase());
	}

	//	This routine gets the document base from the host
	//	and checks whether it begins with any allowed host.
	//	If so, it returns 'true' without further checking.
	public boolean	verifyHostAllowed()
	{
		boolean 	retval	  = false;
		Enumeration enumeration	= allowedHosts.elements();
		// Compares the lower-cased document base against each prefix with startsWith and stops at
		// the first match.
		String		unverified = getDocumentBase().toString().toLowerCase();
		while (!retval && enumeration.hasMoreElements())
			retval = unverified.startsWith((String)enumeration.nextElement());
		return retval;
	}

	public static class COMClassObject {}

}
