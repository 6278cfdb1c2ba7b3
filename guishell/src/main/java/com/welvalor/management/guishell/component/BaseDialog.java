package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.component.exception.ConstraintsViolatedException;
import com.welvalor.management.guishell.resources.messages.MessagesBundle;
import com.welvalor.management.guishell.util.GuiUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A base Dialog that other dialogs can inherit.
 */
public abstract class BaseDialog
    extends JDialog
    implements BaseWindow, WindowListener, PropertyChangeListener
{
    /* CVS $Header annotation of the latest committed revision of this file. */
    @SuppressWarnings("hiding")
	public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/BaseDialog.java,v 1.8 2014/05/09 19:47:54 devuser1 Exp $";
    
    /** The object's logger for logging messages whenever needed. */
    private Logger logger = Logger.getLogger(BaseDialog.class.getName());

    /**
     * The context is a java data object, i.e. generic for component this is an Object.  It would
     * be cast to the resource identity object, the ResID.  It is the context on which an action will
     * be taken in an asynchronous callback.
     */
    protected Object context;

    /** The dialog commits successfully */
    protected boolean isCommitSuccess;

    /** The image icon for this dialog. */
    public ImageIcon iconImage;

    /* The default font to use */
    public Font defaultFont = EgenStyle.getFont();

    /* The default background color */
    public Color defaultBackground = EgenStyle.getDialogBackgroundColor();

    /* The dialog's help topic */
    protected String helpTopic = "<Help Topic not set>";

    /** The menu bar */
    protected JMenuBar menuBar = null;

    /** The status bar */
    protected StatusBar statusBar = null;

    /** Parent component for centering. */
    protected Window parent = null;

    /** The panel where buttons will be placed */
    protected JPanel controlPanel = new JPanel();

    /** The help button */
    protected JButton helpButton = null;

    /** The cancel button */
    protected JButton cancelButton = null;

    /** The ok button */
    protected JButton okButton = null;

    /**
     * Construct a basic dialog
     *
     * @param parent
     */
    public BaseDialog( Frame parent )
    {
        // Delegates with a null title, which in turn creates a non-modal dialog with no icon.
        this( parent, null );
    }

    public BaseDialog( Frame parent, String title )
    {
        // A Frame parent with only a title gives a non-modal dialog, unlike the Dialog-parent
        // variant below.
        this( parent, title, false, null );
    }

    public BaseDialog( Dialog parent )
    {
        // Delegates with a null title, which in turn creates a modal dialog with no icon.
        this( parent, null );
    }

    public BaseDialog( Dialog parent, String title )
    {
        // A Dialog parent with only a title gives a modal dialog, unlike the Frame-parent variant
        // above.
        this( parent, title, true, null );
    }

    public BaseDialog( Frame parent, boolean modal, ImageIcon iconImage )
    {
        this( parent, null, modal, iconImage );
    }

    /**
     * Standard constructor to allow us to setup the window correctly
     * @param parent
     * @param title
     */
    public BaseDialog( Frame parent, String title, boolean modal, ImageIcon iconImage )
    {
        super( parent, title, modal );
        // Frame-parent dialogs are always resizable and keep the default help topic.
        setAttributes( parent, true, iconImage, null );
    }

    /**
     * Standard constructor to allow us to setup the window correctly
     * @param parent
     * @param title
     */
    public BaseDialog( Dialog parent, String title, boolean modal, ImageIcon iconImage )
    {
        super( parent, title, modal );
        setAttributes( parent, true, iconImage, null );
    }

    public BaseDialog( Dialog parent, String title, boolean modal, boolean resizable, String helpTopic,
                       ImageIcon iconImage )
    {
        super( parent, title, modal );
        // A null helpTopic leaves the default placeholder in place, because setHelpTopic ignores
        // null.
        setAttributes( parent, resizable, iconImage, helpTopic );
    }

    /**
     * Sets the attributes for the dialog.
     *
     * @param parent
     * @param resizable to set whether the user can resize the dialog or not
     * @param iconImage for this dialog (window)
     * @param helpTopic the title to be displayed in online help
     */
    private void setAttributes(Window parent, boolean resizable, ImageIcon iconImage, String helpTopic)
    {
        // Stored for center(); a null parent is passed straight to GuiUtilities.centerWindow.
        this.parent = parent;
        setResizable( resizable );
        setIconImage( iconImage );
        setHelpTopic( helpTopic );
        setFont( defaultFont );
        setBackground( defaultBackground );
        getContentPane().setFont( defaultFont );
        getContentPane().setBackground( defaultBackground );

        // Runs during construction, so createButtons and addButtons overrides execute before
        // subclass fields are initialised.
        createButtons();

        // set the dialog to listen to window events
        addWindowListener( this );
    }

    /**
     * This method create a button with the specified title and
     * tooltip and mnemonic.
     *
     * @param title; title for the button
     * @param help; tooltip for the button
     * @param mnemonic; mnemonic for the button
     * @return button; button created
     */
    protected JButton createButton( String title, String help, char mnemonic )
    {
    	JButton button = new JButton( title );
    	button.setBackground( UIManager.getColor( "Button.background" ) );
        button.setToolTipText( help );
        button.setMnemonic( mnemonic );

        // Widen the preferred size slightly and fix it as the minimum and maximum size
        Dimension newDim = button.getPreferredSize();
        // Adds 2 pixels of width, e.g. a preferred 58x26 becomes 60x26, and that size is then
        // fixed as minimum and maximum.
        newDim.setSize( newDim.width + 2, newDim.height );
        button.setPreferredSize( newDim );
        button.setMinimumSize( newDim );
        button.setMaximumSize( newDim );

    	return button;
    }

    /**
     * Create buttons for this dialog, such as added OK, Cancel, etc.  This method also adds each
     * button to the dialog's control panel.
     */
    protected void createButtons()
    {
        cancelButton = createButton("Cancel", "Cancel this dialog", 'C');
        helpButton = createButton( "Help...", "Invoke help", 'H' );
        okButton = createButton("OK", null, 'o');
     	okButton.setEnabled(true);
     	okButton.setActionCommand("OK");       

     	// Pressing Enter in the dialog fires OK, which routes to okActionPerformed.
     	rootPane.setDefaultButton(okButton);
        
        // Place the control panel holding the buttons at the bottom of the dialog.
        controlPanel.setMinimumSize(new Dimension( 320, 37 ));
        // "South" is the BorderLayout constraint string, which places the panel along the bottom
        // edge.
        getContentPane().add(controlPanel, "South");

        // define the ok button
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okActionPerformed(e);
			}
		});

        // define the cancel button
        cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelActionPerformed(e);
			}
		});

         // define the help button
        helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				helpActionPerformed(e);
			}
		});
        // add the buttons to the dialog
        addButtons();
	}

	/**
	 * Provide a close/cancel action listener - note this may be overwritten
	 * in sub-classes to customize cancel action
	 */
	ActionListener cancelAction() {
		// This listener is not attached by createButtons; the cancel button uses
		// cancelActionPerformed instead.
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hideMe();
			}
		};
	}
    
    /**
     * Make the OK button available publicly in case it needs to be modified.
     *
     */
    public JButton getOkButton()
    {
    	return okButton;
    }

    /**
     * Add buttons to this panel.
     */
    protected void addButtons()
    {
        // The order of adding is the order in which the buttons are laid out; subclasses may
        // override this to drop or reorder them.
        controlPanel.add( okButton, null );
        controlPanel.add( cancelButton, null );
        controlPanel.add( helpButton, null );
    }

    @Override
	public void windowActivated( WindowEvent e )
    {
    }

    @Override
	public void windowDeactivated( WindowEvent e )
    {
    }

    @Override
	public void windowIconified( WindowEvent e )
    {
    }

    @Override
	public void windowDeiconified( WindowEvent e )
    {
    }

    @Override
	public void windowClosing( WindowEvent e )
    {
    }
    
    @Override
	public void windowClosed( WindowEvent e )
    {
    }
    
    @Override
	public void windowOpened( WindowEvent e )
    {
    }

    /**
     * This method enables or disables the ok button.
     *
     * @param enabled: true is enabled, false is disabled
     */
    protected void enableOkButton(boolean enabled)
    {
        // Null check allows subclasses whose createButtons leaves okButton unset.
        if(okButton != null)
            okButton.setEnabled(enabled);
    }

    /**
     * This method sets a flag to show or hide the cancel button.
     *
     * @param flag: true is shown, false is not
     */
    protected void showCancelButton(boolean flag)
    {
        if(cancelButton != null)
            cancelButton.setVisible(flag);
    }

    /**
     * The action taken when OK is clicked; by default hides the dialog.
     * Override to apply the dialog's changes.
     */
    public void okAction(Object context) throws ConstraintsViolatedException
    {
        // hideMe goes through setVisible(false), which disposes this dialog rather than just
        // hiding it.
        hideMe();
    }

    /**
     * The OK button was clicked.  If all fields pass the constraints, apply the changes, otherwise
     * stay here and display the error page.
     *
     * @param ae
     */
    protected void okActionPerformed(ActionEvent ae)
    {
    	// After one successful commit, a second OK press only disposes the dialog and does not run
    	// okAction again; a violated constraint is no commit.
    	if (isCommitSuccess)
    	{
    		dispose();
    		return;
    	}

    	try
        {
            GuiUtilities.setBusy(this, true);
            
        	// Do the OK Action
            okAction(context);
            isCommitSuccess = true; /* we have to set the true*/
        }
        catch(ConstraintsViolatedException e)
        {
        	// The dialog stays and shows the failure; the next OK press tries okAction again.
        	isCommitSuccess = false;
        	EgenDialog.error(this, getTitle(), e.getMessage());
        	return;
        }
        finally
        {
            // Always clears the busy state, even when okAction throws.
            GuiUtilities.setBusy(this, false);
        }
    }
    
    /**
     * 
     * @return true is commit success
     */
	public boolean isCommitSuccess() {
		return isCommitSuccess;
	}    

	/**
     * The cancel button was clicked. Close this window.
     *
     * @param ae
     */
    protected void cancelActionPerformed(ActionEvent ae)
    {
        // This override of setVisible(false) disposes the dialog, so cancel releases it.
        setVisible(false);
    }

    /**
     * The Help button was clicked.
     *
     * @param ae
     */
    protected void helpActionPerformed(ActionEvent ae)
    {
    }

    @Override
    public void center()
    {
        GuiUtilities.centerWindow( this, parent );
    }

    @Override
    public void setBusy( boolean b )
    {
        GuiUtilities.setBusy( this, b );
    }

    @Override
    public void setVisible( boolean b )
    {
        if (b)
        {
            super.setVisible( b );
        }
        else
        {
            // Hiding always disposes the dialog; callers that reshow it get it rebuilt by the
            // toolkit, but listeners see windowClosed.
            dispose();
        }
    }

    @Override
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    /**
     * @param value the status bar
     */
    public void setStatusBar( StatusBar value )
    {
        this.statusBar = value;
    }

    /**
     * Set the help topic for this dialog; a null topic is ignored.
     *
     * @param helpTopic
     */
    protected void setHelpTopic( String helpTopic )
    {
       // Null is ignored so that constructors passing null keep the placeholder topic.
       if( helpTopic == null )
          return;
       this.helpTopic = helpTopic;
    }

    /**
     * Set the icon of this JDialog to specified image icon.
     * 
     * @param img
     */
    public void setIconImage( ImageIcon img )
    {
        this.iconImage = img;
        // A null icon clears the window image instead of throwing.
        super.setIconImage( iconImage != null ? iconImage.getImage() : null );
    }

    /**
     * @return image icon
     */
    public ImageIcon getIconImage()
    {
        return iconImage;
    }

    /**
     * Makes the window visible to the caller.
     */
    public void showMe()
    {
        setVisible(true);
    }

    /**
     * Hides the window, which disposes it.
     */
    public void hideMe()
    {
        setVisible(false);
    }

    /**
     * Set the dialogs size, center and lock down.
     */
    public void setup()
    {
        // Widths must be set before pack() so that the packed size accounts for them.
        setButtonWidths( 60 );

    	pack();

        setDialogSize();
        center();
        // Locks the packed and centred size as the minimum, so the user can enlarge the dialog but
        // never shrink it below the initial layout.
        setMinimumSize( new Dimension( getWidth(), getHeight() ) );
    }

    /**
     * Given a width and height, set the size of the dialog both as preferred and current
     *
     * @param width
     * @param height
     */
    public void setDialogSize( int width, int height )
    {
        // A non-positive dimension keeps the current value, e.g. setDialogSize(400, 0) changes
        // only the width.
        if( width <= 0 )
        {
            width = getWidth();
        }

        if( height <= 0 )
        {
            height = getHeight();
        }

        setPreferredSize( new Dimension( width, height ) );
        setSize( width, height );
    }

    /**
     * Set the dialog's size using existing height and width.
     */
    public void setDialogSize()
    {
        // Sets the current size as the preferred size, so a later pack() keeps it.
        Integer width  = ( getWidth() );
        Integer height = ( getHeight() );
        setPreferredSize( new Dimension( width, height ) );
        setSize( width, height );
    }

    /**
     * Enable or disable the OK button according to whether the form has changes.
     *
     * @param value; true if the form has changes
     */
    public void notifyChange(boolean value)
    {
        // enable the ok button
        if(okButton != null)
            okButton.setEnabled(value);
    }

    @Override
	public void propertyChange( PropertyChangeEvent evt )
    {
        // process the property change event
        String name = evt.getPropertyName();

        // process the change
        if( name.equals( "valueChanged" ) )
        {
            // Assumes the new value is a non-null Boolean; other types fail the cast and null
            // fails the unboxing. False never disables OK.
            Boolean newValue = (Boolean) evt.getNewValue();
            if (newValue)
            {
                // enable the ok button
                notifyChange(true);
            }
        }
    }

    /**
     * Load the form with the current context
     * override as needed
     */
    public void loadForm( Object context )
    {
    }
    
    /**
     * Load the form with the current context
     * override as needed
     */
    public void loadForm()
    {
    }

    /**
     * Load a form with default/template data
     * override as needed
     */
    public void loadDefaultForm()
    {
    }

    /**
     * Translate a message ID into the message from the localized bundle.
     * @param key message ID
     * @return localized message
     */
    protected String getString( String key )
    {
        return MessagesBundle.getInstance().getString( key );
    }

    /**
     * Translate a message ID and single replacement value into the message from the localized bundle.
     * @param key message ID
     * @param param replacement value
     * @return localized message
     */
    protected String getMessage( String key, String param )
    {
        return MessagesBundle.getInstance().getMessage( key, param );
    }

    /**
     * Get a java.text.MessageFormat message using the msg/message.properties for a passed in key and parameters.
     * @param key message properties key
     * @param param the parameters/variable list used such as {0} {1}...
     * @return localized message
     */
    protected String getMessage( String key, Object... param )
    {
        return MessagesBundle.getInstance().getMessage( key, param );
    }

    public void setButtonWidths( int min )
    {
        int maxWidth = 0;

        // First pass finds the widest preferred width; it is only used when min is 0.
        for( Component button : controlPanel.getComponents() )
        {
            maxWidth = Math.max( maxWidth, (int) button.getPreferredSize().getWidth() );
        }

        // A min of 0 means every button is widened to match the widest one.
        if( min == 0 )
           min =  maxWidth;

        for( Component button : controlPanel.getComponents() )
        {
            int height = (int) button.getPreferredSize().getHeight();
            int width  = (int) button.getPreferredSize().getWidth();
            // Only widens, e.g. with min 60 a 45-wide button becomes 60 and an 80-wide button
            // stays 80.
            int setWidth = (width > min ? width : min);
            button.setPreferredSize( new Dimension( setWidth, height ) );
        }
    }
}
