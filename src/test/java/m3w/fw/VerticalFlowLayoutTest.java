/*
 * Checks that CustomLayout(0, 4, 4) stacks components top to bottom and starts a new column when
 * the panel's height runs out.
 */
package m3w.fw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class VerticalFlowLayoutTest {

    @Test
    void componentsRunTopToBottomAndWrapIntoANewColumn() {
        JPanel panel = new JPanel(new CustomLayout(0, 4, 4));
        for (int i = 0; i < 5; i++) {
            JButton b = new JButton("" + i);
            b.setPreferredSize(new Dimension(200, 64));
            panel.add(b);
        }
        // one column while the height is unknown: 5 * 64, 4 gaps between and 2 outside
        assertEquals(new Dimension(208, 5 * 64 + 4 * 4 + 2 * 4), panel.getPreferredSize());
        panel.setSize(500, 220);
        panel.doLayout();
        // 220 - 2 * 4 leaves room for three rows of 64 and their gaps
        assertEquals(4, panel.getComponent(0).getX());
        assertEquals(4, panel.getComponent(0).getY());
        assertEquals(4 + 64 + 4, panel.getComponent(1).getY());
        // Four rows would need 4 * 64 + 3 * 4 = 268 of the 212 left, so the fourth component
        // starts a new column at y 4.
        assertEquals(4, panel.getComponent(3).getY());
        // The second column's x is the left gap 4, plus the first column's width of 200, plus a
        // gap of 4, which is 208.
        assertEquals(4 + 200 + 4, panel.getComponent(3).getX());
        assertEquals(new Dimension(200, 64), panel.getComponent(4).getSize());
    }
}
