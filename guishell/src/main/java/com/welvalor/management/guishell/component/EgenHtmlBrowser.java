package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.resources.help.HelpMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Swing HTML viewer with a URL field and back/forward buttons driven by a history list of page URL
 * strings.
 */
public class EgenHtmlBrowser extends EgenPanelNews {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenHtmlBrowser.java,v 1.9 2015/02/20 16:53:26 jdoe Exp $";
    /**
     * History in first-visit order; each URL string appears once, since showPage adds only unseen
     * entries.
     */
    private ArrayList<String> pageList = new ArrayList<String>();

    protected EgenButton back;
    protected EgenButton forward;
    protected JTextField urlString = null;
    protected JTextPane browser = null;
    protected JScrollPane pane = null;
    protected boolean browserMode = true;

    /**
     * The cshPrefix is present if we are in context sensitive help mode.
     */
    protected String cshPrefix = null;

    public EgenHtmlBrowser(String title, String url) {
        this(title, url, true, true, true);
    }

    public EgenHtmlBrowser(String title, String url, boolean showHeader) {
        this(title, url, showHeader, true, true);
    }

    public EgenHtmlBrowser(String title, String url, boolean showHeader, boolean showVerticalScroll, boolean showHorizontalScroll) {
        this(title, url, showHeader, showVerticalScroll, showHorizontalScroll, false);
    }

