package com.welvalor.management.guishell.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Centralized style (i.e., the "look") and layout properties for the GUI.
 * <p>
 * Singleton.
 *
 */
public final class EgenStyle {
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenStyle.java,v 1.5 2016/03/30 00:16:56 rroe Exp $";

    private static EgenStyle styleInstance;

    private boolean normalOverviewStyle = true;

    /**
     * Get EgenStyle singleton instance.
     */
    public static EgenStyle getInstance() {
	// Created lazily on first call, with no locking.
	if (styleInstance == null) {
	    styleInstance = new EgenStyle();
	}
	return styleInstance;
    }

    /**
     * Private constructor
     */
    private EgenStyle( ) {
    }

    /**
     * Declared before the offset and icon-size initializers below, because static initializers run
     * in textual order and those read this field as 1.
     */
    private static int scaleFactor = 1;
    public static int STANDARD_HEIGHT = 20;
    public static float FONT_POINT_SIZE = 11.0f;

    /**
     * Set the overall scale factor.  This factor can be used to create panels and
     * dialogs at multiple resolutions (e.g., use a 4K display to show standard sized panels
     * at a dense resolution with importance elements, like icons, sized appropriately.)
     * Values that are not positive are ignored.
     *
     * @param scaleFactor
     */
    public static void setScaleFactor( int scaleFactor ) {
	// Recomputes every derived size, because those were fixed at class load. With factor 2: offset
	// 20, divider 16, small icon 32, medium 64, large and biggest 96. Zero or negative values
	// leave everything unchanged.
	if (scaleFactor > 0) {
	    EgenStyle.scaleFactor = scaleFactor;
	    offset = 10 * scaleFactor;
	    dividerSize = 8 * scaleFactor;
	    smallIconSize = 16 * scaleFactor;
	    mediumIconSize = 32 * scaleFactor;
	    largeIconSize = 3 * smallIconSize;
	    biggestIconSize = 3 * smallIconSize;
	}
    }

    public static int getScaleFactor() {
	return scaleFactor;
    }

    public static float getFontPointSize() {
	// For example, factor 2 gives 11.0 * 2 = 22.0 points.
	return ( FONT_POINT_SIZE * scaleFactor );
    }
    
    public static Color getOverviewBannerColor() {
	return ( overviewBannerColor );
    }

    /**
     * Returns the foreground color of a default text field.
     * @see {@link EgenStyle#getEgenStandardBackgroundColor}
     */
    public static Color getEgenForegroundColor() {
	// A new field is built on each call, so the result follows the current look and feel.
	return new JTextField().getForeground();
    }

    /**
     * Returns the background color used by all Welvalor panels, or the default text field one if none was specified.
     * A "Background" UIManager setting, if present, overrides the default.
     * @see {@link EgenStyle#getEgenForegroundColor}
     */
    public static Color getEgenStandardBackgroundColor() {
	JTextField tf = new JTextField();
	Color color = tf.getBackground();
	// The "Background" setting is parsed as a decimal RGB integer, so "16777215" gives white. A
	// non-numeric value throws NumberFormatException.
	String propValue = UIManager.getString("Background");
	if ( null != propValue ) {
	    color = new Color( Integer.parseInt( propValue ) );
	}
	return color;
    }

    /**
     * Returns the background color used by all Welvalor text fields
     */
    public static Color getEgenTextBackgroundColor() {
	return ( getEgenStandardBackgroundColor() );
    }

    /**
     * Returns the background color used by all Welvalor tables
     */
    public static Color getEgenTableBackgroundColor() {
	return ( getEgenStandardBackgroundColor() );
    }

    public static Color getEgenTableSelectedBackground() {
	return UIManager.getColor("Table.selectionBackground");
    }
    public static Color getEgenTableSelectedForeground() {
	return UIManager.getColor("Table.selectionForeground");
    }

    public static Color getDialogBackgroundColor() {
	return UIManager.getColor( "OptionPane.background" );
    }

    /**
     * Returns the background color used by all Welvalor dialogs border.
     */
    public static Color getDialogBorderBackgroundColor() {
	return UIManager.getColor( "OptionPane.background" );
    }

    /**
     * Standard element for margins and positioning.
     */
    private static int offset = 10 * scaleFactor;

    /**
     * Divider size.
     */
    private static int dividerSize = 8 * scaleFactor;
    
    /**
     * Whether the panel contents (e.g., label and text in two columns of 90 and 200 pixels) should
     * be left justified (true) or centered (false) in the panel.
     */
    private static boolean panelLeftAlignment = true;

