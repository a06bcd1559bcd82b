/*
 * Builds and draws a star-shaped board on a hexagonal grid for a game where each move places one
 * piece. The constructor reads the move-number option and places any starting pieces named in
 * applet parameters. makeMappings and customizeCoordToBoard shape the grid, and loadImages cuts
 * the piece and digit graphics out of shared GIF strips. paramToMove turns move text into a
 * SuperStarMove. That move later adds or takes back its piece through restorePieces and
 * removeTagged, which both change the shared thePieces list while holding the board's lock.
 */
package MelvaTor.Games.SuperStar;

import MelvaTor.Games.common.GameBoard;
import MelvaTor.Games.common.GameMove;
import MelvaTor.Games.common.GamePiece;
import MelvaTor.Games.common.GamePlayer;
import MelvaTor.Games.common.Sequence;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.StringTokenizer;
import java.util.Vector;

public class SuperStarBoard extends GameBoard {
    /**
     * One cropped image per player, filled by loadImages; it stays null until then, so the image
     * getters must not run before images load.
     */
    private       Image[]          pieceImg;
    protected     boolean          displayMoveNumber = true;

    //- specifics for drawing move-nrs on pieces
    public  static final  int                  DIGITS         = 10;
    /**
     * Indexed [player][digit 0 to 9], cut from the Digits strip and drawn on pieces by
     * SuperStarPiece.draw.
     */
    private       Image[][]        digitImg;

    //- specifics for loading images from Gif-file
    public  static final  String               GIFROOT    = "MelvaTor/Games/SuperStar/pics/";
    /**
     * Passed to splitHotCellsImage as the number of images in the hot-cell strip.
     */
    public  static final  int                  HOTCELLIMAGE_COUNT = 1;

    //- specifics of the Board
    private static final  String	pieceKindName = "Man";
    
    /**
     * Cell size and grid offset, both handed to setBoardDisplay in makeMappings.
     */
    private static final  Dimension            cellSize = new Dimension (12, 7);
    private static final  Point                origin   = new Point (17, -7);
    /**
     * Built-in start positions per side, used when a side's _Setup parameter is absent or equals
     * 'setup'; both lists are empty, so by default neither side starts with pieces.
     */
    private static final  Point[][]            initialSetup =
        {
            // White
            {
            },
            // Black
            {
            }
        };

    public SuperStarBoard (Sequence sequence, GamePlayer gamePlayer) {
        super (sequence, gamePlayer);
        // Any value except 'No' (in any case) turns numbers on, so a missing or misspelled
        // parameter keeps them shown.
        this.displayMoveNumber = !gamePlayer.fetchParameter ("showMoveNr", "Yes").equalsIgnoreCase ("No");
        setupInitialPosition ();
    }

