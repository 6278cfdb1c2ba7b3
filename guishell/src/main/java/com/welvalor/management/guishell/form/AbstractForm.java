/*
 * Base Swing panel for forms hosted by a FormContainer. Loading is split into initAsync, handed to
 * GuiUtilities.runOffEventThread, and init. Submitting marks the container busy and runs the
 * subclass's submitAsync on a new thread, then reports done or the exception back on the event
 * thread. Validity comes from Validatable components registered by walking the component tree, and
 * their changes are relayed to the form's own change listeners. setContainer must be called before
 * help, submit or any method that reports to the container.
 */
package com.welvalor.management.guishell.form;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.ChangeEventAdapter;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.component.validation.Validatable;
import com.welvalor.management.guishell.resources.help.HelpMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.resources.messages.MessagesBundle;
import com.welvalor.management.guishell.util.GuiUtilities;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

abstract public class AbstractForm extends JPanel implements Form, HierarchyListener {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/AbstractForm.java,v 1.5 2014/09/18 15:26:35 cwhite Exp $";

    protected Logger logger = Logger.getLogger(AbstractForm.class.getName());

    /**
     * Set through setContainer; every reporting method dereferences it.
     */
    private FormContainer container;

    private final Set<JComponent> toCheck = new LinkedHashSet<JComponent>();
    private boolean errorForm;
    /**
     * Help window last opened by help(); it is hidden on submit and when the form stops showing.
     */
    private JFrame helpDlg = null;
    
    /**
     * Filled by initValidation in insertion order, without duplicates.
     */
    protected Set<Validatable> validatableComponents = new LinkedHashSet<Validatable>();
    protected ChangeEventAdapter formChangeListeners = new ChangeEventAdapter();
    /**
     * Created on the first initValidation call and shared by every registered component.
     */
    protected ChangeListener componentChangeListener;

    protected AbstractForm() {
        setLayout(new BorderLayout());
    }

    /**
     * init() is called once runOffEventThread returns; nothing here waits for initAsync to finish.
     * A failing initAsync replaces the form body with an error panel carrying its message.
     */
    protected void doInit() {
        GuiUtilities.runOffEventThread(PanShell.frame, new Runnable() {
            public void run() {
                try {
                    initAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    // the form shows the failure instead of its half-loaded fields
                    doErrorForm(ImageMgr.DIALOG_ERROR.getMediumIcon(), e.getMessage());
                }
            }
        });
        init();
    }

    protected void initAsync() throws Exception {
    }

    protected void init() {
    }

    public JComponent getComponent() {
        return this;
    }

    public void setContainer(FormContainer container) {
        this.container = container;
    }

