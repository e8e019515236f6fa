/*
 * Wraps the SDK's simple editor dialog for a demo application, fixing the arguments of its MathML
 * and image calls and reporting how the dialog closed back to the owning application before hiding
 * it.
 */
package com.Weltaren.code.editor;

import com.telberen.mathflow.sdk.editor.SimpleEditorDialog;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.awt.Image;

import welmefen.app.SimpleConfigurationInfo;

public class SampleSimpleEditorDialog extends SimpleEditorDialog {

	private SimpleEditorDemoApplication ownerApp;

	public SampleSimpleEditorDialog(SimpleEditorDemoApplication app, String lic, int type, SimpleConfigurationInfo config) throws LicenseException {
		super(app, app, lic, type, config);
		ownerApp= app;
	}

	public String getMathML () {
		return getFormattedMathML(1, 0, 0, "", 0);
	}

	public Image getEquationImage(int dpi, int pointsize, String bgcolor, String forecolour) {
		// The caller's dpi and pointsize swap places here, as do the two colours, to fit the
		// superclass order.
		return this.getEquationImage(pointsize, dpi, forecolour, bgcolor, "left", "top", 0, 0, 0, 0);
	}

	public void setMathML(String mathml) {
		super.setMathML(mathml);
		// Loaded MathML starts with an empty undo history.
		clearUndoStack();
	}

	public void setEditorTitle(String title) {
		this.setTitle(title);
	}

	protected void closeEditorWindow() {
        // callback info 1: edit committed
        if (this.getCallbackInfo() == COMPLETED ) 
		{
        	this.ownerApp.updateSrcAndImage();
        }
        // callback info 0: edit cancelled
        if (this.getCallbackInfo() == CANCELED ) 
		{
        	this.ownerApp.editorWasCancelled();
        }
        // Export options are written on every close, whether committed or cancelled.
        this.writeExportOptions();
        this.hide();
	}
}
