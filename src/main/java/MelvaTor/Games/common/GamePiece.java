package MelvaTor.Games.common;

public abstract class GamePiece {

    public int player;
    public int kind;
    public boolean tagged;
    public boolean hidden;

    protected GameBoard theBoard;
    protected java.awt.Point coordPos = new java.awt.Point(0, 0);
    protected java.awt.Point newPos = new java.awt.Point(0, 0);

    // create a new game piece in position p for player n and kind 0
    public GamePiece (GameBoard g, java.awt.Point p, int n) {
	this(g,p,n, 0);
    } // GamePiece

    // create a new game piece in position p for player n and kind k
    public GamePiece (GameBoard g, java.awt.Point p, int n, int k) {
	theBoard = g;
	coordPos.move(p.x, p.y);
	player = n;
	kind = k;
	tagged = false;
	hidden = false;
    } // GamePiece

    // paint the piece
    // this routine can be overwritten in a class derived from GamePiece
    // in order to provide for customized piece images
    public void draw (java.awt.Graphics g) {
	if (!hidden) {
	    java.awt.Rectangle pieceRect = getPieceBox ();
	    g.drawImage(getPieceImage (), pieceRect.x, pieceRect.y, theBoard);
	    if (tagged && getTagImage () != null) {
		g.drawImage(getTagImage (), pieceRect.x, pieceRect.y, theBoard);
	    }
	}
    } // draw

    // get the name of this game piece
    public String getPieceName () {
	return new StringBuffer(
	    String.valueOf(theBoard.getPlayerName(player))
	).append(" ").append(theBoard.getPieceKindName(kind)).toString();
    } // getPieceName

    // get the image of this piece.
    // This method can be overwritten
    // to provide a more custom piece images
    public java.awt.Image getPieceImage () {
	return theBoard.getPieceImage(player, kind);
    } // getPieceImage

    // get the image used to tag this piece. If an image returned is null, no
    // image is used for tagging pieces of this kind.
    // This method can be overwritten
    // to provide a more custom piece images
    public java.awt.Image getTagImage () {
	return theBoard.getTagImage (kind);
    } // getTagImage

    // get the rectangle containing the piece box of the given cell on the board
    public java.awt.Rectangle getPieceBox () {
	// The image is centred horizontally on the cell. Vertically, its bottom sits half the align
	// kind's height below the cell centre, so pieces of different heights share a baseline.
	// Example: h = 40 and alignHeight = 30 give top = cy - 25 and bottom = cy + 15.
	java.awt.Point cell = theBoard.cellCenter(coordPos);
	java.awt.Image img = getPieceImage ();
	int w = img.getWidth (theBoard);
	int h = img.getHeight (theBoard);
	int alignHeight = theBoard.getAlignToKind() == GameBoard.NO_KIND ?
	    h : theBoard.getPieceImage(player, theBoard.getAlignToKind()).
		getHeight(theBoard);

	return new java.awt.Rectangle(
	    cell.x - (w / 2),
	    cell.y - ((2 * h - alignHeight) / 2),
	    w, h
	);
    } // getPieceBox

    // prepare the new position
    synchronized public void prepareNewPosition (java.awt.Point n) {
	// This only records the target; the piece stays where it is.
	newPos.move(n.x, n.y);
    } // prepareNewPosition

    // blink the piece
    public void blink (int blinks) {
	// The box is taken once, before blinking. Each blink is two toggles, so the piece ends
	// visible, also when blinks is zero or less. Each toggle waits a quarter of the pause between
	// moves.
	java.awt.Rectangle pieceBox = getPieceBox ();
	int signals = blinks * 2;
	hidden = false;
	while (signals-- > 0) {
	    hidden = !hidden;
	    theBoard.repaint(pieceBox);
	    Sequence.sleep(GameMove.getInBetweenBasics() / 2);
	}
    } // blink

    // return the coordinates
    synchronized public java.awt.Point getPos() {
	// This returns the piece's own Point. Changing it moves the piece without a repaint.
	return coordPos;
    } // getPos

    // set the new position
    synchronized public void setPos (java.awt.Point n, boolean paintNow) {
	// The old and new boxes are merged so that one repaint clears the old spot and draws the new
	// one.
	java.awt.Rectangle old = getPieceBox ();
	coordPos.move(n.x, n.y);
	old.add(getPieceBox ());
	if (paintNow) {
	    theBoard.repaint(old);
	}
    } // setPos

    // mark the position as tagged
    public void tag () {
	tagged = true;
    }

    // mark the position as tagged and add the new area to be repainted
    // to the update rectangle
    public void tag (java.awt.Rectangle r) {
	// With no rectangle the piece repaints at once. Otherwise its box is only added to r, for the
	// caller to repaint.
	tagged = true;
	if (r == null)
	    theBoard.repaint(getPieceBox ());
	else
	    r.add(getPieceBox ());
    } // tag (java.awt.Rectangle r)

    // remove the tag from the position
    public void untag () {
	tagged = false;
    }

    // remove the tag from the position and add the new area to be repainted
    // to the update rectangle
    public void untag (java.awt.Rectangle r) {
	tagged = false;
	if (r == null)
	    theBoard.repaint(getPieceBox ());
	else
	    r.add(getPieceBox ());
    } // untag (java.awt.Rectangle r)
} // GamePiece