    //-------------------
    // Specific methods
    //-------------------
    protected boolean loadImages () {
        // Stays false if the wait throws or any image fails, and then no cropping is done.
        boolean                  ok = false;

        // The arrays are allocated only once; a later call overwrites their entries.
        if (pieceImg == null) {
            pieceImg = new Image[PLAYERS];
            digitImg = new Image[PLAYERS][DIGITS];
        }

        // All four images share tracker id 0, so a single waitForAll blocks until every file has
        // loaded or failed.
        MediaTracker             tracker = new MediaTracker (this);
        String                   extension = ".GIF";
        Image                    boardsImage, hotCellsImage, piecesImage, digitsImage;
        // mask the filename with the extension we need
        boardsImage  = theGamePlayer.getImage (theGamePlayer.getCodeBase (), new StringBuffer (GIFROOT).append ("SuperStarBoards").append (extension).toString ());
        tracker.addImage (boardsImage, 0);
        hotCellsImage = theGamePlayer.getImage (theGamePlayer.getCodeBase (), new StringBuffer (GIFROOT).append ("SuperStarHotCells").append (extension).toString ());
        tracker.addImage (hotCellsImage, 0);
        piecesImage = theGamePlayer.getImage (theGamePlayer.getCodeBase (), new StringBuffer (GIFROOT).append ("SuperStarPieces").append (extension).toString ());
        tracker.addImage (piecesImage, 0);
        // one row per player, columns hold the digits 0 to 9
        digitsImage = theGamePlayer.getImage (theGamePlayer.getCodeBase (), new StringBuffer (GIFROOT).append ("Digits").append (extension).toString ());
        tracker.addImage (digitsImage, 0);

        try {
            tracker.waitForAll ();
            ok = !tracker.isErrorAny ();
        } catch (Exception e) {System.out.println (e);}

        // Now split the images into the bits required
        if (ok) {
            splitBoardsImage    (boardsImage);
            splitHotCellsImage  (hotCellsImage, HOTCELLIMAGE_COUNT);

            // Digit Chars
            int                  width = digitsImage.getWidth (this) / DIGITS;
            int                  height = digitsImage.getHeight (this) / PLAYERS;

            for (int i = 0; i < PLAYERS; i++)
                for (int j = 0; j < DIGITS; j++) {
                    // Digit j of player i starts at (j*width, i*height); with 10-wide cells, digit
                    // 3 of player 1 starts at x 30, y height.
                    digitImg [i][j] = theGamePlayer.createImage
                        (new FilteredImageSource(digitsImage.getSource (), new CropImageFilter(j*width, i*height, width, height)));
                    prepareImage (digitImg [i][j]);
                }


            // Pieces - one row per player
            width = piecesImage.getWidth (this);
            // The pieces strip is one column wide, so each player's image takes the full width and
            // one row.
            height = piecesImage.getHeight (this) / PLAYERS;

            for (int i = 0; i < PLAYERS; i++) {
                pieceImg [i] = theGamePlayer.createImage
                    (new FilteredImageSource(piecesImage.getSource (), new CropImageFilter(0*width, i*height, width, height)));
                prepareImage (pieceImg [i]);
            setPlayerImage (i, getPieceImage (i));
            }

            // The crops above were only queued for preparation; this wait decides the final
            // result.
            ok = waitForImagesToBePrepared ();
        }
        boardsImage = hotCellsImage = piecesImage = digitsImage = null;
        return ok;
    }


    /**
     * The name is the same for every kind, because the game has one piece kind.
     */
    public String getPieceKindName (int kind) {
    	return pieceKindName;
    }
    
    /**
     * The kind is ignored, and each player has a single image.
     */
    public Image getPieceImage (int player, int kind) {
        return pieceImg[player];
    }

    //--------------------------
    // MOVE-NR specific methods
    //--------------------------
    public Image getPieceImage (int player) {
        return pieceImg[player];
    }

    public Image getDigitImage (int player, int index) {
        return digitImg[player][index];
    }

    /**
     * Width of the drawn glyph inside each digit cell, used by SuperStarPiece.draw to centre
     * numbers; the player is ignored. Digit 1 is 2 wide, 2 and 5 are 3, 4 is 5, and all others are
     * 4.
     */
    public int getDigitWidth (int player, int index) {
        int width;
    
        switch (index) {
        case 1:
            width = 2;
            break;
        case 5:
        case 2:
            width = 3;
            break;
        case 4:
            width = 5;
            break;
        default:
            width = 4;
            break;
        }

        return width;
    }



    //--------------------------
    // MAPPING INSTRUCTIONS
    //--------------------------
    protected void makeMappings () {
        setupMapperTables (HEXAGONALSTANDUPMAP, 10);
        setBoardDisplay (cellSize, origin);
    }
    
