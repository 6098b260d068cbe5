/**
 * Mutable holder for two ints, both starting at zero.
 */
public final class Pair {
	public int first;
	public int second;
		
	public Pair( ) {
		first = 0;
		second = 0;
	}
}
