/*
 * Drives EgenDialog's modal popups, the non-modal message dialog and a BaseDialog subclass as a
 * server GUI would. Each blocking call runs through later, so the test thread stays free to find
 * the dialog with window, read its list rows, press a button, and then read the call's result from
 * the future. The PANE predicate tells JOptionPane-based popups apart from the BaseDialog window,
 * which can share a title with them.
 */
package com.welvalor.management.guishell.component;

import static com.welvalor.management.guishell.GuiDriver.call;
import static com.welvalor.management.guishell.GuiDriver.click;
import static com.welvalor.management.guishell.GuiDriver.close;
import static com.welvalor.management.guishell.GuiDriver.edt;
import static com.welvalor.management.guishell.GuiDriver.find;
import static com.welvalor.management.guishell.GuiDriver.later;
import static com.welvalor.management.guishell.GuiDriver.waitFor;
import static com.welvalor.management.guishell.GuiDriver.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.component.exception.ConstraintsViolatedException;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Dialogs and messages, as a server GUI calls them: each modal dialog is found and
 * answered from the test thread.
 */
@Timeout(60)
class DialogsTest {

    /**
     * Matches a JOptionPane inside a window; without it, window would also accept a plain dialog
     * that has the same title.
     */
    static final java.util.function.Predicate<Component> PANE = c -> c instanceof JOptionPane;

    /**
     * Reads every row of the first JList in the dialog on the event thread; the message dialogs
     * are expected to show one row per message line.
     */
    static List<String> lines(JDialog d) throws Exception {
        return call(() -> {
            ListModel<?> m = find(d, JList.class, l -> true).getModel();
            List<String> l = new ArrayList<String>();
            for (int i = 0; i < m.getSize(); i++)
                l.add(String.valueOf(m.getElementAt(i)));
            return l;
        });
    }

    @Test
    void messageDialogsBlockUntilOkAndShowOneListRowPerLine() throws Exception {
        // The popup blocks until it is answered, so it runs off the test thread, and the future
        // completes only after OK.
        CompletableFuture<Boolean> error = later(() -> {
            EgenDialog.error((Component) null, "Save failed", "Disk full\nNothing was written");
            return true;
        });
        JDialog d = window(JDialog.class, "Save failed", PANE);
        assertEquals(List.of("Disk full", "Nothing was written"), lines(d));
        // The call must still be blocked while the dialog is shown.
        assertFalse(error.isDone());
        click(d, "OK");
        assertTrue(error.get(10, TimeUnit.SECONDS));
        // After OK the dialog is disposed, not just hidden.
        assertFalse(call(d::isDisplayable));

        // no message at all still tells the user something
        CompletableFuture<Boolean> info = later(() -> {
            EgenDialog.info((Component) null, "Note", null);
            return true;
        });
        d = window(JDialog.class, "Note", PANE);
        assertEquals(List.of("Internal Error"), lines(d));
        click(d, "OK");
        assertTrue(info.get(10, TimeUnit.SECONDS));
    }

    @Test
    void questionsAnswerTrueOnlyForOkOrYes() throws Exception {
        // OK gives true, while closing the window and No both give false.
        CompletableFuture<Boolean> ok = later(() -> EgenDialog.doOkCancelQuestionPopup(null, "Delete", "Delete it?"));
        click(window(JDialog.class, "Delete", PANE), "OK");
        assertTrue(ok.get(10, TimeUnit.SECONDS));

        CompletableFuture<Boolean> closed = later(() -> EgenDialog.doOkCancelQuestionPopup(null, "Delete", "Delete it?"));
        close(window(JDialog.class, "Delete", PANE));
        assertFalse(closed.get(10, TimeUnit.SECONDS));

        CompletableFuture<Boolean> no = later(() -> EgenDialog.doYesNoQuestionPopup(null, "Stop", "Stop it?"));
        click(window(JDialog.class, "Stop", PANE), "No");
        assertFalse(no.get(10, TimeUnit.SECONDS));

        // a ticked force box counts only with OK
        CompletableFuture<boolean[]> forced = later(() -> EgenDialog.doOkCancelForceConfirm(null, "Remove", "Remove it?", "Force"));
        JDialog d = window(JDialog.class, "Remove", PANE);
        edt(() -> find(d, JCheckBox.class, c -> true).setSelected(true));
        click(d, "OK");
        // The two flags come back as { true, true } only for OK with the box ticked; below, Cancel
        // gives { false, false } even when the extra true argument is passed.
        assertArrayEquals(new boolean[] { true, true }, forced.get(10, TimeUnit.SECONDS));
        CompletableFuture<boolean[]> cancelled = later(() -> EgenDialog.doOkCancelForceConfirm(null, "Remove", "Remove it?", "Force", true));
        click(window(JDialog.class, "Remove", PANE), "Cancel");
        assertArrayEquals(new boolean[] { false, false }, cancelled.get(10, TimeUnit.SECONDS));

        // a cancelled choice gives back the default
        CompletableFuture<String> pick = later(() -> EgenDialog.doOkCancelSelections(null, "Level", "Pick one", new String[] { "low", "high" }, "low", null, null));
        JDialog p = window(JDialog.class, "Level", PANE);
        edt(() -> find(p, JComboBox.class, c -> true).setSelectedItem("high"));
        click(p, "Cancel");
        // The combo shows "high" when Cancel is pressed, yet the result is the default "low".
        assertEquals("low", pick.get(10, TimeUnit.SECONDS));
    }

