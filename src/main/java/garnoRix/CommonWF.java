/*
 * Immutable holder of two int values, wf1 and wf2, and a name, all set once in the constructor.
 */
package garnoRix;

public class CommonWF {
	public CommonWF(int wf1, int wf2, String name) {
		this.wf1 = wf1;
		this.wf2 = wf2;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public int getWf1() {
		return wf1;
	}
	public int getWf2() {
		return wf2;
	}
	
	private int wf1;
	private int wf2;
	private String name;
}
