package com.Weltaren.code.editor;

import com.telberen.mathflow.sdk.license.LicenseException;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import welmefen.app.SimpleConfigurationInfo;

/**
 * Main container for a sample implementation of a Simple Editor Dialog,
 * which is instantiated as SampleSimpleEditorDialog.
 *
 * The editor is shown without menus, and the edited equation can be
 * retrieved as MathML or as a Base64-encoded PNG image.
 */
public class SimpleEditorDemoApplication extends JFrame
{
	SampleSimpleEditorDialog editorDialog;
	
	/**
	 * This is the standard Base64 alphabet, and each 6-bit value from 0 to 63 picks one character.
	 */
	private static char[] code64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private String mml = null;
	private String toolbarxml = null;
	private String screencoords = null;
	
	private String title = "ActivInspire Equation Editor";
	
	private boolean okPressed = false;
	
	private int imagedpi = 0;
	private int imagefontsize = 18;
	private String imagebackgroundcolour = "transparent";
	private String imageforecolour = "black";

  static
  {
    // try to set Look&Feel to system default (except on Linux)
    try
    {
      // Linux keeps the default look and feel; a failure on other systems is only logged.
      if (!System.getProperty("os.name").toLowerCase().startsWith("linux"))
      {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
    }
    catch (Exception e)
    {
      System.out.println ("Could not set System L&F: "+e);
    }
  }

  public SimpleEditorDemoApplication()
  {
    addWindowListener (new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Closing the frame ends the whole process.
        System.exit (0);
      }
    } );
  }
		
  private boolean createEditor()
  {
  	boolean editorIsValid = true;
    String webeqKey = "YOUR-MATHFLOW-LICENSE-KEY";
    
    // Create a SimpleConfigurationInfo instance
    SimpleConfigurationInfo initialConfig = new SimpleConfigurationInfo();
    initialConfig.setMenuAvailable( false );
    initialConfig.setInsertMenuAvailable(false);
    
    try
    {
    	// Instantiate the SampleSimpleEditorDialog, which extends
    	// the SimpleEditorDialog, passing this frame as owner, the
    	// license key, the option flags and the configuration.
    	editorDialog = new SampleSimpleEditorDialog(this, webeqKey, 1, initialConfig);

    	// A toolbar set before the editor existed is applied now
    	if (toolbarxml != null) editorDialog.setToolbarMarkup(toolbarxml);

    	// Specify whether the editor dialog should be always on top
    	// (not on Mac)
			if (System.getProperty("os.name").toLowerCase().startsWith("mac"))
			  editorDialog.setAlwaysOnTop (false);
			else
  	    editorDialog.setAlwaysOnTop (true);
    	
    	// Make the editor dialog modal
    	editorDialog.setModal (true);
    	
    	// Give the editor-dialog focus
    	editorDialog.requestFocusInWindow();
    }
    catch (LicenseException ex)
    { // Expired and invalid license exception codes of interest
      // The normal cursor is restored before any warning dialog appears.
      setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
      int code = ex.getCode();
      if (code == 1)
      { // Expired
      	JOptionPane.showMessageDialog(this, "Your MathFlow SDK license has expired.", "MathFlow SDK Warning", JOptionPane.WARNING_MESSAGE);
      	editorIsValid = false;
      }
      else if (code == 0)
      { // Invalid
      	JOptionPane.showMessageDialog(this, "Your MathFlow SDK license is not valid.", "MathFlow SDK Warning", JOptionPane.WARNING_MESSAGE);
      	editorIsValid = false;
      }
    }
    catch (Exception e)
    {
    	// All other exceptions
    	editorIsValid = false;
    }
  	
  	return editorIsValid;
  }
  
  // Centres the editor dialog within the given area.
  private void showEditor(int left, int top, int height, int width)
  {
    if (mml!=null) editorDialog.setMathML(mml);
    
    Rectangle editorRect = editorDialog.getBounds();
    
    // For example, an area at 0,0 with width 775 and height 1279 and a 600x400 dialog gives x =
    // (775-600)/2 = 87 and y = (1279-400)/2 = 439. A dialog larger than the area gets a negative
    // offset.
    editorDialog.setLocation (left+(width-editorRect.width)/2, top+(height-editorRect.height)/2);
    // The dialog is modal, so this call blocks until closeEditorWindow hides it.
    editorDialog.show();
  }
  
  // Called by the editor dialog when it is closed with OK.
  public void updateSrcAndImage()
  {
    if (editorDialog!=null)
    {
    	okPressed = true;
    }
  }
  
  // Creates the equation editor if it has not been created yet.
  public boolean createEquationEditor()
  {
    boolean result = false;

    // This also returns false when the dialog already exists.
    if (editorDialog==null && createEditor())
    {
      result=true;
    }

    return result;
  }
  
  public void editorWasCancelled()
  {
  	okPressed = false;
  }
  
  
  public void setEditorTitle(String title) {
	  // This needs the editor to exist already. A null title is stored but not applied.
	  this.title = title;	 
	  
      if (this.title!=null) {
    	  editorDialog.setEditorTitle(this.title);
      }

  }
  
  public void setEquationImageDPI(int DPI) {
	  imagedpi = DPI;
  }

  public void setEquationImageFontSize(int size) {
	  imagefontsize = size;
  }  
  
  public void setEquationImageForecolour(String forecolour) {
	  imageforecolour = forecolour;
  }
  
  public void setEquationImageBackgroundColour(String backgroundcolour) {
	  imagebackgroundcolour = backgroundcolour;
  }
  
  public void setToolbar(String XML) {
	  // XML must not be null. Markup equal to the last value is not pushed again.
	  if (!XML.equals(toolbarxml)) {
		  toolbarxml = XML;
		  
	      if (editorDialog!=null)
	      {
	          editorDialog.setToolbarMarkup(toolbarxml);
	      }
	  }

	  
  }
  
  public void SetScreenCoords(String coords)
  {
	  // The coordinates are only parsed on the next DisplayEditor call.
	  screencoords = coords;
  }
  
  
  private static BufferedImage toBufferedImage(Image image) {
	    if (image instanceof BufferedImage) {
	        return (BufferedImage) image;
	    }

	    // This code ensures that all the pixels in the image are loaded
		Image temp = new ImageIcon(image).getImage();

	    // A transparent background keeps its alpha in the buffered image
	    boolean hasAlpha = hasAlpha(temp);

	    // Create a buffered image with a format that's compatible with the
	    // screen
	    BufferedImage bimage = null;
	    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    try {
	        int transparency = Transparency.OPAQUE;
	        if (hasAlpha) transparency = Transparency.TRANSLUCENT;

	        // Create the buffered image
	        GraphicsDevice gs = ge.getDefaultScreenDevice();
	        GraphicsConfiguration gc = gs.getDefaultConfiguration();
	        // Sizes are read from the loaded copy, because the original may still report -1 while
	        // loading.
	        bimage = gc.createCompatibleImage(temp.getWidth(null), temp.getHeight(null), transparency);
	        
	    } catch ( HeadlessException e) {
	        // The system does not have a screen
	    }

	    if ( bimage == null ) {
	        // Create a buffered image using the default color model
	        int type = BufferedImage.TYPE_INT_RGB;
	        if (hasAlpha) type = BufferedImage.TYPE_INT_ARGB;
	        // Without a screen, an RGB (or, with alpha, ARGB) image of the same size is used.
	        bimage = new BufferedImage(temp.getWidth(null), temp.getHeight(null), type);
	    }

	    // Copy image to buffered image
	    Graphics g = bimage.createGraphics();

	    // Paint the image onto the buffered image
	    g.drawImage(temp, 0, 0, null);
	    g.dispose();

	    return bimage;
	}

	private static boolean hasAlpha(Image image) {
	    // If buffered image, the color model is readily available
	    if (image instanceof BufferedImage) {
	        return ((BufferedImage) image).getColorModel().hasAlpha();
	    }

	    // Use a pixel grabber to retrieve the image's color model;
	    // grabbing a single pixel is usually sufficient
	    PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, 1, 1, false);
	    try {
	        pixelGrabber.grabPixels();
	    } catch (InterruptedException e) {
	    }

	    // Get the image's color model
	    ColorModel cm = pixelGrabber.getColorModel();
	    return cm.hasAlpha();
	}
	
	
  public boolean DisplayEditor(String formula)
  {
	    // The editor is created on first use; if creation fails, nothing is shown.
	    if (editorDialog==null && !createEquationEditor()) return false;
	    
	    // A null formula reopens the editor with the previous equation.
	    if (formula!=null)
	    {
	      mml = formula;      
	    }

		int left = 0;
		int top = 0;
		int height = 1279;
		int width = 775;
	  if (screencoords != null)
	  {
		  // The expected form is "left,top,height,width". Fewer than four fields throws
		  // ArrayIndexOutOfBoundsException, and a non-integer field throws NumberFormatException;
		  // both reach the caller.
		  String[] coords = screencoords.split(",");

		  left = Integer.valueOf(coords[0]);
		  top = Integer.valueOf(coords[1]);
		  height = Integer.valueOf(coords[2]);
		  width = Integer.valueOf(coords[3]);

	  }
	  showEditor(left, top, height, width);
	
		
	  // This is true only if this session ended with OK, because cancelling resets the flag.
	  return okPressed;
  }
  
  public String getEditorImage() {
	  // This stays empty when no editor exists or the PNG conversion fails.
	  String editorimage = "";
	  
	  if (editorDialog!=null)
	    {
	      Image equationImage = editorDialog.getEquationImage(imagedpi, imagefontsize, imagebackgroundcolour, imageforecolour);
	      BufferedImage bufferedImage = toBufferedImage(equationImage);


	      try {
	          final ByteArrayOutputStream bos = new ByteArrayOutputStream();

	          // The PNG bytes are Base64-encoded so the image can be returned as text.
	          ImageIO.write(bufferedImage, "PNG", bos);

	          editorimage = encode64(bos.toByteArray());
	          bos.close();

	      } catch (Exception e){
	          System.out.println("failed to convert the image");
	      }
	      
	    }  
	  
	  return editorimage; 
  }
  
  public String getEditorMml() {
	  // This stays empty until the editor has been created.
	  String editormml = "";
	  
	  if (editorDialog!=null)
	    {
		  editormml = editorDialog.getMathML();
	    }  
	  
	  return editormml; 
  }
    
  
  public String encode64( byte [] array ) {
      int array_len = array.length;
      int full_packets = array_len / 3;
      int num_leftover = array_len - full_packets * 3;
      // The output is padded to a multiple of four characters. For example, 5 bytes give one full
      // group plus 2 leftover, so 8 characters ending in one '='.
      char[] character_array = new char[full_packets*4 + (num_leftover>0? 4:0)];
      int array_idx = 0;
      int char_idx = 0;
      while (array_idx < full_packets * 3) {
          // Java bytes are signed, and masking with 0xff stops sign extension from spilling into
          // the higher bits.
          int i = (array[array_idx++]&0xff) << 16;
          i |= (array[array_idx++]&0xff) << 8 ;
          i |= (array[array_idx++]&0xff) << 0;
          // Each 24-bit group splits into four 6-bit indices. For example, "Man" (0x4D 0x61 0x6E)
          // gives 19, 22, 5, 46, which is "TWFu".
          character_array[char_idx++]= code64[(i >>> 18) & 63];
          character_array[char_idx++]= code64[(i >>> 12) & 63];
          character_array[char_idx++]= code64[(i >>> 6)  & 63];
          character_array[char_idx++]= code64[(i >>> 0)  & 63];
      }
      // One leftover byte yields two characters plus "==", and two leftover bytes yield three
      // characters plus "=".
      if (num_leftover==1) {
          int i = (array[full_packets * 3]&0xff) << 16;
          character_array[character_array.length-4]= code64[(i >>> 18) & 63];
          character_array[character_array.length-3]= code64[(i >>> 12) & 63];
          character_array[character_array.length-2]= '=';
          character_array[character_array.length-1]= '=';
      } else if (num_leftover==2) {
          int i = (array[full_packets * 3]&0xff) << 16 | (array[full_packets * 3 + 1]&0xff) << 8;
          character_array[character_array.length-4]= code64[(i >>> 18) & 63];
          character_array[character_array.length-3]= code64[(i >>> 12) & 63];
          character_array[character_array.length-2]= code64[(i >>> 6) & 63];
          character_array[character_array.length-1]= '=';
      }
      return new String(character_array);
  }

  /**
   * The main() method creates the application frame.
   *
   * @param args the command-line arguments (none are required)
   */
  public static void main( String args[] )
  {
    // The frame is never made visible here; the editor is opened through DisplayEditor.
    new SimpleEditorDemoApplication();
  }

}
