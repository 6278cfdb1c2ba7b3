/*
 * Drives a form and a progress dialog on the Swing event thread through GuiDriver, from the test
 * thread. A NameForm in a FormDialog must keep OK off while the required field is empty. A server
 * refusal must show as an error dialog that leaves the form open. Cancel and an error-only form
 * must close without submitting. A ProgressDialog subclass runs a passing and a failing task, and
 * the test checks each bar and a single summary. The shell instance is created once first, because
 * the dialogs ask it about itself.
 */
package com.welvalor.management.guishell.form;

import static com.welvalor.management.guishell.GuiDriver.call;
import static com.welvalor.management.guishell.GuiDriver.click;
import static com.welvalor.management.guishell.GuiDriver.edt;
import static com.welvalor.management.guishell.GuiDriver.find;
import static com.welvalor.management.guishell.GuiDriver.later;
import static com.welvalor.management.guishell.GuiDriver.waitFor;
import static com.welvalor.management.guishell.GuiDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.component.EgenString;
import com.welvalor.management.guishell.component.StatusBar;
import com.welvalor.management.guishell.form.progress.ProgressDialog;
import com.welvalor.management.guishell.form.progress.ProgressPanel;
import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Forms and progress, as a server GUI uses them: a form in a FormDialog, and a
 * ProgressDialog subclass running its tasks.
 */
@Timeout(60)
class FormsTest {

    @BeforeAll
    static void shell() throws Exception {
        // the dialogs ask the running shell which kind it is
        PanShell.readProps();
        // getInstance runs on the event thread, since it builds Swing parts.
        edt(PanShell::getInstance);
    }

    /** A server form with one required name; the name "taken" is refused by the server. */
    static class NameForm extends AbstractForm {
        final EgenString name = new EgenString(null, true);
        /**
         * Written by submitAsync and read by the test thread; volatile makes that write visible
         * across threads.
         */
        volatile String saved;

        NameForm() {
            add(name, BorderLayout.CENTER);
        }

        @Override
        public String getPreferredTitle() {
            return "New Name";
        }

        @Override
        protected void submitAsync() throws Exception {
            // Throwing is how a server refusal reaches the user: the message is shown as "Error: "
            // followed by it, and saved stays null.
            if ("taken".equals(name.getValue()))
                throw new Exception("Name taken is in use");
            saved = name.getValue();
        }
    }

    /**
     * Builds the dialog on the event thread, then calls setVisible through later, because a modal
     * setVisible does not return until the dialog closes. The window wait finds the dialog titled
     * by getPreferredTitle whose content is this form.
     */
    static FormDialog show(NameForm f) throws Exception {
        FormDialog d = call(() -> {
            FormDialog x = new FormDialog(null, ImageMgr.USER.getMediumIcon().getImage());
            x.setForm(f);
            return x;
        });
        later(() -> {
            d.setVisible(true);
            return true;
        });
        window(JDialog.class, "New Name", c -> c == f);
        return d;
    }

    /** On the event thread. */
    static JButton ok(FormDialog d) {
        // Gives null when no button matches, which the Cancel check below relies on.
        return find(d, JButton.class, b -> "OK".equals(b.getText()));
    }

    @Test
    void formSubmitsOnlyValidInputShowsServerErrorsAndClosesWhenDone() throws Exception {
        NameForm f = call(NameForm::new);
        FormDialog d = show(f);
        // a required field left empty keeps OK off
        assertFalse(call(() -> ok(d).isEnabled() || f.canSubmit()));

        edt(() -> f.name.setValue("taken"));
        // Any non-empty value enables OK; the refusal comes only from submitAsync.
        assertTrue(call(() -> ok(d).isEnabled()));
        click(d, "OK");
        // The error dialog carries the form's title and holds a JOptionPane, which tells it apart
        // from the form dialog.
        JDialog err = window(JDialog.class, "New Name", c -> c instanceof JOptionPane);
        // The message is the first element of a JList inside the option pane.
        assertEquals("Error: Name taken is in use", call(() -> find(err, JList.class, l -> true).getModel().getElementAt(0)));
        click(err, "OK");
        // Waiting for disposal keeps the next check from seeing the error dialog still up.
        waitFor(() -> !err.isDisplayable());
        // the form stays up for correction
        assertTrue(call(d::isShowing));
        assertNull(f.saved);

        edt(() -> f.name.setValue("alice"));
        click(d, "OK");
        // A successful submit disposes the form dialog.
        waitFor(() -> !d.isDisplayable());
        assertEquals("alice", f.saved);
    }

