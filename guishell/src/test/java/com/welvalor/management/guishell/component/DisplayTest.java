/*
 * Builds server-view pieces (a labelled form, a header, a count banner, a button panel) into an
 * EgenFrame and checks that they show and run their actions. It also covers the HTML browser's
 * link following and back/forward history, a footer link that opens a detail popup, saveFile's
 * failure on a missing folder, and GuiUtilities.runOffEventThread. GUI work goes through
 * GuiDriver's call and edt on the event thread, and polled waits cover anything that settles
 * later.
 */
package com.welvalor.management.guishell.component;

import static com.welvalor.management.guishell.GuiDriver.call;
import static com.welvalor.management.guishell.GuiDriver.click;
import static com.welvalor.management.guishell.GuiDriver.edt;
import static com.welvalor.management.guishell.GuiDriver.find;
import static com.welvalor.management.guishell.GuiDriver.waitFor;
import static com.welvalor.management.guishell.GuiDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.actions.EgenAction;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.GuiUtilities;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Display and layout pieces, as a server GUI builds its views from them.
 */
@Timeout(60)
class DisplayTest {

    @Test
    void serverViewBuiltFromThePiecesShowsAndRunsItsActions() throws Exception {
        AtomicInteger refreshes = new AtomicInteger();
        List<String> started = new ArrayList<String>();
        EgenFrame f = call(() -> {
            EgenPanelBag form = new EgenPanelBag();
            form.addComp(new EgenLabel("Name", "The user name", true), new EgenConstant("alice"));
            form.addComp(new EgenLabel("Role"), new EgenHtmlConstant("<b>admin</b>", null));
            form.addFiller();
            EgenPanelNews view = new EgenPanelNews("Users");
            view.addNorth(new EgenFormHeader(ImageMgr.USER.getMediumIcon(), "One user"));
            view.addCenter(form);
            EgenTextInfo banner = new EgenTextInfo(ImageMgr.USER.getSmallIcon(), "Selected");
            // A count of 2 of 5 is expected to show as the label text " (2/5)".
            banner.setCount(this, 2, 5);
            view.addWest(banner);
            // The Runnable given to the frame is expected to run once, when start is called.
            EgenFrame frame = new EgenFrame("Users", view, () -> started.add("run"));
            // The action's listener counts Refresh clicks; the button is found below by its text.
            frame.addBottom(new EgenButtonPanel(new EgenAction("Refresh", "Reload the users", null, e -> refreshes.incrementAndGet())));
            // each side takes one panel
            assertFalse(frame.addBottom(new EgenPanelFlow(null)));
            frame.start();
            return frame;
        });
        try {
            // Waits until the frame titled Users is showing before anything is checked.
            window(EgenFrame.class, "Users", null);
            assertEquals(List.of("run"), started);
            assertEquals(" (2/5)", call(() -> find(f, JLabel.class, l -> l.getText().startsWith(" (")).getText()));
            click(f, "Refresh");
            // The click count is polled rather than read once.
            waitFor(() -> refreshes.get() == 1);
        } finally {
            // not closed: an EgenFrame's close ends the program
            edt(f::dispose);
        }
    }

    /**
     * Fires an ACTIVATED hyperlink event on the event thread, as a user's click on the link would.
     */
    static void activate(JEditorPane pane, URL url, String href) throws Exception {
        edt(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, url, href)));
    }

    /**
     * Finds the browser's toolbar button by its tooltip text, as it stands.
     */
    static AbstractButton button(EgenHtmlBrowser b, String tip) throws Exception {
        return call(() -> find(b, AbstractButton.class, x -> tip.equals(x.getToolTipText())));
    }

    @Test
    void htmlBrowserFollowsALinkAndGoesBackAndForward(@TempDir Path dir) throws Exception {
        // with no page shown yet there is nowhere to go
        EgenHtmlBrowser empty = call(() -> new EgenHtmlBrowser("Help", null));
        // With no page loaded, pressing both history buttons must not throw.
        edt(button(empty, "Back")::doClick);
        edt(button(empty, "Foward")::doClick);

        // The paragraph in the second page is split by a newline, so the rendered text is expected
        // to read "Second page".
        Path second = Files.writeString(dir.resolve("second.html"), "<html><body><p>Second\npage</p></body></html>");
        URL secondUrl = second.toUri().toURL();
        Path first = Files.writeString(dir.resolve("first.html"),
            "<html><body><p>First page</p><a href=\"" + secondUrl + "\">next</a></body></html>");
        EgenHtmlBrowser b = call(() -> new EgenHtmlBrowser("Help", first.toUri().toURL().toString()));
        assertTrue(call(() -> b.getHtml().contains("First page")));

        activate(b.getEditor(), secondUrl, secondUrl.toString());
        // the words on two lines of the file stay two words
        assertTrue(call(() -> b.getEditor().getDocument().getText(0, b.getEditor().getDocument().getLength()).contains("Second page")));
        AbstractButton back = button(b, "Back");
        AbstractButton forward = button(b, "Foward");
        edt(back::doClick);
        assertTrue(call(() -> b.getHtml().contains("First page")));
        // at the first page there is nothing further back
        edt(back::doClick);
        assertTrue(call(() -> b.getHtml().contains("First page")));
        edt(forward::doClick);
        assertTrue(call(() -> b.getHtml().contains("Second")));
    }

    @Test
    void saveFileReportsAWriteThatFailed(@TempDir Path dir) throws Exception {
        // A write into an existing folder stores the text exactly.
        EgenUtil.saveFile(dir.resolve("saved.txt").toString(), "text");
        assertEquals("text", Files.readString(dir.resolve("saved.txt")));
        // The parent folder does not exist, so the write must fail with IOException.
        assertThrows(IOException.class, () -> EgenUtil.saveFile(dir.resolve("no/such/folder.txt").toString(), "text"));
    }

    @Test
    void footerLinkOpensItsDetails() throws Exception {
        EgenFormFooter footer = call(() -> new EgenFormFooter("Why a name?", "Names identify users on the server."));
        JTextPane link = call(() -> find(footer, JTextPane.class, p -> true));
        // The link opens a modal popup, so the event is posted with invokeLater and this thread
        // stays free to find and answer it; the event carries no URL and an empty description.
        SwingUtilities.invokeLater(() -> link.fireHyperlinkUpdate(new HyperlinkEvent(link, HyperlinkEvent.EventType.ACTIVATED, null, "")));
        JDialog d = window(JDialog.class, "Why a name?", c -> c instanceof JOptionPane);
        click(d, "OK");
        waitFor(() -> !d.isDisplayable());
    }

    @Test
    void runOffEventThreadWaitsForTheTaskWhileTheEventThreadStaysLive() throws Exception {
        List<String> order = new ArrayList<String>();
        edt(() -> {
            // Called on the event thread; the order expected below, "event", "task", "after",
            // shows that the event thread kept running events while the task ran, and that the
            // call returned only after the task finished.
            GuiUtilities.runOffEventThread(null, () -> {
                try {
                    // would deadlock if the event thread were simply blocked
                    EventQueue.invokeAndWait(() -> order.add("event"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                order.add("task");
            });
            order.add("after");
        });
        assertEquals(List.of("event", "task", "after"), order);
    }
}
