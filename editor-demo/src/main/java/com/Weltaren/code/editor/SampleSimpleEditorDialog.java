package com.Weltaren.code.editor;

import com.telberen.mathflow.sdk.editor.SimpleEditorDialog;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.awt.Image;

import welmefen.app.SimpleConfigurationInfo;

public class SampleSimpleEditorDialog  extends SimpleEditorDialog
{
	private SimpleEditorDemoApplication ownerApp = null;

  /**
   * Constructor.
   *
   * Instantiates the most customizable version of the constructor in the
   * Simple Editor SDK, in order to configure SimpleConfigurationParameters
   * and license key.
   *
   * @param owner the parent Frame for this dialog
   * @param userInfo the MathFlow SDK license key
   * @param callbackInfo option flags passed to the editor
   * @param configInfo instance containing configuration parameters
   */
  public SampleSimpleEditorDialog( SimpleEditorDemoApplication owner, String userInfo, int callbackInfo, SimpleConfigurationInfo configInfo )
    throws LicenseException
  {
    // The owner goes in twice, as parent frame and as the second argument; ownerApp keeps it for
    // the close callbacks.
    super (owner, owner, userInfo, callbackInfo, configInfo);
    ownerApp = owner;
  }
  
  /**
   * Returns a streamlined MathML for the current equation.  The actual
   * parameters used in the getFormattedMathML method are not relevant
   * to most uses; therefore this overloaded method hides them beneath
   * a more streamlined API.
   *
   * @return String containing streamlined MathML for the current equation
   */
  public String getMathML()
  {
    return getFormattedMathML (1, 0, 0, "", 0);
  }
  
  /**
   * Returns an image for the current equation.  The actual
   * parameters used in the full getEquationImage method are not relevant
   * to most uses; therefore this overloaded method hides them beneath
   * a more streamlined API.
   * 
   * @return Image containing image for the current equation
   */
  public Image getEquationImage(int imageDPI, int fontsize, String backgroundcolour, String forecolour)
  {
    // The arguments are reordered for the full call: font size comes before DPI, and foreground
    // before background.
    return getEquationImage (fontsize, imageDPI, forecolour, backgroundcolour, "left", "top", 0, 0, 0, 0);
  }

  public void setMathML (String mathml)
  {
    super.setMathML (mathml);
    // The same dialog instance is reused for every equation, so the undo history is cleared after
    // each load.
    clearUndoStack();
  }

  public void setEditorTitle(String title) {
	  this.setTitle(title);
  }
  
  protected void closeEditorWindow ()
  {
    // callback info 1 means the dialog was confirmed, 0 means it was cancelled
    if (getCallbackInfo() == COMPLETED) { ownerApp.updateSrcAndImage(); }
    if (getCallbackInfo() == CANCELED) { ownerApp.editorWasCancelled(); }
    writeExportOptions();
    // The owner callbacks run before hiding, so the OK flag is already set when the modal show
    // returns in the owner.
    hide();
  }
}