    @Test
    void cancelClosesWithoutSubmittingAndAnErrorFormOnlyCloses() throws Exception {
        NameForm f = call(NameForm::new);
        edt(() -> f.name.setValue("bob"));
        FormDialog d = show(f);
        // a server call that only warned passes no error list
        later(() -> {
            f.multiCallResultsMessage(null, null, null, List.of("Disk almost full"));
            return true;
        });
        JDialog warn = window(JDialog.class, "New Name", c -> c instanceof JOptionPane);
        click(warn, "OK");
        waitFor(() -> !warn.isDisplayable());
        // Cancel closes without calling submitAsync, so saved stays null although the field holds
        // "bob".
        click(d, "Cancel");
        waitFor(() -> !d.isDisplayable());
        assertNull(f.saved);

        // a form that could not be built shows only its message, and OK just closes it
        NameForm e = call(() -> new NameForm() {
            {
                removeAll();
                doErrorForm(ImageMgr.DIALOG_ERROR.getMediumIcon(), "The server has no names");
            }
        });
        FormDialog ed = show(e);
        // An error form offers only OK.
        assertNull(call(() -> find(ed, JButton.class, b -> "Cancel".equals(b.getText()))));
        click(ed, "OK");
        waitFor(() -> !ed.isDisplayable());
        assertNull(e.saved);
    }

    @Test
    void progressDialogMarksThePassedAndTheFailedTaskAndReportsOnceBothEnded() throws Exception {
        // Both lists and the future are touched by the task threads and read by the test thread,
        // so they are thread-safe.
        List<ProgressDialog.ProgressDialogTask> tasks = new CopyOnWriteArrayList<ProgressDialog.ProgressDialogTask>();
        List<String> failures = new CopyOnWriteArrayList<String>();
        CompletableFuture<String> summary = new CompletableFuture<String>();
        ProgressDialog p = call(() -> new ProgressDialog((JFrame) null, "Apply", "Applying changes...", true, null, false, true) {
            @Override
            public void invokeMethod() {
                // Two tasks: "good" sleeps 500 ms and succeeds, "bad" fails at once. Their ends
                // therefore come apart in time.
                for (String host : new String[] { "good", "bad" }) {
                    ProgressDialogTask t = new ProgressDialogTask(this) {
                        @Override
                        protected Object doInBackground() {
                            try {
                                // Published text shows in the task's own status bar label; the
                                // failure text later replaces it.
                                publish("Applying at " + host);
                                if (host.equals("bad"))
                                    throw new Exception("refused");
                                Thread.sleep(500);
                                setSucceeded();
                            } catch (Exception e) {
                                failures.add(host);
                                publish(host + " " + e.getMessage());
                                // A failed task's bar is drawn in EgenStyle.getTaskFailedColor, as
                                // the checks below expect.
                                setFailed();
                            }
                            return null;
                        }
                    };
                    tasks.add(t);
                    executeTask(t);
                }
            }

            // as the shell's own callers do: one summary once the last task has ended
            @Override
            public void stopProgress(ProgressDialogTask task) {
                super.stopProgress(task);
                // After super.stopProgress, a taskRefCount of 0 means the task that just ended was
                // the last one. With "bad" listed as failed and one task succeeded, the summary
                // reads "failed [bad], succeeded 1".
                if (taskRefCount == 0)
                    summary.complete("failed " + failures + ", succeeded " + tasks.stream().filter(x -> x.isSucceeded()).count());
            }
        });
        edt(() -> {
            // Made non-modal so setVisible returns and the edt call does not block the test.
            p.setModal(false);
            p.setVisible(true);
        });
        JDialog d = window(JDialog.class, "Apply", null);
        // The summary future alone is not enough: both tasks must be done before their bars are
        // read.
        waitFor(() -> tasks.size() == 2 && tasks.get(0).isDone() && tasks.get(1).isDone());
        assertEquals("failed [bad], succeeded 1", summary.get(10, TimeUnit.SECONDS));

        StatusBar good = tasks.get(0).getProgressBar(), bad = tasks.get(1).getProgressBar();
        // Label updates reach the event thread later, so the test polls until the failure text
        // appears.
        waitFor(() -> "bad refused".equals(find(bad, JLabel.class, l -> l.getText().length() > 0).getText()));
        JProgressBar g = good.getProgressBar(), b = bad.getProgressBar();
        // The passed bar is full at 100, determinate, and not in the failed color.
        assertTrue(call(() -> g.getValue() == 100 && !g.isIndeterminate() && !g.getForeground().equals(EgenStyle.getTaskFailedColor())));
        // The failed bar is also full, but paints its string and uses the failed color.
        assertTrue(call(() -> b.getValue() == 100 && b.isStringPainted() && b.getForeground().equals(EgenStyle.getTaskFailedColor())));
        click(d, "Close");
        waitFor(() -> !d.isDisplayable());

        // a bar with a larger range is full once complete
        ProgressPanel big = call(ProgressPanel::new);
        // setComplete fills the bar to its maximum, 250 here, not to a fixed 100.
        edt(() -> {
            big.setMaximum(250);
            big.setComplete();
        });
        assertEquals(250, (int) call(() -> big.getProgressBar().getValue()));
    }
}