    public static int getOffset() {
	return( offset );
    }
    
    public static int getDividerSize() {
	return dividerSize;
    }
    
    public static boolean isPanelLeftAlignment() {
	return panelLeftAlignment;
    }

    /**
     * Standard small icon size (e.g., task or device display).  Note that individual icons can be any size;
     * this value provides a common size for alignment, etc.
     */
    private static int smallIconSize = 16 * scaleFactor;

    /**
     * Standard icon size for general use.
     */
    private static int mediumIconSize = 32 * scaleFactor;

    /**
     * Large icon size for general use.
     */
    private static int largeIconSize = 3 * (smallIconSize );

    /**
     * The largest icon size that might be used.
     */
    private static int biggestIconSize = 3 * (smallIconSize );

    public static int getSmallIconSize() {
	return( smallIconSize );
    }

    public static int getMediumIconSize() {
	return( mediumIconSize);
    }

    public static int getLargeIconSize() {
	return( largeIconSize );
    }

    public static int getBiggestIconSize() {
	return( biggestIconSize);
    }

    /**
     * Margin of a default text field.
     */
    public static Insets getInsets() {
	JTextField tf = new JTextField();
	return( tf.getMargin());
    }

    /**
     * Standard label font.
     */
    public static Font getFont() {
	return( new JLabel().getFont());
    }
    
    /**
     * The standard gray-over-white style banner color for dialog
     */
    private static Color bgColor;
    /**
     * The (white) text background color fior text items within dialogs
     */
    private static Color editBgColor;
    static {
        // Captured once at class load. Later look-and-feel or "Background" changes do not reach
        // these two colors.
        bgColor = editBgColor = getEgenStandardBackgroundColor();
    }
    public static Color getBgColor() {
        return( bgColor);
    }
    
    /**
     * The edit field foreground text color
     */
    private static Color editFgColor; // edit field foreground text color
    private static Color requiredColor;
    private static Color normalColor;
    private static Color errorColor;
    static {
        // Edit and required colors come from a default JTextField.
    	JTextField tf = new JTextField();
    	// Also fixed at class load from a default text field. Required and normal text share this
    	// color.
    	editFgColor = tf.getForeground();
        requiredColor = editFgColor;
        normalColor = editFgColor;
	errorColor = Color.RED;
    }
    public static Color getEditFgColor() {
	return ( editFgColor );
    }
    public static Color getEditBgColor() {
        return( editBgColor );
    }
    public static Color getRequiredColor() {
        return( requiredColor);
    }
    public static Color getNormalColor() {
      return(normalColor );
    }
    public static Color getErrorColor() {
	return(errorColor );
    }
    
    /**
     * Define colors so that we have a standard way of indicating the status of items in the GUI.
     * For now, simple values are statically set; they might be configurable in the future, if needed.
     */
    private static Color taskSuccessColor;
    private static Color taskRunningColor;
    private static Color taskFailedColor;
    private static Color taskCanceledColor;
    private static Color disabledColor;
    static {
        taskSuccessColor = new Color(50, 205, 50);
        taskRunningColor = new Color( 51, 128, 204 );
        taskFailedColor = Color.RED;
        taskCanceledColor = new Color(255, 162, 34 );
        disabledColor = Color.GRAY;
    }
    public static Color getTreeNodeSelectedColor() {
        return( taskRunningColor );
    }
    /**
     *  Return the indicator color of the selected step in a wizard.
     */
    public static Color getWizardStepSelectedColor() {
        return( taskRunningColor );
    }
    public static Color getTaskSuccessColor() {
        return( taskSuccessColor );
    }
    public static Color getTaskRunningColor() {
        return( taskRunningColor );
    }
    public static Color getTaskFailedColor() {
        return( taskFailedColor );
    }
    public static Color getTaskCanceledColor() {
        return( taskCanceledColor );
    }
    public static Color getDisabledColor() {
        return( disabledColor);
    }

    /**
     * Table colors.
     */
    private static Color tableHeaderColor;
    private static Color tableAlternateRowColor;
    private static boolean alternatingTableRowColors = true;
    static {
        tableHeaderColor = new Color(155, 201, 250);
        tableAlternateRowColor = new Color( 241, 244, 249 );
    }
    public static Color getTableHeaderColor() {
        return( tableHeaderColor );
    }
    public static Color getNormalTableRowColor() {
        return( getEgenTableBackgroundColor() );
    }
    public static Color getAlternateTableRowColor() {
        return( tableAlternateRowColor );
    }