    @Test
    void nonModalMessageReturnsAtOnceFollowsNewTextAndGoesOnOk() throws Exception {
        // The dialog is built and shown on the event thread; setVisible returns at once because it
        // is not modal.
        EgenNonModalMessageDialog m = call(() -> {
            EgenNonModalMessageDialog n = new EgenNonModalMessageDialog(null, "Copying", "Progress", JOptionPane.INFORMATION_MESSAGE, null);
            n.setVisible(true);
            return n;
        });
        JDialog d = window(JDialog.class, "Progress", PANE);
        edt(() -> m.setMessage("Copied 3 files"));
        assertEquals(List.of("Copied 3 files"), lines(d));
        click(d, "OK");
        // After OK, getDialog becomes null and the window is disposed; the check is polled until
        // both hold.
        waitFor(() -> m.getDialog() == null && !d.isDisplayable());
    }

    /** A server dialog built on BaseDialog whose OK checks its fields first. */
    static class RenameDialog extends BaseDialog {
        /**
         * Counts okAction runs; okAction always throws, so every OK goes down the constraint-error
         * path.
         */
        final AtomicInteger okRuns = new AtomicInteger();

        RenameDialog() {
            // No owner frame, title "Rename", modal, and a null last argument.
            super((JFrame) null, "Rename", true, null);
        }

        @Override
        public void okAction(Object context) throws ConstraintsViolatedException {
            okRuns.incrementAndGet();
            throw new ConstraintsViolatedException("name taken");
        }
    }

    @Test
    void baseDialogOkRunsItsActionOnceAndCancelJustCloses() throws Exception {
        // setup is run on the event thread before showMe.
        RenameDialog r = call(() -> {
            RenameDialog x = new RenameDialog();
            x.setup();
            return x;
        });
        // showMe blocks while the modal dialog is up, so it runs through later and its future ends
        // only after Cancel.
        CompletableFuture<Boolean> shown = later(() -> {
            r.showMe();
            return true;
        });
        // With no predicate, any JDialog titled Rename matches; it is the only one yet, because
        // the error popup does not exist before OK.
        JDialog d = window(JDialog.class, "Rename", null);
        // a violated constraint keeps the dialog up and shows why; the next OK tries again
        for (int run = 1; run <= 2; run++) {
            click(d, "OK");
            // The error popup has the same title, so PANE is what tells it apart from the Rename
            // dialog.
            JDialog err = window(JDialog.class, "Rename", PANE);
            assertEquals(List.of("name taken"), lines(err));
            click(err, "OK");
            waitFor(() -> !err.isDisplayable());
            // Each OK press runs okAction once more: 1, then 2.
            assertEquals(run, r.okRuns.get());
            assertTrue(call(r::isShowing));
        }
        click(d, "Cancel");
        assertTrue(shown.get(10, TimeUnit.SECONDS));
        assertFalse(call(r::isDisplayable));

        // This dialog is built without setup and never gets an OK press.
        RenameDialog c = call(RenameDialog::new);
        // OK is off until a field reports a change
        edt(() -> {
            c.notifyChange(false);
            c.propertyChange(new PropertyChangeEvent(this, "valueChanged", false, true));
        });
        // After notifyChange(false) and then a "valueChanged" event going from false to true, the
        // OK button is expected to be enabled.
        assertTrue(call(() -> c.getOkButton().isEnabled()));
        later(() -> {
            c.showMe();
            return true;
        });
        click(window(JDialog.class, "Rename", null), "Cancel");
        waitFor(() -> !c.isDisplayable());
        // Cancel closed it without any okAction run.
        assertEquals(0, c.okRuns.get());
    }
}
