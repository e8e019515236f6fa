package welmefen.app;

import java.util.Vector;

import welmefen.editor.StructureEditorJMenu;
import welmefen.sourceeditor.SourceEditorUtil;
import welmefen.util.OptionsInfo;

/**
 * The panel of the structure editor: a style editor panel with a second, source view of the
 * MathML, named toolbars, a ruler and the display of non-MathML markup.
 */
public class StructureEditorPanel extends StyleEditorPanel {

    private StructureConfigurationInfo configInfo;
    private OptionsInfo optionsInfo;
    private StructureEditorJMenu editorMenu;
    private SourceEditorUtil sourceEditorUtil;

    public StructureEditorPanel(Handler handler, StructureConfigurationInfo configInfo,
                                OptionsInfo optionsInfo) {
        super(handler);
        this.configInfo = configInfo;
        this.optionsInfo = optionsInfo;
    }

    public void setEditorMenu(StructureEditorJMenu menu) {
        editorMenu = menu;
    }

    /**
     * Returns the helper of the source view, or null while there is none.
     */
    public SourceEditorUtil getSourceEditorUtil() {
        return sourceEditorUtil;
    }

    /**
     * Shows DESIGN_VIEW or SOURCE_VIEW.
     */
    public void setCurrentView(int view) {
    }

    /**
     * Puts the equation's MathML into the source view and shows it.
     */
    protected void designToSourceView() {
    }

    /**
     * Parses the source view back into the design view and shows it; sets isValidMathML.
     */
    protected void sourceToDesignView() {
    }

    /**
     * Loads mathml into the source view; returns false if it could not be loaded.
     */
    public boolean initSourceViewMathML(String mathml) {
        return false;
    }

    /**
     * Applies the source view text to the design view; returns false if it is not valid MathML.
     */
    public boolean updateDesignViewMathML() {
        return false;
    }

    public void setRulerEnabled(boolean enabled) {
    }

    public void setRulerUnit(String unit) {
    }

    /**
     * Makes a toolbar read from configFile available under label.
     */
    public void addToolbarLabel(String label, String configFile) {
    }

    public void setDefaultToolbarLabel(String label) {
    }

    public void setDesignViewToolbarLabel(String label) {
    }

    public String getDesignViewToolbarLabel() {
        return null;
    }

    /**
     * Returns the labels (Strings) of the toolbars added with addToolbarLabel.
     */
    public Vector getToolbarLabels() {
        return new Vector();
    }

    /**
     * Returns the configuration file of the toolbar with the given label, or null.
     */
    public String getToolbarConfigFile(String label) {
        return null;
    }

    public void setDisplayNonMML(boolean display) {
    }

    public void setNonMMLDisplayTypes(int types) {
    }

    public void setDisplayFMWarning(boolean show) {
    }

    /**
     * Warns the user when the equation holds markup that is not MathML.
     */
    public void displayForeignMarkupWarning() {
    }

    /**
     * Inserts the math variant style with the given label at the cursor.
     */
    public void insertDefaultStyle(String variantLabel) {
    }
}