    /**
     * Determine if alternating row colors will be used for tables.
     */
    public static boolean useAlternatingTableRowColoring() {
        return( alternatingTableRowColors );
    }

    /**
     * Tab colors.  For now, these are treated the same.
     */
    private static Color tabSelectedColor;
    private static Color tabUnselectedColor;
    
    static {
        tabSelectedColor = new Color(255, 162, 34 );
        tabUnselectedColor = new Color( 93, 140, 249 );
    }
    public static Color getSelectedTabColor() {
        return( tabSelectedColor );
    }
    
    /**
     * Allow the user to override the tab colors (typically for addressing text visibility issues
     * in the tab labels).
     */
    
    public static void setSelectedTabColor( Color c) {
	if ( c != null) {
	    tabSelectedColor = c;
	}
    }
    
    public static Color getUnselectedTabColor() {
        return( tabUnselectedColor );
    }
    /**
     * Allow the user to override the tab colors (typically for addressing text visibility issues
     * in the tab labels).
     */
    public static void setUnselectedTabColor( Color c) {
	if (c != null) {
	    tabUnselectedColor = c;
	}
    }

    /**
     * Returns the color used for the border of the component beneath the tab.
     */
    public static Color getViewBorderColor() {
        return( tabSelectedColor );
    }

    /**
     * Banner and Overview Gradient Colors
     */

    private static boolean verticalGradient = false;
    private static Color overviewBannerColor = new Color( 225, 240, 255 ) ;
    /**
     * Must stay before toolBarGradientStartColor, which copies it during static initialization.
     */
    private static Color gradientStartColor = Color.white;
    private static Color gradientEndColor = new Color(155, 201, 250);
    private static Color toolBarGradientStartColor = gradientStartColor;
    private static Color toolBarGradientEndColor = new Color( 52, 135 ,229 );

    public static boolean isVerticalGradient() {
        return( verticalGradient);
    }
    public static Color getGradientStartColor() {
        return( gradientStartColor );
    }
    
    public static Color getGradientEndColor() {
        return( gradientEndColor);
    }
    public static Color getToolBarGradientStartColor() {
	return( toolBarGradientStartColor );
    }

  public static Color getToolBarGradientEndColor() {
      return( toolBarGradientEndColor );
  }

  
  /**
   * Chart colors - note these must be alpha-blended with a standard background to get a reasonable look.
   */

  private static Color chartColor1 = new Color( 38,176,121 );
  private static Color chartColor2 = new Color( 62,116,226 );
  private static Color chartColor3 = new Color( 206,126,46 );
  
  /**
   * Builds a new list on each call, so callers may change it without affecting later calls.
   */
  public static List<Color> getChartColors() {
      List<Color> colors = new ArrayList<Color>();
      colors.add(chartColor1);
      colors.add(chartColor2);
      colors.add(chartColor3);
      return colors;
  }

    /**
     * Scale an integer sz within the GUI.
     * @param sz to scale
     * @return scaled size
     */
    public static int scale( int sz ) {
	// No bounds check; a large sz times the factor can overflow int.
	return (sz * scaleFactor);
    }

    /**
     * Scale a dimension within the GUI.
     * @param dim to scale
     * @return scaled dimension
     */
    public static Dimension scaleDimension( Dimension dim ) {
	// Changes the passed Dimension in place and returns that same object. At factor 1 it is
	// untouched.
	if (scaleFactor > 1) {
	    dim.width = scale( dim.width );
	    dim.height = scale( dim.height );
	}
	return( dim);
    }

    /**
     * Create an empty margin, scaled appropriately for the scale factor.
     * See {@link BorderFactory#createEmptyBorder(int,int,int,int) }.
     * 
     * @param top
     * @param left
     * @param bottom
     * @param right
     * @return { Border }
     */
    public static Border createEmptyBorder(int top, int left, int bottom, int right) {
	// Each side is multiplied by the factor, so (1, 2, 1, 2) at factor 2 gives 2, 4, 2, 4.
	return( BorderFactory.createEmptyBorder( top * scaleFactor, left * scaleFactor, bottom * scaleFactor, right * scaleFactor ));
    }

    /** 
     * Set or reset the debugging mode.
     */
    private static boolean debug = true;
    public static boolean isDebug() {
        return( debug);
    }
    public static void setDebug( boolean d) {
	debug = d;
    }

}
