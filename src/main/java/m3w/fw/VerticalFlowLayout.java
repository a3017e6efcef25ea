/*
 * Places the visible components at their preferred sizes, top to bottom, starting a new column to
 * the right when the next one would overrun the height. preferredLayoutSize reports a single
 * column, and layoutContainer wraps. During layout each column's y is counted from 0. When a
 * column ends, placeColumn shifts it down by the top inset, the gap and its alignment share of the
 * leftover height.
 */
package m3w.fw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out top to bottom at their preferred sizes, and starts a new column to the
 * right when the container's height runs out.
 */
public class VerticalFlowLayout implements LayoutManager {

    public static final int TOP = 0;

    private int align;
    private int hgap;
    private int vgap;

    public VerticalFlowLayout() {
        this(TOP, 5, 5);
    }

    public VerticalFlowLayout(int align) {
        this(align, 5, 5);
    }

    /**
     * The vertical gap comes before the horizontal one here.
     */
    public VerticalFlowLayout(int align, int vgap, int hgap) {
        this.align = align;
        this.vgap = vgap;
        this.hgap = hgap;
    }

    public int getHgap() {
        return hgap;
    }

    public int getVgap() {
        return vgap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * One column holding every visible component.
     */
    @Override
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            Dimension size = new Dimension(0, 0);
            for (Component m : target.getComponents()) {
                if (m.isVisible()) {
                    Dimension d = m.getPreferredSize();
                    size.width = Math.max(size.width, d.width);
                    // The gap goes only between components; heights 20 and 30 with vgap 5 give 55.
                    size.height += (size.height > 0 ? vgap : 0) + d.height;
                }
            }
            // The gaps are added on both sides, around the whole column.
            size.width += insets.left + insets.right + hgap * 2;
            size.height += insets.top + insets.bottom + vgap * 2;
            return size;
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // This is the room left inside the insets and the top and bottom gaps.
            int maxHeight = target.getHeight() - insets.top - insets.bottom - vgap * 2;
            int x = insets.left + hgap;
            int y = 0;
            int columnWidth = 0;
            int columnStart = 0;
            int n = target.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component m = target.getComponent(i);
                if (!m.isVisible()) {
                    continue;
                }
                Dimension d = m.getPreferredSize();
                m.setSize(d);
                // The y > 0 test lets a component taller than maxHeight start a column alone
                // instead of wrapping again.
                if (y > 0 && y + vgap + d.height > maxHeight) {
                    placeColumn(target, columnStart, i, maxHeight - y);
                    x += columnWidth + hgap;
                    y = 0;
                    columnWidth = 0;
                    // Invisible components between the two columns fall into the new column's
                    // range, and placeColumn skips them.
                    columnStart = i;
                }
                if (y > 0) {
                    y += vgap;
                }
                m.setLocation(x, y);
                y += d.height;
                columnWidth = Math.max(columnWidth, d.width);
            }
            // The last column is shifted after the loop, as no later component closes it.
            placeColumn(target, columnStart, n, maxHeight - y);
        }
    }

    /**
     * Moves the components from start to end down to the column's place in the container: by the
     * top inset and gap, plus half the free space for align 1 (centred) or all of it for align 2
     * (at the bottom).
     */
    private void placeColumn(Container target, int start, int end, int free) {
        // For example, with 40 pixels free, align 0 adds nothing, align 1 adds 20 and align 2 adds
        // 40. An overfull column's negative space counts as 0.
        int dy = target.getInsets().top + vgap + Math.max(free, 0) * align / 2;
        for (int i = start; i < end; i++) {
            Component m = target.getComponent(i);
            if (m.isVisible()) {
                m.setLocation(m.getX(), m.getY() + dy);
            }
        }
    }
}
