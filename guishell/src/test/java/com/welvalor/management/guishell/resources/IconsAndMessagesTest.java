/*
 * Checks image lookup by setting name and by file name, including the UNKNOWN placeholder used
 * when an image is missing, resizing, and caching. It also checks message lookup: getString
 * forgives a missing or oddly cased key, while getMessage does not. PanShell.readProps supplies
 * the image.<name> settings.
 */
package com.welvalor.management.guishell.resources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.resources.messages.MessagesBundle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class IconsAndMessagesTest {

    @Test
    void namedImagesFallBackToThePlaceholder() throws Exception {
        PanShell.readProps();
        // No image.<name> setting: the UNKNOWN placeholder at the asked size.
        ImageIcon missing = ImageMgr.get("no-such-image", 16);
        assertTrue(missing.getDescription().endsWith("/16x16/unknown.png"), missing.getDescription());
        // image.addconnection=egen:ADDPAN, whose file is missing: the placeholder, scaled, cached.
        ImageIcon add = ImageMgr.get("addconnection", 32);
        assertEquals(32, add.getIconWidth());
        assertSame(add, ImageMgr.get("addconnection", 32));
        // getSmall gives a 16-pixel icon.
        assertEquals(16, ImageMgr.getSmall("brandicon").getIconWidth());
    }

    @Test
    void egenNamesResolveToBuiltInImages() throws Exception {
        // Size -1 takes the built-in 16x16 placeholder as it is. An unknown egen name throws
        // instead of falling back.
        ImageIcon unknown = ImageMgr.getByFilename("egen:unknown", -1);
        assertTrue(unknown.getDescription().endsWith("/16x16/unknown.png"));
        assertThrows(RuntimeException.class, () -> ImageMgr.getByFilename("egen:NOSUCH", 16));
        byte[] png = ImageMgr.getImageFileBytes("egen:UNKNOWN");
        // The first four bytes are the PNG signature, so the raw file bytes come back unchanged.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
    }

    @Test
    void aFileImageAskedForAtASizeFirstIsResizedToIt() throws Exception {
        // a 32 pixel picture beside the shell's code base
        File png = new File(new URL(PanShell.getCodeBase(true) + "/sized.png").toURI());
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
        // The first lookup at 16 gives a resized icon; the later lookup at -1 still gets the
        // 32-pixel picture, so a sized entry does not replace the native one.
        assertEquals(16, ImageMgr.getByFilename("sized.png", 16).getIconWidth());
        assertEquals(32, ImageMgr.getByFilename("sized.png", -1).getIconWidth());
    }

    @Test
    void messagesByLowerCaseKeyAndWithParameters() {
        MessagesBundle bundle = MessagesBundle.getInstance();
        // getString trims the key and matches it in lower case. An unknown key comes back as the
        // lower-cased key, and an empty key gives an empty string.
        assertEquals("Paste", bundle.getString(" Paste "));
        assertEquals("no such key", bundle.getString("No Such Key"));
        assertEquals("", bundle.getString(""));
        assertEquals("Hello, Sam.", bundle.getMessage("greetings", "Sam"));
        // Only the end of the text is checked, because the date part depends on when and where it
        // runs.
        String text = bundle.getMessage("template", "Alert", 7, new java.util.Date());
        assertTrue(text.endsWith(", Alert number 7."), text);
        // Only getString forgives a missing or upper-case key.
        assertThrows(MissingResourceException.class, () -> bundle.getMessage("Greetings", "Sam"));
        assertThrows(MissingResourceException.class, () -> bundle.getMessage("nosuch", "a", 1));
    }
}
