package com.welvalor.management.guishell.form.progress;

import com.welvalor.management.guishell.component.BaseDialog;
import com.welvalor.management.guishell.component.EgenButton;
import com.welvalor.management.guishell.component.EgenButtonPanel;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.component.StatusBar;
import com.welvalor.management.guishell.form.AbstractForm;
import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Dialog that shows one status bar per running task, stacked in a grid, plus an optional Close
 * button; closing or hiding stops every bar.
 */
public class ProgressDialog 
	extends BaseDialog 
{
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/progress/ProgressDialog.java,v 1.11 2014/05/08 17:14:25 devuser Exp $";

    private boolean autoRun = false;
    
    private EgenButton pClose = null;
    
    protected static final int WIDTH = EgenStyle.scale(550);
    protected static final int HEIGHT = EgenStyle.scale(120);
    
	/* whether to paint string value or not */
	protected boolean paintString;
    
    protected boolean canceled = false;
    
    protected JPanel progressBarContainer;
    
    /**
     * Grows by one bar per task and is never cleared, so rows only accumulate for the life of the
     * dialog.
     */
    protected List<StatusBar> progressBarList = new ArrayList<StatusBar>();
    
    protected List<ProgressDialogTask> taskList = new ArrayList<ProgressDialogTask>();
    
    /* refcount for the # of active tasks */
    protected int taskRefCount = 0;

    /**
     * Constructor for the progress dialog.
     * @param parent
     * @param title
     * @param message
     * @param modal
     * @param iconImage
     * @param paintString
     * @param canCancel whether a close button is shown
     */
	public ProgressDialog(JFrame parent, String title, String message, boolean modal, ImageIcon iconImage, 
			boolean paintString, boolean canCancel)
    {
		super(parent, title, modal, iconImage);
		Create(message, paintString, canCancel);
    }
    
	private void Create(String message, boolean paintString, boolean canCancel)
    {
		this.paintString = paintString;
		setResizable(true);
		this
			.setBackground(defaultBackground);
		// Starts at two rows but addProgressBar resets the row count to the number of bars on each
		// add.
		progressBarContainer = new JPanel(new GridLayout(2,1));
		
		ImageIcon image = getIconImage();

		if (image == null)
			image = ImageMgr.PROGRESS.getMediumIcon();
		
		AbstractForm.Bling bling = new AbstractForm.Bling (message, image);
		
		getContentPane().add(bling, BorderLayout.NORTH);
		getContentPane().add(progressBarContainer, BorderLayout.CENTER);
		
		/* Only add close button if it is a closeable operation */
		if (canCancel) {
			pClose = new EgenButton("Close");
			pClose.setFont(defaultFont);
			pClose.addActionListener(CloseAction());
			EgenButtonPanel buttonPanel = new EgenButtonPanel(pClose);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		}
		
		pack();
		// Width stays fixed while pack() picks the height, so each added bar makes the dialog
		// taller, not wider.
		setSize(WIDTH, getHeight());
		center();
	}
	
	/**
	 * Records autoRun on the dialog too; each task keeps its own bar's mode for setFailed and
	 * setCanceled.
	 */
	protected StatusBar addProgressBar(boolean autoRun) {
		StatusBar progressBar = new StatusBar(parent);
		this.autoRun = autoRun ;
		progressBar.addStatusField();
		// The default progress panel is swapped for one built with this dialog's paintString, font
		// and run mode.
		progressBar.removeProgressPanel();
		progressBar.addProgressPanel(new ProgressPanel(paintString, defaultFont, autoRun));	
		progressBarList.add(progressBar);
	
		GridLayout gridLayout = (GridLayout) progressBarContainer.getLayout();
		// Rows must match the bar count before the add, otherwise GridLayout would lay bars out in
		// extra columns.
		gridLayout.setRows(progressBarList.size());		
		progressBarContainer.add(progressBar);
		
		
		pack();
		setSize(WIDTH, getHeight());
		center();
		
		return progressBar;
	}
	
	private void addTask(final ProgressDialogTask task, final boolean autoRun ) {
			try {
					// Runs on the event thread and waits, so the bar exists and is set on the task
					// before executeTask reads it; calling this from the event thread itself
					// throws, and that is caught and only printed, leaving the bar null.
					SwingUtilities.invokeAndWait(new Runnable() {
								@Override
								public void run() {
										StatusBar progressBar = addProgressBar(autoRun);
										task.setProgressBar(progressBar);
										task.autoRun = autoRun;
								}
						});
				} catch (Throwable t) {
					t.printStackTrace();
				}

	}
	
	/**
	 * Runs a worker in its own thread
	 */
	public static final class ProgressDialogTaskExecutor{
		public static <T, V> void execute(SwingWorker<T, V> aWorker) {
			// Each worker gets a plain new thread rather than SwingWorker.execute's shared pool,
			// so any number of tasks run at once.
			new Thread(aWorker, "Shell ProgressDialog thread").start();
		}

	}

	
    /**
	 * executes in indeterminate (auto run) mode by default
	 * 
	 * @param task
	 */
	protected void executeTask(final ProgressDialogTask task) {
		executeTask(task, true);
		
	}
	
	/**
	 * execute in indeterminate or normal mode, depending on whether auto run is on
	 * @param task
	 * @param autoRun
	 */
	protected void executeTask(final ProgressDialogTask task, 
			final boolean autoRun) {
        // Add another task to the ref count
        taskRefCount++;
        
        // Add task to progress dialog box
        addTask(task, autoRun);
	 

        // Start the task's progress bar
        task.getProgressBar().Start();
        
        ProgressDialogTaskExecutor.execute(task);
        
	}
	
	
	
	
	
	/**
	 * stop the task's progress bar and decrement the active task count
	 * 
	 * @param task
	 */
    public void stopProgress(ProgressDialogTask task) {
		StatusBar progressBar = task.getProgressBar();
		progressBar.Stop();
        // Called exactly once per executeTask: the task's done() passes on only its first call.
        taskRefCount--;
    }
    
  
    ActionListener CloseAction()
    {
    	return new ActionListener () {
    		
			public void actionPerformed(ActionEvent e) {
				close();
			}
    		
    	};
    }

    public void done() 
    {
    	this.dispose();
    }
    
    public void close() {
    	done();
    }
    
    @Override
    public void setVisible(boolean b)
    {
    	// Hiding marks the dialog canceled and stops all bars; showing clears that, restarts bars
    	// and launches invokeMethod on a new thread each time it is shown.
    	if (false == b) {
    		Stop();
    		
    	} else {
    		
    		Start();
    	}

    	super.setVisible(b);
    }
    
	void Start ()
	{
		canceled = false;
    	for (StatusBar progbar : progressBarList) 
    		progbar.Start();
    	
    	invokeMethodRunner();
	}
	
	void Stop ()
	{
		// Start resets it, so a dialog shown again is no longer canceled.
		canceled = true;
		
    	for (StatusBar progbar : progressBarList) 
    		progbar.Stop();

	}
	
	/* Override this method in sub-classes to implement the method to be run */
	public void invokeMethod () {};
	
	/*
	 * Method to run invokeMethod() in its own thread 
	 */
	private void invokeMethodRunner() {
		new Thread() {
			
			public void run() {
				try {
					invokeMethod();
				} catch (Exception e) {
					// On failure the dialog hides itself from the worker thread, which also sets
					// canceled.
					setVisible(false);
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	public boolean isCanceled() { return canceled; }
	
	/**
	 * Inner class of the dialog; autoRun is the mode of this task's own bar, and the dialog passed
	 * in the constructor is the one notified when the task ends.
	 */
	public abstract class ProgressDialogTask extends SwingWorker<Object, String> {
    	
		public boolean failed = false;
		public boolean succeeded = false;
		public boolean canceled = false;
		public ProgressDialog progressDialog;
		public StatusBar progressBar;
		private boolean stopped = false;
		private boolean autoRun;
		
	    public ProgressDialogTask(ProgressDialog progressDialog) {
	    	this.progressDialog = progressDialog;
	    }
	    
	    // Progress Bar
	    
	    public StatusBar getProgressBar(){
	    	return progressBar ;
	    }
	    
	    public void setProgressBar(StatusBar progressBar){
	    	this.progressBar = progressBar;
	    }
	    
	    public void setStatusText(String s) {
	    	progressBar.setStatusText(s);
	    }
	    
	    protected void process(List<String> messages) {
	    	//Default implementation will display last message in the status area
	    	//of the progress window
	        String message = messages.get(messages.size() - 1);
	        setStatusText(message);
	    }
	    
	    /**
	     * This overrides SwingWorker.done, so it runs when the background work ends, or
	     * earlier when a set method calls it; only the first call reaches the dialog.
	     */
	    public void done() {
	    	if (stopped) return;
	    	stopped = true;
	    	progressDialog.stopProgress(this);
	    	if(isSucceeded()) progressBar.setComplete();
	    	
	    }
	    
	    // Failed
	    
	    public boolean isFailed() {
	    	return failed;
	    }
	    
	    public void setFailed() {
	    	failed = true;
	    	// An indeterminate bar has no meaningful value, so it is pinned to full before showing
	    	// the failed state.
	    	if(autoRun) progressBar.getProgressBar().setValue(100);
	    	progressBar.setFailed();
	    	done();
	    }
	    
	    // Canceled
	    public boolean isCanceled() {
	    	return canceled;
	    }
	    
	    public void setCanceled() {
	    	canceled = true;
	    	if(autoRun) progressBar.getProgressBar().setValue(100);
	    	progressBar.setCanceled();
	    	done();
	    }
	    
	    // Succeeded
	    
	    public boolean isSucceeded() {
	    	return succeeded;
	    }
	    
	    public void setSucceeded() {
	    	succeeded = true;
	    	progressBar.setSucceeded();
	    	done();
	    }
	}

	@Override
	public void windowClosing(WindowEvent we) {
		close();
	}
	
}
