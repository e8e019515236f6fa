package com.Weltaren.code.editor;

/**
 * The host's part of the demo, and no more: it creates the SimpleEditorDemoApplication, opens
 * the editor on an equation with DisplayEditor and prints what the editor hands back. The
 * equation can be given as the first argument.
 */
public class HostExample
{
  public static void main(String[] args)
  {
    String mathml = args.length > 0 ? args[0]
        : "<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>";
    SimpleEditorDemoApplication app = new SimpleEditorDemoApplication();
    // blocks until the editor closes, or until a licence warning is dismissed
    boolean ok = app.DisplayEditor(mathml);
    System.out.println("DisplayEditor returned " + ok);
    System.out.println("getEditorMml: " + app.getEditorMml());
    System.out.println("getEditorImage (Base64 PNG): " + app.getEditorImage());
    System.exit(0);
  }
}