    /**
     * When utf8 is true the HTML content type carries a UTF-8 charset; browserMode is always true
     * here, so plain text is never used.
     */
    public EgenHtmlBrowser(String title, String url, boolean showHeader, boolean showVerticalScroll, boolean showHorizontalScroll, boolean utf8) {
        super(title);
        ((BorderLayout) getLayout()).setHgap(0);
        ((BorderLayout) getLayout()).setVgap(0);
        EgenUtil.setBaseStyle(this);
        // Starts outside context-sensitive help mode; setCSHmode must be called to enter it.
        clearCSHmode();

        urlString = new JTextField("");
        urlString.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Text that does not form a valid URL, or a page that fails to load, leaves
                    // the view unchanged.
                    showPage(new URL(urlString.getText()));
                } catch (Exception e1) {
                    // we ignore these
                }
            }
        });

        browser = new JTextPane();
        if (EgenStyle.getScaleFactor() > 1) {
            // On scaled displays the pane uses the component font instead of the HTML default
            // sizes.
            browser.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
        }
        String contentType = (browserMode ? (utf8 ? "text/html;charset=UTF-8" : "text/html") : "text/plain");
        browser.setFont(EgenStyle.getFont());
        browser.setContentType(contentType);
        browser.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // A quadruple click shows the raw HTML source of the current document in a dialog.
                if (event.getClickCount() == 4) {
                    EgenDialog.showMessageDialog(browser, browser.getText(), "Source Code", JOptionPane.INFORMATION_MESSAGE, null);
                }
            }
        });

        browser.setEditable(false);
        EgenUtil.installEditMenu(browser);
        EgenUtil.setStyle(browser);
        browser.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event) {
                HyperlinkEvent.EventType type = event.getEventType();
                URL u = event.getURL();
                if (type == HyperlinkEvent.EventType.ACTIVATED) {

                    // are we in context sensitive help mode?
                    if (isCSHmode()) {
                        // In help mode the link's raw href text, not the resolved URL, is appended
                        // to the prefix, e.g. prefix "help" and href "a.html" give "help/a.html".
                        String newUrl = cshPrefix + "/" + event.getDescription();
                        HelpMgr.makeCustomHelp(newUrl, HelpMgr.NYI, "Context Sensitive Help").showHelp();
                    } else {
                        // normal mode
                        if (u != null) {
                            showPage(u);
                            urlString.setText(u.toExternalForm());
                        }
                        String desc = event.getDescription();
                        // A "#name" link scrolls to that anchor in the current document, after any
                        // page load above.
                        if (desc != null && desc.startsWith("#")) {
                            desc = desc.substring(1);
                            browser.scrollToReference(desc);
                        }
                    }
                }
            }
        });
        // The URL string itself is shown as text first, so it stays visible if it cannot be
        // loaded.
        browser.setText(url);
        if (url != null) {
            try {
                showPage(new URL(url));
                urlString.setText(url);
            } catch (Exception e) {
                // we ignore these
            }
        }
        // Must run before the buttons exist; gotoTop only touches the text pane.
        gotoTop();
        back = new EgenButton(null, "Back", ImageMgr.BACK.getSmallIcon());
        back.addAction(new Runnable() {
            public void run() {
                goBack();
            }
        });

        forward = new EgenButton(null, "Foward", ImageMgr.FORWARD.getSmallIcon());
        forward.addAction(new Runnable() {
            public void run() {
                goForward();
            }
        });

        pane = new JScrollPane(browser);
        EgenUtil.setStyle(pane);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        if (showVerticalScroll) {
            pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        }
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        if (showHorizontalScroll) {
            pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        }

        // Must come after back, forward, pane and urlString are created, since it enables each of
        // them.
        setReadOnly(false);

        EgenPanelBase ops = new EgenPanelBase(null);
        int s = EgenStyle.getOffset();
        ops.setLayout(new GridLayout(1, 2, s, s));
        ops.setNoBorder();
        ops.add(back);
        ops.add(forward);
        EgenPanelNews ctrl = new EgenPanelNews(null);
        ctrl.addWest(ops);
        ctrl.addCenter(urlString);
        if (showHeader) {
            this.addNorth(ctrl);
        }
        this.addCenter(pane);
    }

    /**
     * Moves one entry back in the history; at the first entry, or when no page is shown yet,
     * nothing happens.
     */
    public void goBack() {
        try {
            URL currentUrl = browser.getPage();
            int pageIndex = pageList.indexOf(currentUrl.toString());
            showPage(new URL(pageList.get(pageIndex - 1)));
        } catch (Exception e) {
        }
    }

    /**
     * Moves one entry forward in the history; at the last entry, or when no page is shown yet,
     * nothing happens.
     */
    public void goForward() {
        try {
            URL currentUrl = browser.getPage();
            int pageIndex = pageList.indexOf(currentUrl.toString());
            showPage(new URL(pageList.get(pageIndex + 1)));
        } catch (Exception e) {
        }
    }

    /**
     * Displays a URL in the browser.
     */
    public void showPage(URL pageUrl) {
        try {
            // Open a connection to a URL and read it into a string.
            StringBuilder out = new StringBuilder();
            // The content is always decoded as UTF-8, whatever charset the server declares.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(pageUrl.openStream(), "UTF-8"))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // readLine drops line breaks, so each line gets its own back.
                    out.append(inputLine).append('\n');
                }
            }

            setOutput(out.toString());
            gotoTop();

            // after the page is displayed, record the URL the browser reports
            // in the history if it is not there yet, so that back/forward can
            // find it.
            browser.getDocument().putProperty(Document.StreamDescriptionProperty, pageUrl);
            URL newUrl = browser.getPage();
            int size = pageList.size();
            int index = pageList.indexOf(newUrl.toString());
            // Only URLs not already in the history are added, so revisiting a page keeps its
            // earlier position.
            if (size <= 0 || index == -1) {
                pageList.add(newUrl.toString());
            }
        } catch (Exception e) {
            // we ignore this, but should log it
        }
    }

    private static String startToken = "<img src=\"";
    private static int startTokenLen = startToken.length();
    private static String endToken = "\"";
    private static int endTokenLen = endToken.length();

    /**
     * Rewrites each img src value into a URL resolved from the classpath relative to this class,
     * then shows the result; null or empty input leaves the pane unchanged.
     */
    private void setOutput(String input) {
        if (input == null || input.length() == 0) {
            return;
        }

        int cp = 0;
        StringBuffer sb = new StringBuffer();

        try {
            // The next search starts just past the closing quote of the previous src value.
            for (int markIdx = input.indexOf(startToken); markIdx > -1; markIdx = input.indexOf(startToken, cp + endTokenLen)) {
                int imgIdx = markIdx + startTokenLen;
                sb.append(input.substring(cp, imgIdx));
                int imgEnd = input.indexOf(endToken, imgIdx);
                if (imgEnd < 0) {
                    // the text up to here is copied already
                    cp = imgIdx;
                    break;
                }
                String imageSpec = input.substring(imgIdx, imgEnd);
                URL imageUrl = EgenHtmlBrowser.class.getResource(imageSpec);
                // A src value that does not resolve on the classpath is dropped, leaving an empty
                // src.
                if (imageUrl != null) {
                    sb.append(imageUrl.toString());
                }
                // cp points at the closing quote, so it is copied with the next chunk.
                cp = imgEnd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The remainder from the last position is appended even when the loop stops early.
        sb.append(input.substring(cp));
        browser.setText(sb.toString());
    }

    public void clearHistory() {
        pageList.clear();
    }

    public void gotoTop() {
        browser.setCaretPosition(0);
    }

    /**
     * Read-only disables the whole panel, its scroll pane, both buttons, the text pane and the URL
     * field.
     */
    public void setReadOnly(boolean flag) {
        setEnabled(!flag);
        pane.setEnabled(!flag);
        back.setEnabled(!flag);
        forward.setEnabled(!flag);
        browser.setEnabled(!flag);
        urlString.setEnabled(!flag);
    }

    public void setHtml(String html) {
        browser.setText(html);
        gotoTop();
    }

    /**
     * Parses the HTML into a new document; on a parse failure the current document stays.
     */
    public void setHtmlDoc(String html) {
        Reader stringReader = new StringReader(html);
        HTMLEditorKit htmlKit = new HTMLEditorKit();
        HTMLDocument htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();
        try {
            htmlKit.read(stringReader, htmlDoc, 0);
            browser.setDocument(htmlDoc);
        } catch (Exception e) {
            // nothing to do
        }
    }

    public String getHtml() {
        return browser.getText();
    }

    /**
     * returns the JEditorPane if someone else wants to do some configuration on it
     */
    public JEditorPane getEditor() {
        return browser;
    }

    /**
     * used to test if we are in context sensitive mode
     * 
     * @return true if a context sensitive help prefix is set
     */
    public boolean isCSHmode() {
        return cshPrefix != null;
    }

    /**
     * used to turn off context sensitive mode
     */
    public void clearCSHmode() {
        cshPrefix = null;
    }

    /**
     * used to turn on context sensitive mode. The prefix is added to all links that are clicked. Pass a null or "" for the prefix to disable CSH mode.
     * 
     * @param prefix the prefix for clicked links, or null/"" to disable
     */
    public void setCSHmode(String prefix) {
        if (EgenUtil.isEmptyString(prefix)) {
            cshPrefix = null;
        } else {
            cshPrefix = prefix;
        }
    }
}
