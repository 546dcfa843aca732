import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

public class ExhibitFrame
             extends java.awt.Frame
{
public static final String copyright = "copyright (c) 1999, Example Corp., Springfield";
Image img;
Button okB;

boolean adjusted = false;
// =======================================================
public
ExhibitFrame( String s )
{
   super( s );

   okB = new Button( "Close" );
   // The Close button takes the South region of the frame's layout.
   add("South",   okB );

} // constructor
//=======================================================================
//                         S E T  I M A G E
//=======================================================================
// set the image and do a resize
//=======================================================================
public void
setImage( Image im )
{
   img = im;
   // This first size cannot know the frame insets, so 40 pixels are added as rough room for the
   // button. adjust corrects the size later.
   reshape( 20, 20, (img.getWidth(null)), ( img.getHeight(null) + 40 ) );

} // setImage
//=======================================================================
//                               A D J U S T
//=======================================================================
// method to adjust the frame according to insets
//=======================================================================
private void
adjust()
{
   // Insets are only meaningful once the frame is displayed, which is why this runs from paint
   // rather than setImage.
   Insets ins = insets();
   reshape( 20, 20, (img.getWidth(null)+ins.left+ins.right),
              ( img.getHeight(null) + ins.top + ins.bottom + okB.size().height ) );

   adjusted = true;

} // adjust
//=======================================================================
//                            P A I N T
//=======================================================================
// method to paint the frame again
//=======================================================================
public void
paint( Graphics g )
{

  // The size is corrected on the first paint only; the flag stops repeated reshapes from
  // repainting in a loop.
  if ( ! adjusted )
    adjust();

  // Passing this as the observer repaints the frame as more image data arrives.
  g.drawImage( img, insets().left, insets().top, this );

} // paint
//*************************************************************
//*                  H A N D L E  E V E N T                   *
//*                  ----------------------                   *
//*************************************************************
//* handle events for this item                               *
//*************************************************************
//*************************************************************
public boolean
handleEvent( Event evt )
{
    if ( evt.target == okB )
    {
        if ( evt.id == Event.ACTION_EVENT )
        {
            // Hiding and disposing frees the window; returning true consumes the button action.
            hide();
            dispose();

            return true;
        } // action event
    } // ok01

    // Closing or iconifying also disposes the frame. The event is still passed on to the
    // superclass.
    if ( evt.id == Event.WINDOW_DESTROY ||
        evt.id == Event.WINDOW_ICONIFY )
    {
       hide();
       dispose();
    }

    return super.handleEvent( evt );

} // handleEvent

} // class