    /**
     * Nulls out grid cells so only a six-pointed star remains: two 4 by 4 corner blocks and four
     * slanted 4-wide bands are removed. Indices reach 18, so coordToBoard must be at least 19 by
     * 19.
     */
    protected void customizeCoordToBoard() {
        // Hexagram mappings
        int x, y;

        for (x=0; x<4; x++) {
            for (y=0; y<4; y++) {
                coordToBoard[x][y]		= null;
            }
            // The band shifts by one row per column to follow the hexagonal slant: x 0 clears y 6
            // to 9, and x 3 clears y 9 to 12.
            for (y=6+x; y<10+x; y++)  {
                coordToBoard[x][y]		= null;
            }
        }
        for (x=15; x<19; x++) {
            for (y=x-9; y<x-5; y++) {
                coordToBoard[x][y]	= null;
            }
            for (y=15; y<19; y++) {
                coordToBoard[x][y]		= null;
            }
        }
        // These are the same two bands with the indices swapped, clearing their mirror images
        // across the diagonal.
        for (x=0; x<4; x++)
            for (y=6+x; y<10+x; y++) {
               coordToBoard[y][x] = null;
            }
        for (x=15; x<19; x++)
            for (y=x-9; y<x-5; y++) {
                coordToBoard[y][x] = null;
            }
    }
    
    protected void setupInitialPosition () {
        int					side, i;
        String					s;
        StringTokenizer     		tok;
        
        // Clearing first means a second call rebuilds the position instead of adding duplicate
        // pieces.
        thePieces.removeAllElements();
        
        for (side=0; side < PLAYERS; side ++) {
            // The parameter is named after the player, as the player name followed by _Setup; if
            // it is missing, the built-in table is used.
            s = theGamePlayer.fetchParameter (getPlayerName (side) + "_Setup", "setup");

            if (s.equalsIgnoreCase("setup"))
                for (i=0; i < initialSetup[side].length; i++) {
                    Point                p = initialSetup[side][i];
                    
                    if (validCoord (p))
                    		thePieces.addElement (new SuperStarPiece(this, new Point(p.x, p.y), side));
                    }
            else {
                // A custom setup lists cells separated by commas or semicolons, so "a1, C5;d2"
                // gives columns and rows (0,0), (2,4) and (3,1).
                tok = new StringTokenizer (s.toUpperCase (), ",;");
                while (tok.hasMoreTokens ()) {
                    String token = tok.nextToken().trim();
                    int    row = -1, col = -1;
                    
                    try {
                        // The letter gives the 0-based column, and the 1-based number becomes a
                        // 0-based row.
                        col = token.charAt(0) - 'A';
                        row = Integer.parseInt (token.substring(1)) - 1;
                        
                        Point    pos = new Point (col, row);
                    
                        // Positions rejected by validCoord are skipped, and a token that fails to
                        // parse is dropped by the catch without stopping the loop.
                        if (validCoord (pos))
                            thePieces.addElement (new SuperStarPiece(this, pos, side));
                    } catch (Exception e) { /* bad Form */ }
                }    // while hasMoreTokens
            }    // else
        }   // for side
        // Releases spare capacity once all start pieces are added.
        thePieces.trimToSize ();
    }

