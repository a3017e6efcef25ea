/*
 * Builds a 64-by-64 image button from a resource image scaled to fill it, with no margin and the
 * same hover-only green outline as GUIButton.
 */
package m3w.fw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class GUIIconButton extends JButton {

    /**
     * Its name lies under the "m3w" logger, so its warnings also reach handlers attached there,
     * such as Framework's log file.
     */
    private static final Logger logger = Logger.getLogger(GUIIconButton.class.getName());

    public GUIIconButton(final String iconURI) {
        // The path resolves against GUIManager's class, so a relative path is looked up in
        // that package. A missing resource, or one no image reader knows, leaves the button
        // without an icon.
        try (InputStream s = GUIManager.class.getResourceAsStream(iconURI)) {
            BufferedImage i = s == null ? null : ImageIO.read(s);
            if (i != null) {
                // Scaled to exactly 64 by 64 whatever its proportions, so a non-square image is
                // stretched to fit.
                Image img = i.getScaledInstance(64, 64, Image.SCALE_SMOOTH);
                ImageIcon ii = new ImageIcon(img);
                setIcon(ii);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "IOException while creating GUIIconButton \"" + iconURI + "\"", e);
        }
        setDefaults();
    }

    /**
     * Not opaque, so the white background is not filled; only the icon and the hover outline are
     * drawn.
     */
    private void setDefaults() {
        setOpaque(false);
        setBackground(Color.white);
        setMinimumSize(new Dimension(64, 64));
        setMaximumSize(new Dimension(64, 64));
        setPreferredSize(new Dimension(64, 64));
        // Zero margin lets the scaled icon use the whole 64-by-64 area.
        setMargin(new Insets(0, 0, 0, 0));
        setBorder(BorderFactory.createLineBorder(Color.green, 3));
        setBorderPainted(false);
        // Shows the green outline on mouse entry and hides it on exit.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setBorderPainted(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setBorderPainted(false);
            }
        });
    }
}
