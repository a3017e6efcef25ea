/*
 * Builds a snapshot of a board from existing tableau, reserve and foundation stacks. Each new
 * stack gets the source's name and location. Tableau and foundation cards are copied with copy(),
 * bottom to top, so card order is kept. Reserve stacks receive the card returned by getCard
 * without calling copy. The getters hand out the internal arrays.
 */
package hu.sytalia.FreeCell;

public class GameState {
	private TableauStack[] tableauStacks;
	private ReserveStack[] reserveStacks;
	private FoundationStack[] foundationStacks;
	
	public GameState(TableauStack[] tabS,ReserveStack[] resS,FoundationStack[] fouS){
		tableauStacks = new TableauStack[tabS.length];
		for(int i=0;i<tabS.length;i++){
			tableauStacks[i] = new TableauStack(tabS[i].getName());
			tableauStacks[i].setLocation(tabS[i].getLocation());
			// Index 0 is the bottom, so pushing in ascending order rebuilds the same order.
			for(int j=0;j<tabS[i].size();j++)
				tableauStacks[i].push(tabS[i].elementAt(j).copy());
		}
		reserveStacks = new ReserveStack[resS.length];
		for(int i=0;i<resS.length;i++){
			reserveStacks[i] = new ReserveStack(resS[i].getName());
			reserveStacks[i].setLocation(resS[i].getLocation());
			// If the source cell is empty this pushes null, and the copy stays empty because
			// ReserveStack.isEmpty tests for a null card.
			reserveStacks[i].push(resS[i].getCard());
		}
		foundationStacks = new FoundationStack[fouS.length];
		for(int i=0;i<fouS.length;i++){
			foundationStacks[i] = new FoundationStack(fouS[i].getName());
			foundationStacks[i].setLocation(fouS[i].getLocation());
			for(int j=0;j<fouS[i].size();j++)
				foundationStacks[i].push(fouS[i].elementAt(j).copy());
		}
	}
	public TableauStack[] getTableauStacks(){return tableauStacks;}
	public ReserveStack[] getReserveStacks(){return reserveStacks;}
	public FoundationStack[] getFoundationStacks(){return foundationStacks;}
	
}