    /**
     * Always returns a move of two points for non-null text: the cell, or (-1,-1) for a pass,
     * followed by (player, 0). The move's own code reads the player back from that last point.
     */
    protected GameMove paramToMove (int player, int forMoveNumber, String s) {
        int                  sCount = 0;
        StringTokenizer      tok;
        SuperStarMove        theMove = null;

        if (s == null)
            return null;

        tok = new StringTokenizer (s.toUpperCase (), "-");
        theMove = new SuperStarMove (this);

        //-----------------------------------
        // Scan tokens to fetch coordinates
        //-----------------------------------
        while (tok.hasMoreTokens ()) {
            String                   token;
            String                   coordTok;
            int                      row, col, tIndex;

            sCount ++;
            token = tok.nextToken ().trim ();
            // Trailing characters that are not digits are stripped, so "C5+" becomes "C5". A token
            // with no digits, such as "PASS", becomes empty and is not counted.
            tIndex = token.length () - 1;
            while (tIndex >= 0 && !Character.isDigit (token.charAt (tIndex)))
                tIndex --;
            coordTok = token.substring (0, tIndex+1);
            if (coordTok.length () == 0) {
                sCount --;
                continue;
            }

            // Only the first counted token is parsed; any later tokens are read but ignored.
            switch (sCount) {
            case 1:
                col = coordTok.charAt (0) - 'A';
                try {
                    // A bad number sets theMove to null, and the check after the loop replaces it
                    // with an empty move, which then becomes a pass. The break in the catch leaves
                    // only the switch, so the loop continues.
                    row = Integer.parseInt (coordTok.substring(1)) - 1;

                    Point            p = new Point (col, row);
                    if (validCoord (p))
                        theMove.addElement (p);
                } catch (Exception e) {	/* Bad Form */ theMove = null; break; }
                // A cell rejected by validCoord is not added, so the move also ends up as a pass.
                break;
            default:
                break;
            }   // switch (sCount)
        }   // while

        // Tolerate - the rest is ignored
        if (theMove == null)
        		theMove = new SuperStarMove (this);

        // Without coordinates - then implied pass
        if (theMove.size() == 0)
            theMove.addElement (new Point (-1, -1));                        // Pass

        // Encode player in move
        if (theMove != null)
            theMove.addElement (new Point (player, 0));

        // For player 1, "d7" gives [(3,6),(1,0)] and "x" gives [(-1,-1),(1,0)].
        return theMove;
    }


    //- - - sets status of displayMoveNumber option
    // - - - called up from the GamePlayer
     public void setDisplayMoveNumber (boolean displayMoveNumber) {
       // The board repaints only when the setting actually changes.
       if (displayMoveNumber != this.displayMoveNumber) {
            this.displayMoveNumber = displayMoveNumber;
            repaint ();
       }
    }

    //- - - obtains status of displayMoveNumber option
    // - - - called up from the GamePlayer
    public boolean getDisplayMoveNumber () {
        return displayMoveNumber;
    }


    //
    // Needed to clear and replace pieces for the SuperStarMove class
    //
    public synchronized boolean removeTagged (Vector savedPieces, boolean redraw) {
        // Collects the union of the removed pieces' boxes so only that area is repainted.
        Rectangle r = new Rectangle ();
        boolean did = false;
        int i;

        // Walking backwards keeps removeElementAt from shifting elements that have not been
        // visited yet.
        for (i = thePieces.size () - 1; i >= 0; i--) {
            SuperStarPiece p = (SuperStarPiece) thePieces.elementAt (i);
            if (p.tagged) {
                // goBack passes null here, so the removed pieces are simply dropped instead of
                // saved.
                if (savedPieces != null)
                    savedPieces.addElement (p);
                thePieces.removeElementAt (i);
                did = true;
                r.add (p.getPieceBox());
            }
        }

        if (did && redraw)
            repaint (r);

        return did;
    }

    /**
     * Adds the given pieces back as the same objects, clears their tags, and leaves the vector
     * unchanged. SuperStarMove.goForward calls it with its single placed piece. Returns true
     * exactly when the vector was non-empty.
     */
    public synchronized boolean restorePieces (Vector pieces, boolean redraw) {
        Rectangle r = new Rectangle ();
        int i;

        // Iterating from the end undoes the reversed order in which removeTagged saved the pieces,
        // so a remove-then-restore round trip keeps their relative order.
        for (i = pieces.size () - 1 ; i >= 0; i--) {
            SuperStarPiece p = (SuperStarPiece) pieces.elementAt (i);
            p.tagged = false;
            thePieces.addElement (p);
            r.add (p.getPieceBox());
        }

        if (redraw && !pieces.isEmpty ())
            repaint (r);

        return !pieces.isEmpty ();
    }
}
