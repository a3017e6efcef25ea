/*
 * Tracks search depth and hands out the best-scored node id next.
 */
package elranix.freecellsolver.solver;

public interface DFSTreeIntf {

	int getDepth();
	void incDepth();
	void decDepth();

	Integer popBestNode();
	void addNode(int id, double score);
}
