package m3w.fw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class CustomLayout extends VerticalFlowLayout
{
    /**
     *	Constructs a CustomLayout with the default alignment and gaps.
     */
    public CustomLayout() {
        super();
    }

    /**
     *	Constructs a CustomLayout with the specified alignment
     *	and the default gaps.
     */
    public CustomLayout(int align) {
        super(align);
    }

    /**
     *	Creates a new CustomLayout layout manager with the indicated
     *	alignment and the indicated gaps.
     */
    public CustomLayout(int align, int vgap, int hgap) {
        super (align, vgap, hgap);
    }

    /**
     *	Returns the preferred dimensions for this layout given
     *	the components in the specified target container.
     *
     *	@param target the component container
     *	@return the preferred dimensions to lay out
     *			 the subcomponents of the specified container
     */
    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    /**
     *	Returns the minimum dimensions needed to layout the components
     *	contained in the specified target container.
     *	@param target the component that needs to be laid out
     *	@return the minimum dimensions to lay out the
     *			 subcomponents of the specified container
     */
    @Override
    public Dimension minimumLayoutSize(Container target)
    {
        Dimension minimum = layoutSize(target, false);
        minimum.height -= getVgap() + 1;
        return minimum;
    }

    /**
     *	Returns the dimensions for this layout given
     *	the components in the specified target container.
     *
     *	@param target the container that needs to be laid out
     *	@param preferred true use preferred size,
     *		   false use minimum size
     *	@return the dimensions to lay out the
     *			 subcomponents of the specified container
     */
    private Dimension layoutSize(Container target, boolean preferred)
    {
        synchronized (target.getTreeLock())
    {
        //  Each column's size will be determined by the components
        //  within the column

        int targetHeight = target.getSize().height;

        if (targetHeight == 0)
            targetHeight = Integer.MAX_VALUE;

        int hgap = getHgap();
        int vgap = getVgap();
        Insets insets = target.getInsets();
        int verticalPadding = insets.top + insets.bottom + vgap * 2;
        int horizontalPadding    = hgap * 2;
        int maxHeight = targetHeight - verticalPadding;

        //  Size of each column
        Dimension scrollPaneSize = new Dimension(0, 0);
        int columnWidth = 0;
        int columnHeight   = 0;
        int nmembers = target.getComponentCount();

        //  Determine the size of each column
        for (int i = 0; i < nmembers; i++)
    {
            Component m = target.getComponent(i);

            if (m.isVisible())
        {
                Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

                if (columnHeight + d.height > maxHeight)
            {
                    addColumn(scrollPaneSize, columnWidth, columnHeight);
                    columnWidth = 0;
                    columnHeight   = 0;
                }

                if (columnHeight != 0 )
                    columnHeight += vgap;

                columnHeight   += d.height;
                columnWidth = Math.max(columnWidth, d.width);
            }
        }
        addColumn(scrollPaneSize, columnWidth, columnHeight);
        scrollPaneSize.height += verticalPadding;
        scrollPaneSize.width += insets.left + insets.right + horizontalPadding;
        boolean inScrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target) != null;

        if (inScrollPane)
            scrollPaneSize.height -= (vgap + 1);

        return scrollPaneSize;
    }
    }

    /*
     *  A new column was encountered, increase the components preferred
     *  width and maintain the maximum height of all columns
     */
    private void addColumn(Dimension dim, int columnWidth, int columnHeight)
    {
        dim.height = Math.max(dim.height, columnHeight);

        if (dim.width > 0)
            dim.width += getHgap();

        dim.width += columnWidth;
    }
}
