package MelvaTor.Games.common;

import MelvaTor.awt.Timer;
import MelvaTor.awt.TipTile;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * This class defines a game board. It also provides some utility methods for
 * simpler implementation of the user interface for the game.
 * It relies on the following GamePlayer API method:
 * <ul>
 *   <li> Image createImage(int width, int height)
 *   <li> public void setMove(int move)
 *   <li> public void setStatus(int status)
 *   <li> public void setComment(String comment)
 *   <li> public void showMoveString(String moveString)
 * </ul>
 */
public abstract class GameBoard extends Canvas
    implements Observer
{
    // each piece has a PieceKind. 
    //  >=0: normal game piece, to be defined in subclass

    public static final int WHITE =  0;
    public static final int BLACK =  1;
    public static final int PLAYERS = 2; // number of sides

    /** Each player has a Name */
    private String[] playerName = {"White","Black"}; 

    /** Each player has an Image */
    private Image[] playerImage; 

    /**
     * Returns the specific piece Image, to be defined in subclass.
     * @return the specific piece Image.
     * @param side the piece side.
     * @param kind the piece kind.
     */
    public abstract Image getPieceImage(int side, int kind);

    public static final int DEFAULT_KIND = 0;
    public static final int NO_KIND   = -999; // no kind to draw
    public static final int DEFAULT_TIPTIME = 500;
   private static final int MOVEPARAM = 0; // index of move paramString in movearray
   private static final int MOVECOMMENT = 1; // index of move comment in movearray
    /**
     * Two slots: the move parameter and the comment.
     */
    private static final int MOVESTRINGS     = MOVECOMMENT+1; 
    //number of Strings in a move userObject Array;  for GameMove.setUserObject()

    /**************************************************************************
     * Board attributes
     */

    /** reference to the main GamePlayer */
    protected GamePlayer theGamePlayer;

    /** Moves come in and are executed via this sequence */
    private Sequence moveSequence;

    /** the Ply number to start the replay; Sequence starts at 0, this may not start at Ply 0 */
    protected int startupPly;

    /** the layout image */
    protected Image boardImage;
   private Image[] boardImages = {null,null};

    /** All game pieces are here, with their images and positions */
    protected Vector thePieces = new Vector();

    /**
     * The squares where the user pressed the mouse; appears after every first 
     * click on onscreen turns, etc.
     */
    private Image[] hotCellImages = null;
      /** Are we currently gathering hotCells to generate a move? */
      protected boolean hotCell2Move = false;
      /**
       * max #hotCellImages in hotCells, or 0 for as many as you like (e.g. CHECKERS)
       * if <>0 the oldest hotCells are dropped when cnt reached
       */
      protected int maxHotCells = 0;
      /**
       * With marker image counts up to this value, the clicks kept are capped at that count; above
       * it, any number is kept.
       */
      protected static final int hcCntThreshold = 3;
      protected boolean drawHotCellOnTop = false;
    private Vector hotCells = new Vector();

    /** 
     * To reduce flickering, we try to draw into an offscreen image 
     * and blit that one onscreen with 1 operation.
     */
    protected Image offScreenImage;
    protected Graphics offScreenGraph; // may be null !

    /** the main sequencer Loop */
    protected Thread sequencerThread;

    /** We use tips */
    protected Timer tipTimer = null;
    protected TipTile theTip = null;

    /** Host allowed to use this ? */
    protected boolean hostAllowed;
 
    /** Did all images load OK ? */
    protected boolean imagesLoaded;

    /** The images not yet prepared, in a threadsafe Vector */
    private Vector imagesToBePrepared = null; 

    /**************************************************************************
     * Board layout stuff
     */
    public static final int RECTANGULARMAP             =0;
    public static final int RECTANGULARBACKnFORTHMAP   =1;
    public static final int DIAGONAL00MAP              =2; // 45deg right oriented
    public static final int DIAGONAL10MAP              =3; // 45deg left oriented
    public static final int HEXAGONALSTANDUPMAP        =4;
    public static final int HEXAGONALLAYDOWNMAP        =5;

   /** Map conversions */
   private int mapKind;

    /** Board layout, east < west, north > south, for each cell a piece may be displayed, -1== no piece */
    private Dimension boardSize;

    /** Board Cell size, in images pixels */
    private Dimension boardCellSize;

    /** Board origin, in screen pixels */
    private Point boardOrigin;

    /** Mapping coord<->board; for MAPS. [0][0] is WEST  left lower corner */
    private Dimension coordSize;
   /**
    * Indexed [col][row] by game coordinate; holds the board cell, or null where the coordinate is
    * not on the board.
    */
   protected Point[][]  coordToBoard;
   /**
    * Indexed [x][y] by board cell; null for board cells that no coordinate reaches.
    */
   protected Point[][]  boardToCoord;
   protected boolean boardIsFlipped    = false;

    protected static final String NOBOARDCELLNAME = "--";



    /**************************************************************************
     *                          -- CLASS METHODS --                          
     **************************************************************************/

    /**
     * Constructor
     * @param gameSequence contains GameMoves
     * @param gamePlayer contains GamePlayer
     */
    public GameBoard( Sequence gameSequence, GamePlayer gamePlayer )
    {
        theGamePlayer = gamePlayer;
        moveSequence  = gameSequence;
        playerImage   = new Image[PLAYERS];

        // (1) load piece images;
        // Abstract; to be redefined in subclass
        imagesLoaded = loadImages();

        // (2) setup mapping tables
        makeMappings();

        // (3) is usage allowed on this host?
        hostAllowed = theGamePlayer.verifyHostAllowed();
        // Folding the host check into imagesLoaded makes paint() show the host message instead of
        // the board.
        imagesLoaded = imagesLoaded & hostAllowed;

        // (4) read an existing Sequence and replay it
        setupSequence();
        // Registered only after setupSequence(), so the board does not observe the sequence while
        // its initial moves are added.
        moveSequence.addObserver(this);

        // (5) draw the board
        if (!imagesLoaded)
        {
            // A blank 200x200 board so that resize() has a size. When images did load, boardImage
            // must already be set by loadImages() or makeMappings().
            boardImage = theGamePlayer.createImage(200,200); 
        }
        resize( boardImage.getWidth(this), boardImage.getHeight(this) );

        // (6) // Try to use an OffScreenImage
        try {
            // Sized to the component after resize(). If creation fails, offScreenGraph stays null
            // and paint() draws straight onto the screen.
            offScreenImage = theGamePlayer.createImage(size().width, size().height);
            offScreenGraph = offScreenImage.getGraphics();
        } catch (Exception e) {
            offScreenGraph = null;
        }

        // (7) show tips on cell coordinates
        long delay = DEFAULT_TIPTIME;
        try {
            String tipTime = theGamePlayer.fetchParameter("TipTime", Long.toString(delay)).trim();
            // A TipTime that is not a number keeps the 500 ms default.
            delay = Long.parseLong(tipTime);
        } catch (NumberFormatException e) { }
        tipTimer = new Timer(this, delay);
        theTip   = new TipTile(this);
    }

    /**
     * Load all images. Abstract; to be redefined in subclass
     *@return true when all images loaded
     */
    protected abstract boolean loadImages();

    /**
     * Setup the mapping tables. Abstract; to be redefined in subclass
     */
    protected abstract void makeMappings();

    /**
     * Overrides the parent update to avoid flickering Override.
     * @param g Graphics context, ignored
     */
    public void update ( Graphics g ) { paint(g); }

    /**
     * The method called by GamePlayer.paint().
     * @param g context on which the BoardImage is painted.
     */
    public void paint(Graphics g)
    {
        if (imagesLoaded)
        {
            if (offScreenGraph!=null)
            {   //drawn on memGraph which is blit onscreen
                // The board is redrawn offscreen for the clip and then copied in full at 0,0.
                paintBoard(offScreenGraph, g.getClipRect());
                g.drawImage(offScreenImage, 0,0,this);
            }
            else // no memGraph available, draw directly on g
                paintBoard(g, g.getClipRect());
        }
        else if (hostAllowed)
        {   // something must be painted on screen!
            // some instructive text
            g.drawString("Load error, sorry.",20,40);
            g.drawString("Please try again later.",20,80);
        }
        else
        {   // something must be painted on screen!
            // some instructive text, contact info
            g.drawString("Usage is not allowed on this host.",20,40);
            g.drawString("Please contact ",20,80);
            g.drawString("   info@games.example",20,120);
        }
    }

    /**
     * Paint the Board image. Override in subclass if required.
     *@param g Graphics Context
     *@param clip Rectangle on board which must be redrawn
     */
    protected void paintBoard(Graphics g,Rectangle clip)
    {
        // board
      g.drawImage(boardImage, 0,0, this);

      // draw level of pieces and squares
      if (drawHotCellOnTop)
      {
         // drawHotCellOnTop decides whether the hot cell markers or the pieces are drawn last and
         // so appear on top.
         paintPieces(g,clip);
         paintHotCells(g);
      }
      else
      {
         paintHotCells(g);
         paintPieces(g,clip);
      }
        // tip tile. If any
        if (theTip.within_clip(clip))  theTip.draw(g); 
    }

  /**
    * Paint all pieces; pieces are drawn from lower to upper movecoords; 
    * pieces off the board always draw-after the pieces on the board. 
    * Override in subclass if required.
    *@param clip Rectangle on board which must be redrawn
    */
    protected void paintPieces(Graphics g,Rectangle clip)
   {
      paintPieces(g,clip, NO_KIND);
   }

   /**
    * Paint all pieces; pieces are drawn from lower to upper movecoords; 
    * pieces off the board always draw-after the pieces on the board. 
    * Override in subclass if required.
    *@param clip Rectangle on board which must be redrawn
    *@param dontDraw kind to skip
    */
    protected void paintPieces(Graphics g,Rectangle clip, int dontDraw)
    {
        // A clip with x of Integer.MIN_VALUE is taken as the whole component.
        if (clip.x == Integer.MIN_VALUE) clip = new Rectangle(size());
        // first the pieces on the board; loop line per line (nice dominoes)
        int boardMaxY = coordToBoard[0].length -1;
        // Rows are drawn from the highest coordinate row down to 0, so pieces in lower rows are
        // drawn later and overlap the ones above. On a flipped board the row order is mirrored.
        for (int rowY = boardMaxY; rowY >= 0; rowY--)
        {
         // Within a row the vector is walked from its end, so pieces added earlier are drawn last.
         for (int i= thePieces.size()-1; i>=0; i--)
         {
            GamePiece theNextPiece = (GamePiece)thePieces.elementAt(i);
            if ( theNextPiece.kind != dontDraw
            && theNextPiece.getPos().y == (boardIsFlipped ? boardMaxY-rowY : rowY)
            && theNextPiece.getPieceBox().intersects(clip) )
               theNextPiece.draw(g);
         }
        }
        // then the pieces off the board
        for (int i= thePieces.size()-1; i>=0; i--)
        {
         GamePiece theNextPiece = (GamePiece)thePieces.elementAt(i);
         // Pieces with a y outside the coordinate rows are drawn after all board rows, so they lie
         // on top.
         if ( theNextPiece.kind != dontDraw
         && (theNextPiece.getPos().y < 0 || theNextPiece.getPos().y > boardMaxY)
         && theNextPiece.getPieceBox().intersects(clip) )
            theNextPiece.draw(g);
        }
    }

    /**
     * implements the Observer Interface
     * updates the onscreen board according to the model
     *@param o the state; the GameSequence
     *@param obj may be a GameMove or an int as specified in GameSequence
     */
    public void update(Observable o, Object obj)
   {
      if (o instanceof Sequence)
      {
         // (1) repaint Board after Sequence has changed
         if (obj instanceof Integer)
         {
            // SEQUENCE_AT resets the pieces without repainting, SEQUENCE_REPLAY resets and
            // repaints, SEQUENCE_DEFAULT only repaints, and any other code leaves the screen
            // untouched.
            switch (((Integer)obj).intValue())
            {
               case Sequence.SEQUENCE_DEFAULT:
                  break; // only repaint
               case Sequence.SEQUENCE_AT:
                  resetPosition(); return; // reset without repaint
               case Sequence.SEQUENCE_REPLAY:
                  resetPosition(); break; // also repaint
               default:
                  return;// do NOT repaint: Sequence went inbetwixt moves
            }
            repaint();
         }
         // (2) update moveInfo in applet WindowStatus etc.
         else
         {
            // UPDATE Dispays
            theGamePlayer.setMove   ( ((Sequence)o).getCurrentPly() + startupPly );
            theGamePlayer.setStatus ( ((Sequence)o).getStatus() );
            if (obj instanceof GameMove)
            {
               // Relies on the String[] user object set in setupSequence(); index MOVECOMMENT
               // holds the comment.
               theGamePlayer.setComment(
               ((String[])((GameMove)obj).getUserObject())[MOVECOMMENT] );
            }
         }
      }
      // (3) UPDATE toolTip
      else if (o instanceof Timer && obj instanceof Point)
      {
         Point qc = gameCoord( (Point)obj );
         if (qc!=null)
         {
            // also check if a piece is there
            GamePiece gp = pieceOn(qc,false);
            // A coordinate off the board still gets a tip when a piece stands there, because
            // pieceOn was told not to check validity.
            if (!validCoord(qc) && gp==null) return;
            theTip.setText( boardCellTip(qc)
            + (gp==null?"":" , "+gp.getPieceName()) );
            // The tip sits a quarter cell right of and above the cell center. Past the right edge
            // of the board image it moves to the left of the center, and it is never placed above
            // the top. Example: with 40x40 cells, center (100,100) and a 60x20 tip, it goes to
            // (110,70), or to (30,70) when 170 exceeds the image width.
            Point tp = cellCenter(qc);
            tp.x += boardCellSize.width/4;
            tp.y -= theTip.getHeight() + boardCellSize.height/4;
            if ( tp.x+theTip.getWidth() > boardImage.getWidth(this)) // beyond borders?
               tp.x -= theTip.getWidth() + boardCellSize.width/2;
            if (tp.y <0) tp.y = 0;
            theTip.setLocation(tp);
            theTip.show();
         }
      }
   }

   /**
    * Setup the initial position. Abstract; to be redefined in subclass
    */
   protected abstract void setupInitialPosition();

   /**
    * Reset to original position. To be redefined in subclass if required.
    * Prerequisite: startupPly is set.
    */
   protected void resetPosition()
   {
      setupInitialPosition();
   }

    /**
     * Setup the sequence after a Parameter-setting.
     * @return operationStatus
     */
    private boolean setupSequence()
    {
        boolean success = true;
        String param, comment = "";
        String[] movestrings = null;
        GameMove theMove;

        // A sequence that already holds moves is never filled from the parameters.
        if (! moveSequence.isEmpty())
           return false;

        int moveNo = 0;
        int side = WHITE; // Default
        // startMove format as White_n; Default values
        param = theGamePlayer.fetchParameter("StartupMove",
           getPlayerName(side) + "_" + (moveNo+1) ).trim();
        int sepPos = param.indexOf('_');
        if (sepPos < 0) sepPos = -1;
        // set for tests OK!
        try {
            moveNo = Integer.parseInt( param.substring(sepPos+1))-1;
            for (side = 0; side < PLAYERS; side++)
            {
               // With no '_' the substring throws before any name is compared, so the catch keeps
               // side at 0 and moveNo as parsed from the whole string. Without a number, parseInt
               // throws first and moveNo stays 0.
               if (param.substring(0, sepPos).equalsIgnoreCase( getPlayerName(side) ))
                   break;
            }
            // A name that matches neither player leaves side at PLAYERS, which wraps to WHITE.
            side = side%PLAYERS;   
        } catch (Exception e) { }
        // Two plies per move number, White first. Example: StartupMove "Black_5" gives moveNo 4,
        // side 1 and startupPly 9; the default "White_1" gives 0.
        startupPly = moveNo*2 + side;

        do
        {
            moveNo++;

            // Only the first move number starts at the startup side; every later number starts
            // with WHITE.
            for (int sd=side; sd<PLAYERS; sd++)
            {
                param = theGamePlayer.fetchParameter(
                    getPlayerName(sd) + "_" + moveNo);
                // A missing parameter ends both loops, and the sequence keeps every move read so
                // far.
                if (param == null) break; // no more moves found

                // A move the subclass cannot parse stops the reading and makes the result false;
                // moves already added stay in the sequence.
                if ( (theMove = paramToMove(sd, moveNo, param)) == null)
                    { success = false; break; }

                // The default is the previous comment, so a move without its own "_comment"
                // parameter shows the comment of the move before it.
                comment = theGamePlayer.fetchParameter(
                    getPlayerName(sd) + "_" + moveNo + "_comment",
                    comment );
                // update() and moveToParam() read this array back by index, so every move's user
                // object must be a String[] of MOVESTRINGS entries.
                movestrings = new String[MOVESTRINGS];     // move comment in moveString
                movestrings[MOVEPARAM]   = param;
                movestrings[MOVECOMMENT] = comment;
                theMove.setUserObject(movestrings);    // get the info back on display
                moveSequence.addElement(theMove);
                success = true;
            }
            side = 0; // WHITE
        } while (param != null && success);

        return success;
    }

    /**
     * Generate GameMove. Abstract; to be redefined in subclass
     *@return the move, or null on failure
     */
   protected abstract GameMove paramToMove
      (int side, int startNumber, String paramValue);

    /**
     * Generate Parameter. To be redefined in subclass
     *@return the move parameter string
     *@param move
     */
   public String moveToParam
      (int side, int startNumber, GameMove move)
   {
      // Assumes the String[] user object set in setupSequence().
      return ((String[])move.getUserObject())[MOVEPARAM];
   }

    /**
     * Starts replaying the move sequence in its own thread,
     * according to the startupAction parameter.
     */
    public void replay()
    {
        // Any running replay thread is stopped before a new one starts.
        if (sequencerThread != null)
            stop();
        if (! moveSequence.isEmpty())
        {
         // "gotoEnd" jumps to the last move, "Play" runs, and any other value, "Hold" by default,
         // suspends the sequence.
         String startupAction = theGamePlayer.fetchParameter("startupAction", "Hold" );
         if (startupAction.equalsIgnoreCase("gotoEnd"))
                moveSequence.gotoLast();
         else
                if (! startupAction.equalsIgnoreCase("Play"))
                moveSequence.suspend();

            // The Sequence runs on its own thread as a Runnable.
            sequencerThread = new Thread(moveSequence);
            sequencerThread.start();
        }
        else
        {
            // With no moves, only the startup ply is shown, the status is set to the end and the
            // controls are hidden.
            theGamePlayer.setMove  ( startupPly );
            theGamePlayer.setStatus( Sequence.AT_END );
            theGamePlayer.controlsPanel.hide();
        }
    }

    /**
     * Stop playing games.
     */
    public void stop()
    {
        if (sequencerThread != null)
        {
            if (sequencerThread.isAlive())
            {
                sequencerThread.stop();
            }
            sequencerThread = null;
        }
    }

    /**
     * Get the promoted piece name, to be overriden by subclass.
     * A more meaningful name gets displayed in the move.
     * In this case, "p" is for "promotedPiece".
     * Handled purely by subclass!
     *@return The name String of the  ..
     *@param pieceKind
     */
    public String getPieceKindName(int pieceKind)
    {
        return "p" + pieceKind;
    }

    /**
     * Get a side player's name.
     *@param p int the side to retrieve name of; may have to be redefined in subclass 
     *@return String the name of the player
     */
    public String getPlayerName(int p)
    {
        return playerName[p];
    }

    protected void setPlayerName(int p, String s) { playerName[p] = s; }

    /**
     * Get a side player's image.
     *@param p int the side to retrieve Image of; may have to be redefined in subclass 
     *@return Image the Image of the player
     */
    public Image getPlayerImage(int p)
   {
      // Created on first request when no image was set.
      if ( playerImage[p] == null)
         playerImage[p] = theGamePlayer.makeSimplePlayerImage(p);
      return playerImage[p];
   }

    protected void setPlayerImage(int p, Image i) { playerImage[p] = i; }
    protected void setPlayersImages(int k)
    {
      // Each side's image is its piece image of kind k.
      for (int i=0;i<PLAYERS;i++)  
         setPlayerImage(i,getPieceImage(i, k));
    }

    /**
     * Default TagImage for PNS drawing onscreen
     *@return Image TagImage for a certain kind
     */
    public Image getTagImage(int kind) { return null; }

    /**
     * Alignto piece image on the PNS.
     */
   public int getAlignToKind() { return NO_KIND; }

    /**
     * Get the startupPly.
     * @return current startup ply
     */
    public int getStartupPly() { return startupPly; }

    /**
     * Get the current moveNumber, replay included.
     * @return current moveNumber
     */
    public int getCurrentPly() { return moveSequence.getCurrentPly() + startupPly; }

    /**
     * Get the current player.
     * @return current player
     */
    public int getCurrentPlayer() { return theGamePlayer.currentPlayer; }

    /**
     * Add a piece to the board.
     * @param p piece to be added
     */
   public void addPiece(GamePiece p ) { thePieces.addElement(p); }

    /**
     * Remove a piece from the board.
     * @param p piece to be removed
     * @return Successfull removal?
     */
   public boolean removePiece(GamePiece p ) { return thePieces.removeElement(p);}

    /**
     * Retrieve a piece from the board, given coordinates.
     * @param coord coordinates
     * @return piece on square if there
     */
    public GamePiece pieceOn(Point coord) {
      return pieceOn(coord,true);
   }


    /**
     * Retrieve a piece from the board, given coordinates.
     * Call with !checkValidCoord if piece could be offBoard
     * /return piece on square if there
     * /param theCoord
     */
    public GamePiece pieceOn(Point coord,boolean checkValidCoord)
    {
        GamePiece aPiece = null;
            if (coord == null) return aPiece;
            // Pass false to find pieces on coordinates outside the mapped board.
            if (checkValidCoord)
                if (!validCoord(coord)) 
                    return aPiece;

            // fastest is to search in the vector of known ones
            for (int i= thePieces.size()-1; i>=0; i--)
            {
                // Searched from the end, so when two pieces share a coordinate, the one added last
                // is returned.
                if (coord.equals(((GamePiece)
                    thePieces.elementAt(i)).getPos()))
                {
                    aPiece = (GamePiece) thePieces.elementAt(i);
                    break;
                }
            }
        return aPiece;
    }


    /**
     * Repaint a Rectangle; often more efficient.
     *@param recti Rectangle on board which must be redrawn
     */
   public void repaint(Rectangle recti)
   {
      repaint(recti.x,recti.y, recti.width,recti.height);
   }

   /**
     * Prepare all images in the ImageCollection at once.
     * Assume they're tiled vertically in one file.
     * Adds pictureboards to imagesToBePrepared/
     * Precondition: mapKind has been setup!
     * Note: ideally a 2nd flipped image should be added.
     * //Is not called by loadImages; the subclass has to decide!
     *
     *@param bigPicture contains many small images
     */
   protected void splitBoardsImage(Image bigPicture)
   {
      splitImage(bigPicture, boardImages);
      int w = boardImages[0].getWidth(this);
      int h = boardImages[0].getHeight(this);
      Image superBigPicture = theGamePlayer.createImage(w,h);

      // draw a duplicate BoardImage
      Graphics g2Img = superBigPicture.getGraphics();
      for (int i=0;i<boardImages.length;i++)
      {
         g2Img.drawImage(  boardImages[i], 0,0, this);
      }
      // boardImages[1] becomes a new image of the first tile's size with every tile drawn at its
      // origin; boardImage then follows the current flip state.
      boardImages[1] = superBigPicture;
      g2Img.dispose();
      boardImage = boardImages[boardIsFlipped ? 1 : 0];
   }

    /**
     * Prepare all images in the ImageCollection at once.
     * Is not called by loadImages; the subclass has to decide!
     *
     *@param bigPicture contains many small images
     *@param len number of tiles
     */
   protected void splitHotCellsImage(Image bigPicture, int len)
   {
      if (bigPicture==null) return;
      hotCellImages = new Image[len];
      splitImage(bigPicture, hotCellImages);
      hotCell2Move = true;
      // If there are at most hcCntThreshold marker images, only that many clicks are kept; with
      // more images any number is kept. Example: 2 images keep the last two clicks.
      maxHotCells = len > hcCntThreshold ? 0 : len;
   }

 /**
  * Split an image in tiles below/above each other.
  * precondition: all tiles equal size.
  *
  *@param bigPicture contains many small images
  *@param smallPictures  once the big image is sawn in peaces
  */
   protected boolean splitImage(Image bigPicture, Image[] smallPictures)
   {
      int len = smallPictures.length;
      int w   = bigPicture.getWidth(this);
      int h   = bigPicture.getHeight(this)/len;

      for ( int i=0; i<len; i++ )
      {
         // Tiles are stacked vertically. Because i/len is always 0 for i<len, every crop starts at
         // x 0, and tile i starts at y h*i. The height is divided with truncation, so leftover
         // pixel rows at the bottom are never used.
         smallPictures[i] = theGamePlayer.createImage(
            new FilteredImageSource(
               bigPicture.getSource(),
               new CropImageFilter(w*(i/len),h*(i%len),w,h)
            )
         );
         prepareImage(smallPictures[i]);
      }
      return waitForImagesToBePrepared();
   }

 /**
  * Split an image in tiles below/above each other.
  * precondition: all tiles equal size.
  *
  *@param bigPicture contains many small images
  *@param smallPictures  once the big image is sawn in peaces
  */
   protected boolean splitImage(Image bigPicture, Image[][] smallPictures)
   {
      int nCol = smallPictures[0].length;
      int nRow = smallPictures.length;
      // A grid of equal tiles, row by row: tile [row][col] starts at (w*col, h*row).
      int w   = bigPicture.getWidth(this)/nCol;
      int h   = bigPicture.getHeight(this)/nRow;

      for ( int row=0; row<nRow; row++) for( int col=0;col<nCol; col++)
      {
         smallPictures[row][col] = theGamePlayer.createImage(
            new FilteredImageSource(
               bigPicture.getSource(),
               new CropImageFilter(w*col,h*row,w,h)
            )
         );
         prepareImage(smallPictures[row][col]);
      }
      return waitForImagesToBePrepared();
   }

    /**
     * A better way to prepare an image.
     *@param img Image to be prepared.
     */
    public boolean prepareImage(Image img) {
        return prepareImage(img, this);
    }

    /**
     * Adding our own Bookkeeping for Images
     * Threadsafe.
     *@param img Image to be prepared.
     *@param observer the Observer of the Image.
     */
    public boolean prepareImage(Image img, ImageObserver observer) {
        if (imagesToBePrepared == null) {
            imagesToBePrepared = new Vector(20);
        }
        // Only images prepared with this board as observer are tracked, and
        // waitForImagesToBePrepared waits on those alone.
        if (observer == this) { // only our own ImageObserver adds
            synchronized (imagesToBePrepared) {
                // add to Vector of Images to be prepared
                imagesToBePrepared.addElement(img);
            }
        }
        return super.prepareImage(img, observer);
    }

    /**
     * Overriding the imageUpdate method to manage the 
     * Vector of imagesToBePrepared. Threadsafe.
     *@param img The Image to be updated
     *@param infoflags Flags describing status
     *@param x  x location of the Image
     *@param y  y location of the Image
     *@param width of the Image
     *@param height of the Image
     */
    public boolean imageUpdate(Image img, int infoflags,
    int x, int y, int width, int height) {
        // once the image is complete or aborted
        if( ( infoflags & (ALLBITS|ABORT) ) != 0 && imagesToBePrepared != null ) {
            // ABORT also removes the image, so an image that failed to load counts as done here.
            synchronized (imagesToBePrepared) {
                // remove the image from the Vector
                if (imagesToBePrepared != null
                   && imagesToBePrepared.contains(img))
                    imagesToBePrepared.removeElement(img);
            }
        }
        // Always asks for further updates. The Component version is not called, so image arrival
        // does not itself trigger a repaint.
        return true;
    }

    /**
     * A better way to wait for images to be prepared.
     * @return true when all images are ready.
     */
    public boolean waitForImagesToBePrepared() {
        int tries = 0;
        
         // If no image was ever tracked, the wait reports success.
         if (imagesToBePrepared != null)
            {
            // Waits at most 120 x 250 ms, about 30 seconds, then reports whatever is still
            // pending.
            while (!imagesToBePrepared.isEmpty() && tries++ < 120) {
                Sequence.sleep(250);}
        // trim excess capacity from the Vector to save some memory
            imagesToBePrepared.trimToSize();
            return imagesToBePrepared.isEmpty() ||
                // Netscape 1.0 on Windows is always treated as ready
                (System.getProperty("java.vendor").startsWith("Netscape") &&
                System.getProperty("java.version").startsWith("1.0") &&
                System.getProperty("os.name").startsWith("Windows"));
            }
        else // no file with images received
            return true;
    }


    /**************************************************************************
     * Now for the techniques to calculate Board and Coordinates 
     *  coordToboard is the complex mapping incl PNS; (0,0)=PNS [0][0] 
     *  boardToCoord returns null for non-playable squares; [0][0] equals PNS W=edge,[boardSize.height/2]
     *
     * //todo a GLOBAL HASH table? (faster & more memory?)
     */

    /**
     * Setup the tables that transform board in coordinates and vice versa.
     * Currently only rectangle board graphing.
     * MUST be redefined by subclass, other maps currently not support flipBoard.
     *@param kind
     *@param s size NORTH() == BoardSize.height()-1.
     */
    protected void setupMapperTables(int kind, int s) {
        setupMapperTables(kind, new Dimension(s,s));
    }

    /**
     * Setup the tables that transform board in coordinates and vice versa.
     * Currently only rectangle board graphing.
     * MUST be redefined by subclass, other maps currently not support flipBoard.
     *@param kind
     *@param s size NORTH() == BoardSize.height()-1.
     */
    protected void setupMapperTables(int kind, Dimension s) {
        // Cell size and origin are reset on every call, so setBoardDisplay() has to come after
        // setupMapperTables().
        boardCellSize = new Dimension(10,10); // todo assign default values, subclass should override anyway
        boardOrigin   = new Point(0,0);

        mapKind       = kind;
        boardSize     = new Dimension(s);
        switch (mapKind)
        {   // todo finish flipBoard 4 HexMaps, for now, flip in subclass
            case RECTANGULARMAP:
            case RECTANGULARBACKnFORTHMAP:
                    coordSize = new Dimension(s.width,s.height);
                break;
            case DIAGONAL00MAP:
                // The diagonal coordinate extent depends on the board size and the parity of its
                // height. Example: an 8x8 board gives 8x7 coordinates for DIAGONAL00MAP and 7x8
                // for DIAGONAL10MAP.
                coordSize = new Dimension( s.height % 2 == 0 ?
                    (s.width-0)/2+(s.height-2)/2+1 :
                    (s.width-1)/2+(s.height-1)/2+1,
                    (s.width-1)/2+(s.height-1)/2+1 );
                    break;
            case DIAGONAL10MAP:
                coordSize = new Dimension( s.height % 2 == 0 ?
                    (s.width-1)/2+(s.height-1)/2+1 :
                    (s.width-2)/2+(s.height+0)/2+1,
                    (s.width-2)/2+(s.height+0)/2+1 );
                    break;
            case HEXAGONALSTANDUPMAP:
                    // Hex maps use only s.width, the cells per side. Example: s.width 5 gives a
                    // 9x17 board with 9x9 coordinates; HEXAGONALLAYDOWNMAP gives a 17x9 board.
                    boardSize = new Dimension(2*s.width-1, 2*s.width-1+2*(s.width-1));
                    coordSize = new Dimension(boardSize.width, boardSize.width);
                    break;
            case HEXAGONALLAYDOWNMAP:
                    boardSize = new Dimension(2*s.width-1+2*(s.width-1), 2*s.width-1);
                    coordSize = new Dimension(boardSize.height, boardSize.height);
                break;
        }

        makeMapTables();
    }

    /**
     * Update tables that transform board in coordinates and vice versa.
     * Handles all GraphKinds from above, coordSize must have been set.
     * coordToBoard[] resizing depends on the borders of the map.
     * One cell may occur TWICE,for example in a mapping of a triangular board
     * on a 9x9 rectangular board, for simplicity.
     */
    private void makeMapTables() {
        coordToBoard = new Point[coordSize.width][coordSize.height]; // [0][0]=playBl, paint here
        boardToCoord = new Point[boardSize.width][boardSize.height]; // board coordinates
      switch (mapKind)
      {
         case RECTANGULARMAP:
         case RECTANGULARBACKnFORTHMAP:
            // Coordinate row 0 maps to the last board row, because board y runs the other way.
            // With RECTANGULARBACKnFORTHMAP, odd rows run right to left. Example: on an 8x8 board
            // coordinate (2,1) goes to board (5,6) in zigzag and to (2,6) otherwise.
            for ( int c=0;c<coordSize.width; c++) 
            for ( int r=0;r<coordSize.height;r++)
               coordToBoard[c][r] = new Point( 
                  ( (mapKind== RECTANGULARBACKnFORTHMAP) && (r%2==1) ? //zigzag
                     boardSize.width-1-c :
                     c),
                  boardSize.height - 1 - r );
            break;

         case DIAGONAL00MAP:
         case DIAGONAL10MAP:
         {
            // Row row0 is the middle row, where column col maps to board (col+1-cc, col); rows
            // above and below it step one cell along the other diagonal. Points that fall off the
            // board are nulled in makeBoardToCoord(). Example: on an 8x8 DIAGONAL00MAP row0 is 3,
            // so coordinate (2,3) is board (2,2) and (2,4) is board (3,1).
            int cc = mapKind==DIAGONAL00MAP ? 1 : 0;
            int row0 = (boardSize.height - cc)/2;
            for ( int col=0;col<coordSize.width; col++)
            {   
               coordToBoard[col][row0] = new Point( col+1-cc, col );
               for (int row=row0-1;row>=0;row--)
                  coordToBoard[col][row] = new Point(
                     coordToBoard[col][row+1].x - 1, coordToBoard[col][row+1].y + 1 );
               for (int row=row0+1;row<coordSize.height;row++)
                  coordToBoard[col][row] = new Point(
                     coordToBoard[col][row-1].x + 1, coordToBoard[col][row-1].y - 1 );
            }
            break;
         }

         case HEXAGONALSTANDUPMAP: // Todo rewrite as for diagonals above
            for ( int row=0,
                  col0=boardSize.width/2;row<coordSize.height;row++)
            {
               // Each coordinate row starts at board (col0+row, height-1-row), and each further
               // column steps one cell left and one up.
               coordToBoard[0][row] = new Point( 
                  col0+row, boardSize.height - 1 - row);

               for (int col=1;col<coordSize.width;col++)
                  coordToBoard[col][row] = new Point(
                     coordToBoard[col-1][row].x-1, coordToBoard[col-1][row].y-1);
            }
            break;

         case HEXAGONALLAYDOWNMAP: 
         {
            // one diagonal line per coordinate column; rows before 0 are skipped
            for ( int line=0; line<coordSize.width; line++)
            {
               int x = boardSize.width/2 - line;
               int y = boardSize.height - 1 + boardSize.height/2 - line;
               int row = boardSize.height - 1 - y;
               for (int n=boardSize.height-1; row<coordSize.height && n>=0; n--,row++,x++,y--)
                  if (row>=0) coordToBoard[line][row] = new Point( x, y);
            }
            break;
         }
      }

      // Subclass changes must come before makeBoardToCoord() so the inverse table matches them.
      customizeCoordToBoard();

        makeBoardToCoord();
    }

    /**
     * Update BoardToCoord[] from CoordToBoard[], coordinate system
     */
    private void makeBoardToCoord() {
        int x,y;
        // Cleared first so board cells that no coordinate reaches any longer read as null.
        for (x = 0;x < boardSize.width; x++) 
            for (y=0;y<boardSize.height;y++) boardToCoord[x][y] = null;
        for (int col = 0;col<coordSize.width; col++) 
            for (int row=0;row<coordSize.height;row++) 
            { 
                // A board point outside boardSize is also removed from coordToBoard, which makes
                // validCoord() false there. When two coordinates share a board cell, the later
                // column and row wins.
                Point b = coordToBoard[col][row];
                if (b!=null) 
                    if (b.x>=0 && b.x<boardSize.width //validBoard()=off to speed up
                            && b.y>=0 && b.y<boardSize.height )
                        boardToCoord[b.x][b.y] = new Point(col,row); 
                    else coordToBoard[col][row]= null;
            }
    }

    /**
     * Customize CoordToBoard[], coordinate system . To be redefined in subclass. 
     * Must be called as last method from makeMapTables.
     */
    protected void customizeCoordToBoard() { }

    /**
     * Set the boardIsFlipped Status
     *@param flip
     */
    public void setBoardIsFlipped(boolean flip)
   {
      // Mirroring is its own inverse, so mirroring the stored points in place toggles between the
      // two orientations. An unchanged flag has to return here, or the tables would flip anyway.
      if (flip==boardIsFlipped) return;
      for ( int c=0; c<coordSize.width; c++)
      for ( int r=0; r<coordSize.height;r++)
        { 
          Point b = coordToBoard[c][r];
            if (b!=null) // flip board
            { 
               coordToBoard[c][r].x = boardSize.width-1 - b.x;  
               coordToBoard[c][r].y = boardSize.height-1- b.y; 
            }
        }
      makeBoardToCoord();

      boardIsFlipped = flip;
      int i = boardIsFlipped ? 1 : 0;
      // Without a second board image the same image serves both orientations.
      if ( boardImages[i] != null)
         boardImage = boardImages[i];
      //todo animate flip
      repaint();
   }

    /**
     * Get the boardIsFlipped Status
     *@return boolean
     */
    public boolean getBoardIsFlipped()
   {
      return boardIsFlipped;
   }

    /**
     * Set the boardCellSize (in pixels) and the boardOrigin (in pixels)
     * BoardOrigin: the pixelcoords of the [0][0] game cell. 
     * //overlay coords:  [0][1] == online	"a2"
     * //The boardImage = coordSize[0][0]).PixelPoint - (boardCellSize/2).
     *@param s Dimension Size of a Board Cell
     *@param o Point Origin of the Board
     */
    public void setBoardDisplay(Dimension s, Point o) {
        setBoardCellSize(s);
        setBoardOrigin(o);
    }

    /**
     * Set the setBoardCellSize (in pixels)
     *@param s Dimension Size of a Board Cell
     */
    public void setBoardCellSize(Dimension s) {
        boardCellSize = new Dimension(s);
    }

    /**
     * Set the boardOrigin (in pixels)
     *@param o Point Origin of the Board
     */
    public void setBoardOrigin(Point o) {
        boardOrigin = new Point(o.x, o.y);
    }

    /**
     * Is the Coordinate on the board at all?
     *@return boolean
     *@param coord Coords of Game Position
     */
  public boolean validCoord(Point coord)
  {
    // Bounds are checked before indexing; a coordinate in range but unmapped is invalid too.
    return coord.x>=0
      && coord.x<coordToBoard.length
      && coord.y>=0
      && coord.y<coordToBoard[coord.x].length ?
         coordToBoard[coord.x][coord.y] != null :
         false;
  }

  /**
    * Return the center of the cell for a given move Coordinate, in pixel coordinates.
    *@return Point
    *@param coord Coords of Game Position
    */
   public Point cellCenter(Point coord)
   {
      // The coordinate must lie inside the table bounds, and unmapped cells give null. Example:
      // with 40x40 cells and origin (10,10), board cell (2,3) has center (110,150).
      Point b = coordToBoard[coord.x][coord.y];
      return b!=null ?
        new Point(
               b.x*boardCellSize.width  +boardCellSize.width /2+boardOrigin.x,
              b.y*boardCellSize.height +boardCellSize.height/2+boardOrigin.y
      ) : null;
   }

   /**
    * Return the cell index [0][0] for a given onscreen Point.
    *WORKS ONLY FOR RECTANGULARMAP!
    *@return Point
    *@param p coordinates to search for
    */
   public Point boardCell(Point p)
   {
      // estimate  y : round to minBoardCellSize downwards
      // make position vaid: make positive (HashTable wrong result otherwise),
      //              substract remainder of boardOrigin/boardCellSize
      // round to boardCellSize
      int dx = boardCellSize.width * (1+boardOrigin.x/boardCellSize.width);
      int dy = boardCellSize.height* (1+boardOrigin.y/boardCellSize.height);
      // Java division truncates toward zero, so dx and dy, whole multiples of the cell size larger
      // than the origin, are added before dividing and taken off after. This turns the division
      // into a floor for points down to dx left of or dy above the origin. Example: cell width 40
      // and origin x 10 give dx 40; x 5 yields 35/40-1 = -1 and x 55 yields 85/40-1 = 1, and cell
      // 1 covers pixels 50 to 89.
      p = new Point(
            (p.x-boardOrigin.x+dx)/boardCellSize.width  - dx/boardCellSize.width,
            (p.y-boardOrigin.y+dy)/boardCellSize.height - dy/boardCellSize.height
      );
      return p;
   }

    /**
     * Return the GameCoordinate for a given onscreen Point.
     *@return Point
     *@param p coordinates to search for
     */
    public Point gameCoord(Point p)
    {
        Point r = null;
        p = boardCell(p);
        int x = p.x;
        int y = p.y;
        // A copy is returned, so callers may change it without touching boardToCoord.
        r =   x>=0 && x < boardToCoord.length
           && y>=0 && y < boardToCoord[x].length ?
           boardToCoord[x][y] :
           null;
        if (r!=null) r = new Point(r.x, r.y);
        return r;
    }

    /** Show the Coordinate onscreen; 
     *  Override in subclass for specific Coord Naming
     *@return String name of the Coord
     *@param p Game OR Board Coordinate
     */
   public String boardCellName(Point p) 
   {
      // The column letter counts from 'A' and the row number from 1: coordinate (2,4) is "C5".
      if (validCoord(p))
         return new StringBuffer( String.valueOf((char)(p.x + 'A')) ) //low memory algo
            .append( Integer.toString(p.y + 1)).toString();
      else
         return NOBOARDCELLNAME;
   }

    /** Show the TIP; 
     *  override in subclass for boost
     *@return String name of the Coord
     *@param p Game OR Board Coordinate
     */
   public String boardCellTip(Point p) 
   {
      return boardCellName(p);
   }

   /**
    * Accepts all mouse actions.
    *@return operation was performed
    *@param e Mouse Event, must be mouseDown()
    *@param x x location of the mouse
    *@param y y location of the mouse
    */
   public boolean mouseDown(Event e, int x, int y)
   {
        if (super.mouseDown(e,x,y)) return true;

        // Clicks are taken only when the sequence is at its end or empty.
        if ( moveSequence.getStatus() == Sequence.AT_END 
        || moveSequence.size() == 0) // PNS accepts clicks
        {
            Point p = gameCoord(new Point(x,y));
            if (p!=null)
            {
                // When maxHotCells is set, the oldest clicks are dropped so that at most
                // maxHotCells remain after adding.
                while (maxHotCells>0 // if <>0 drop the oldest hotCells when cnt reached
                    && maxHotCells<=hotCells.size()) 
                        hotCells.removeElementAt(0);
                hotCells.addElement(p);
                repaint();
                showHotCellsMoveString();
            }
        }
        return false;
    }

    /**
     * Display the string collected by the hotCells onscreen.
     * override if you use another representation onscreen
     */
    public void showHotCellsMoveString() {
        if (hotCell2Move)
            theGamePlayer.showMoveString( hotCells2MoveString() );
    }

    /**
     * Generate the string collected by the hotCells . To be override in subclass?
     *@return String with the string used to generate a move
     */
    public String hotCells2MoveString() {
        String s = ""; 
        int i;
            for ( i = 0;i<hotCells.size();i++) // last is ready
            {
                String coordName = coord2MoveToken((Point)hotCells.elementAt(i));
                // A token that starts with a space is appended without the dash, and trim() then
                // removes the outer spaces. Example: "C3" and "D4" give "C3-D4".
                s += (i==0 || coordName.startsWith(" ") ? "" : "-") +
                    coordName;
            }
        return s.trim(); // trims last " "
    }

    /**
     * Generate the Coordinate for a single move Token, to be  override 
     * in subclass with custom PNS representation etc.
     *@return String with the Token for a single coordinate
     */
    public String coord2MoveToken(Point p) {
        return boardCellName(p);
    }

    /**
     * Paint hot cells onScreen.
     *@param g Graphics
     */
    public void paintHotCells(Graphics g)
   {
      if (hotCellImages==null) return;
      int w = hotCellImages[0].getWidth(this);
      int h = hotCellImages[0].getHeight(this);
      for (int i=0; i < hotCells.size(); i++)
      {
            Point p = cellCenter( (Point)hotCells.elementAt(i));
            // Marker images follow click order; clicks beyond the image count reuse the last
            // image.
            g.drawImage(hotCellImages[Math.min(i,hotCellImages.length-1)], p.x-w/2, p.y-h/2, this);
      }
   }

    /**
     * Clear all hot cells onScreen, update status and information.
     */
    public void clearHotCells() {
        if (!hotCells.isEmpty()) {
            hotCells.removeAllElements();
            repaint();
            showHotCellsMoveString();
        }
    }

    /**
     * Start the tipTimer, which shows the square's coordinatesname when waiting.
     *@return Boolean successfull
     *@param e Mouse Event
     *@param x x location of the mouse
     *@param y y location of the mouse
     */
   public boolean mouseEnter(Event e, int x, int y)
   {
        if (super.mouseEnter(e,x,y)) return true;
      // The tip is shown from update() when the Timer reports a Point.
      tipTimer.start( new Point(x,y) );
      return false;
   }

    /**
     * Stop the tipTimer
     *@return Boolean abort sequence (continue messagechain)
     *@param e Mouse Event
     *@param x x location of the mouse
     *@param y y location of the mouse
     */
   public boolean mouseExit(Event e, int x, int y)
   {
        if (super.mouseExit(e,x,y)) return true;
      tipTimer.stop();
      return false;
   }

    /**
     * Re-activate the tipTimer 
     *@return boolean repaint or not
     *@param e Mouse Event
     *@param x x location of the mouse
     *@param y y location of the mouse
     */
   public boolean mouseMove(Event e, int x, int y)
   {
        if (super.mouseMove(e,x,y)) return true;
      // Each move restarts the delay and hides the tip, so the tip appears only once the pointer
      // rests.
      tipTimer.restart( new Point(x,y) );
      theTip.hide();
      return false;
   }
}
