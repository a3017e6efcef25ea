/*
 * Gives buttons the launcher's look: large bold Verdana text aligned left, an opaque white fill, a
 * fixed 64-by-64 size, and a 3-pixel green outline painted only while the mouse is over the
 * button.
 */
package m3w.fw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class GUIButton extends JButton {

    public GUIButton() {
        setDefaults();
    }

    public GUIButton(final Icon icon) {
        super(icon);
        setDefaults();
    }

    public GUIButton(final String text) {
        super(text);
        setDefaults();
    }

    public GUIButton(final String text, final Icon icon) {
        super(text, icon);
        setDefaults();
    }

    /**
     * Each constructor calls this after its superclass constructor, so the text and icon it set
     * stay. Minimum, maximum and preferred sizes are all 64 by 64, so layouts that honour them
     * cannot stretch the button.
     */
    private void setDefaults() {
        setHorizontalAlignment(SwingConstants.LEFT);
        setFont(new Font("Verdana", Font.BOLD, 28));
        setOpaque(true);
        setBackground(Color.white);
        setMinimumSize(new Dimension(64, 64));
        setMaximumSize(new Dimension(64, 64));
        setPreferredSize(new Dimension(64, 64));
        setMargin(new Insets(0, 8, 0, 8));
        setBorder(BorderFactory.createLineBorder(Color.green, 3));
        setBorderPainted(false);
        // The border is made once; hovering only switches whether it is painted.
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
