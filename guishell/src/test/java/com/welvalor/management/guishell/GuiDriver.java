package com.welvalor.management.guishell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Drives windows from a test thread: modal calls are started on the event thread with
 * {@link #later}, their window is found with {@link #window} and its buttons pressed with
 * {@link #click}. Every wait gives up after 10 seconds.
 */
public final class GuiDriver {

    static final long WAIT_MS = 10000;

    private GuiDriver() {
    }

    public static void edt(Runnable r) throws Exception {
        // invokeAndWait throws if called on the event thread itself, so call this only from the
        // test thread.
        SwingUtilities.invokeAndWait(r);
    }

    public static <T> T call(Callable<T> c) throws Exception {
        // The list carries the result out of the lambda, and it may hold null.
        List<T> result = new ArrayList<T>();
        edt(() -> {
            try {
                result.add(c.call());
            } catch (Exception e) {
                // The wrapped exception reaches the test as an InvocationTargetException from
                // invokeAndWait.
                throw new RuntimeException(e);
            }
        });
        return result.get(0);
    }

    /** Runs a call that may block in a modal dialog on the event thread; the future gets its result. */
    public static <T> CompletableFuture<T> later(Callable<T> c) {
        CompletableFuture<T> f = new CompletableFuture<T>();
        // Returns at once. A modal dialog shown inside c runs its own event loop, so edt and call
        // keep working while it is open.
        SwingUtilities.invokeLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        // The condition is always evaluated on the event thread and at least once, with a 50 ms
        // pause between tries.
        while (!call(condition)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    public static String title(Window w) {
        // Other windows give null, which never equals a title.
        return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
    }

    /** The showing window of that type and title that holds a component matching p (if given). */
    public static <T extends Window> T window(Class<T> type, String title, Predicate<Component> p) throws Exception {
        List<T> found = new ArrayList<T>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && title.equals(title(w)) && (p == null || find(w, Component.class, p) != null)) {
                    found.add(type.cast(w));
                    return true;
                }
            return false;
        });
        return found.get(0);
    }

    /** The first component of that type in c (c included) matching p; call on the event thread. */
    public static <T extends Component> T find(Component c, Class<T> type, Predicate<? super T> p) {
        // Depth first, with c checked before its children.
        if (type.isInstance(c) && p.test(type.cast(c)))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, p);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Presses the button with that text later on the event thread, so a modal it opens does not block us. */
    public static void click(Container c, String text) throws Exception {
        // The lookup does not wait: the button must already be there.
        AbstractButton b = call(() -> find(c, AbstractButton.class, x -> text.equals(x.getText())));
        if (b == null)
            throw new AssertionError("no button " + text);
        // doClick runs later, so a modal it opens blocks the event thread and not the test.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Closes a window as its title bar close button does. */
    public static void close(Window w) {
        // Unlike dispose, this goes through the window's own close handling and listeners.
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }
}
