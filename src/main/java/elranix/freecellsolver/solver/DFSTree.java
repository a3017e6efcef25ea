package elranix.freecellsolver.solver;

import java.util.PriorityQueue;

/**
 * The open boards of the search by score: popBestNode hands back the highest score first, and of
 * equal scores the one added last.
 */
public class DFSTree implements DFSTreeIntf {
	private PriorityQueue<double[]> nodes = new PriorityQueue<double[]>(
			(a, b) -> a[1] != b[1] ? Double.compare(b[1], a[1]) : Double.compare(b[0], a[0]));
	private int depth = 0;

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public void incDepth() {
		depth++;
	}

	@Override
	public void decDepth() {
		depth--;
	}

	@Override
	public Integer popBestNode() {
		double[] node = nodes.poll();
		return node == null ? null : (int) node[0];
	}

	@Override
	public void addNode(int id, double score) {
		nodes.add(new double[] { id, score });
	}
}
