package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.resources.messages.MessagesBundle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This extends {@link JLabel} to become a data token is used to display
 * a fixed value that cannot be modified by the user inside the application.
 *
 */
@SuppressWarnings("serial")
public class EgenConstant
    extends JLabel
    implements EgenComponentIF
{
    /* CVS $Header annotation of the latest committed revision of this file. */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenConstant.java,v 1.1 2013/08/22 19:22:49 devuser2 Exp $";

    /* The messages bundle for getting the message properties */
    protected MessagesBundle msgBundle = MessagesBundle.getInstance();

    /**
     * Construct a constant data token with its initial value.
     * @param name the initial value
     */
    public EgenConstant(String name)
    {
        setEnabled(true);
        setHorizontalAlignment( SwingConstants.LEFT );
        EgenUtil.setBaseStyle( this );
        setValue( name );
    }

    /**
     * Provide validate-able value of this data token
     * @param value the value of the string
     */
    public void setValue( String value )
    {
        // set the text if the value is not an empty string
        if( !EgenUtil.isEmptyString( value ) )
        {
            setText( value );
            // The size follows the new text only when the text is non-empty; an empty value keeps
            // both the old text and the old size.
            setSize( getPreferredSize() );
        }
    }

    /**
     * Provide validate-able value of this data token
     * @param valueKey the message bundle key of the value
     */
    public void setMsgBundleValue( String valueKey )
    {
        // Any text the bundle returns for an unknown key is shown as it is; an empty result leaves
        // the label unchanged.
        setValue( msgBundle.getMessage( valueKey ) );
    }

    /**
     * This data type always has data.
     * @return boolean; false cannot happen.
     */
    @Override
    public boolean hasData()
    {
        // A label shows a fixed value, so it always counts as having data.
        return true;
    }
}