    /**
     * Recurses through nested containers; a Validatable that is also a Container is registered and
     * also searched.
     */
    public void initValidation(Container container) {
        if (componentChangeListener == null) {
            componentChangeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (formChangeListeners.hasChangeListeners()) {
                        formChangeListeners.fireChangeEvent(this);
                    }
                }
             };
        }

        for (Component comp : container.getComponents()) {
            if (comp instanceof Validatable) {
                validatableComponents.add((Validatable)comp);
                ((Validatable) comp).addChangeListener(componentChangeListener);
            }
            if (comp instanceof Container) initValidation((Container) comp);
        }
    }
    
    public void addChangeListener(ChangeListener listener) {
        formChangeListeners.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        formChangeListeners.removeChangeListener(listener);
    }
    
    public HelpMgr getHelp() {
        return null;
    }
    
    /**
     * When getHelp gives no manager, the class name is mapped to one, and a placeholder title
     * marks the topic as not defined.
     */
    public void help() {
        if (getHelp() != null)
            helpDlg = getHelp().showHelp();
        else {
            String clsName = getClass().getName();
            HelpMgr mgr = HelpMgr.mapToHelp(clsName, null);
            String title = "Help Tag: "+mgr+", Class: "+clsName+" Topic: NOT DEFINED";
            helpDlg = mgr.showHelp(title);
        }
        container.forceToTop();
    }

    public String getPreferredTitle() {
        return null;
    }

    public boolean canSubmit() {
        return isFormValid();
    }

    /**
     * Checks only the components registered by initValidation, so with none registered it returns
     * true. Each component needs both field and complex validity.
     */
    public boolean isFormValid() {
        for (Validatable v: validatableComponents) {
            if (!(v.isFieldValid() && v.isComplexValid())) return false;
        }
        return true;
    }

    /**
     * Walks the given tree fresh instead of using the registered set. It does not descend into a
     * component that is itself Validatable, and an empty container counts as valid.
     */
    public boolean isFormValid(Container container) {
        for (Component comp : container.getComponents()) {
            if (comp instanceof Validatable) {
                if (!(
                        ((Validatable) comp).isFieldValid() && 
                        ((Validatable) comp).isComplexValid())
                        ) {
                    return false;
                }
            } else if (comp instanceof Container) {
                if (!isFormValid((Container) comp)) return false;
            }
        }
        return true;
    }

    /**
     * The hierarchy listener is attached only while the panel is in a displayable hierarchy and is
     * removed before it leaves.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        addHierarchyListener(this);
    }

    @Override
    public void removeNotify() {
        removeHierarchyListener(this);
        super.removeNotify();
    }
    
    public void hierarchyChanged(HierarchyEvent e) {
        // If we're no longer showing, hide any help dialog shown for us
        if (!isShowing() && helpDlg != null) helpDlg.setVisible(false);
    }

    /**
     * Always returns false at once. The outcome arrives later through container.done() or
     * container.exception(), both posted to the event thread, and busy is cleared on either path.
     */
    public boolean submit() {
        container.setBusy(true);
        // hide the help dialog on submit
        if (helpDlg != null) helpDlg.setVisible(false);
        Runnable runme = new Runnable() {
            public void run() {
                try { 
                    submitAsync();
                    doDone();
                } catch (Exception e) {
                    doException(e);
                }
            }
        };  
        Thread thread = new Thread(runme, "Form submit thread");
        thread.start();

        return false;
    }

    /**
     * Reports msg to the container as an exception and returns false, so a boolean method can
     * return this call's result directly.
     */
    protected boolean doError(String msg) {
        Exception e = new Exception(msg);
        container.exception(e);
        return false;
    }
    
    /**
     * One shared Runnable, because clearing busy and then signalling done needs no per-call state.
     */
    private final Runnable done = new Runnable() {
        public void run() {
            container.setBusy(false);
            container.done();
        }
    };

    protected void doDone() {
        SwingUtilities.invokeLater(done);
    }

    private void doException(final Exception e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                container.setBusy(false);
                container.exception(e);
            }
        });
    }

    abstract protected void submitAsync() throws Exception;

    public static String formatMultiCallResultsMessage(String errMsg, List<String> errors, String warnMsg, List<String> warnings) {
        return formatMultiCallResultsMessage(errMsg, errors, warnMsg, warnings, null);
    }
    /**
     * Null or empty lists add nothing, and all-empty input gives an empty string. Each section
     * after the first is preceded by an extra newline. Example: infos [a] and errors [e1] with a
     * null errMsg give a\n\n\nThe following errors occurred: \n\n    e1\n\n.
     */
    public static String formatMultiCallResultsMessage(String errMsg, List<String> errors, String warnMsg, List<String> warnings, List<String> infos) {
        StringBuffer sb = new StringBuffer();

        if (infos  != null && infos.size()  > 0) {
            if (sb.length() > 0) sb.append("\n");
            // infos are listed first, without a heading
            for (String info: infos) {
                sb.append(info); sb.append("\n");
            }
            sb.append("\n");
        }

        if (errors != null && errors.size() > 0) {
            if (sb.length() > 0) sb.append("\n");
            if (errMsg == null) errMsg = "The following errors occurred";
            sb.append(errMsg+": \n\n");
            for (String error: errors) { sb.append("    "); sb.append(error); sb.append("\n"); }
            sb.append("\n");
        }

        if (warnings != null && warnings.size() > 0) {
            if (sb.length() > 0) sb.append("\n");
            if (warnMsg == null) warnMsg = "The following warnings occurred";
            sb.append(warnMsg+": \n\n");
            for (String warning: warnings) { sb.append("    "); sb.append(warning); sb.append("\n"); }
            sb.append("\n");
        }
        return sb.toString();
    }   

    public void multiCallResultsMessage(String errMsg, List<String> errors, String warnMsg, List<String> warnings)
    {
        String msg = formatMultiCallResultsMessage(errMsg, errors, warnMsg, warnings);
    boolean hasErrors = errors != null && errors.size() > 0;
    boolean hasWarnings = warnings != null && warnings.size() > 0;
        // Errors take precedence over warnings when choosing how the text is shown.
        if( msg.length() > 0 ) {
            if(hasErrors) {
                error(msg);
            } else if (hasWarnings) {
                warning(msg);
            } else {
                // no errors or warnings, show as a plain message
                message(msg);
            }
        }
    }

    /**
     * Off the event thread, this method and error and message below re-post themselves with
     * invokeLater, so the container's methods run only on the event thread.
     */
    protected void warning(final String msg) {
        if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(new Runnable() { public void run() { warning(msg); } });
        else container.warning(msg);
    }

    protected void error(final String msg) {
        if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(new Runnable() { public void run() { error(msg); } });
        else container.error(msg);
    }

    protected void message(final String msg) {
        if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(new Runnable() { public void run() { message(msg); } });
        else container.message(msg);
    }

    protected static String getString(String key) {
        return MessagesBundle.getInstance().getString(key);
    }

    protected String getMessage(String key, String param) {
        return MessagesBundle.getInstance().getMessage(key, param);
    }

    protected String getMessage(String key, Object... param) {
        return MessagesBundle.getInstance().getMessage(key, param);
    }

    public boolean isErrorForm( ) { 
        return this.errorForm;
    }
    /**
     * Sets the flag read by isErrorForm and adds the message panel, 30 columns wide, in the
     * centre.
     */
    protected void doErrorForm(Icon icon, String msg) {
        errorForm = true;
        add(new Bling(msg, icon, 30), BorderLayout.CENTER);
    }

    /**
     * Icon on the left and wrapping text filling the rest, each with an empty border of
     * EgenStyle.scale(5) on every side.
     */
    public static class Bling extends JPanel {
        MultilineLabel label;

        public Bling(String text, Icon icon) {
            this(text, icon, -1);
        }

        public Bling(String text, Icon icon, int columns) {
            setLayout(new BorderLayout());

            int borderWidth = EgenStyle.scale(5);
            Border border = new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth);

            JComponent comp = new JLabel(icon);
            comp.setBorder(border);
            add(comp, BorderLayout.WEST);

            comp = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            label = new MultilineLabel(text);
            // -1 leaves the label's column count unset.
            if (columns != -1) label.setColumns(columns);
            comp.add(label, gbc);
            comp.setBorder(border);
            add(comp, BorderLayout.CENTER);
        }

        public void setTextColor(Color c) {
            label.setForeground(c);
        }
    }
}
