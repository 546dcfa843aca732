import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

//***********************************************************************
//***********************************************************************
//*                           Border Panel                              *
//*                           ------------                              *
//***********************************************************************
//* 2 extra traps are created on this, to enable focus on other         *
//* components, as compared to MS  Windows                              *
//*                                                                     *
//***********************************************************************
//***********************************************************************
public class BorderPanel extends java.awt.Panel
{
public static final String copyright = "copyright (c) 1999, Example Corp., Springfield";
//=======================================================================
//                      C L A S S  V A R I A B L E S
//=======================================================================
   // parameters
   boolean raised;
   Color normBkg;

   boolean focus;
   /**
    * A null focusBkg means gaining focus leaves the background unchanged; only the outline
    * changes.
    */
   Color   focusBkg = null;

public
BorderPanel()
{
    super();

    normBkg = Color.white;
    setBackground( normBkg );
    raised  = false;

} // constructor

//=======================================================================
//                         C O N S T R U C T O R
//=======================================================================
public
BorderPanel( Color bCol, boolean raised )
{
    super();

    setBackground( bCol );

    normBkg = bCol;  // save
    this.raised = raised;

}// constructor
//=======================================================================
//                     S E T  F O C U S  C O L O R
//=======================================================================
// Set a color for when the panel has focus
//=======================================================================
public void
setFocusBkg( Color bk )
{
   focusBkg = bk;
   repaint();

} // setFocusBkg
//=======================================================================
//                           P A I N T
//=======================================================================
// method to paint the panel.  If the background color is white
// do not change the current color, otherwise change to the background
// color
//=======================================================================
public void
paint( Graphics g )
{

   Color oldC = g.getColor();

   Color c = getBackground();
   // When the background is the Color.white constant, the outline is drawn in the colour the
   // Graphics already has.
   if ( c != Color.white )
      g.setColor( c );

   // Width and height are reduced by 1 so the outline stays inside the panel, e.g. 100 wide draws
   // x 0..99.
   g.draw3DRect( 0, 0, size().width - 1, size().height - 1, raised );

   if ( focus )
   {
      // The second outline sits one pixel inside the first: x 1..(width-2), which gives the
      // thicker focus border.
      g.draw3DRect( 1,1, size().width - 3, size().height - 3, raised );
   } // focus

   // The caller's colour is restored before the superclass paints on the same Graphics.
   g.setColor( oldC );

   super.paint( g );

} // paint
//=======================================================================
//                        H A N D L E  E V E N T
//=======================================================================
//=======================================================================
public boolean
handleEvent( Event evt )
{
    // The focus flag drives the inner outline in paint; the background changes only if setFocusBkg
    // gave a non-null colour.
    if ( evt.id == Event.GOT_FOCUS )
    {
       focus = true;
       if ( focusBkg != null )
          setBackground( focusBkg );
       repaint();
    } // got_focus

    if ( evt.id == Event.LOST_FOCUS )
    {
       focus = false;
       // This always restores the construction colour, even when no focus colour was set.
       setBackground( normBkg );
       repaint();
    }

    // Focus events are never consumed here, so the superclass still sees them.
    return super.handleEvent( evt );

} // handleEvent

} // class
