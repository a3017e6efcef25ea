package hu.sytalia.card;

/**
 * The thirteen ranks, ace to king. Like Suit, equals is not overridden, so only the shared
 * instances in values match.
 */
public class Value {
	public static final Value[] values = new Value[13];
	static {
		for (int i = 0; i < values.length; i++) {
			values[i] = new Value(i + 1);
		}
	}
	public static final Value V_1 = values[0];
	public static final Value V_ACE = V_1;

	/** 1 for the ace up to 13 for the king. */
	public final int value;

	private Value(int value) {
		this.value = value;
	}

	public int getNumValue() {
		return value;
	}

	/**
	 * A, 2 ... 10, J, Q, K.
	 */
	@Override
	public String toString() {
		switch (value) {
		case 1: return "A";
		case 11: return "J";
		case 12: return "Q";
		case 13: return "K";
		default: return String.valueOf(value);
		}
	}

	/**
	 * As toString, but T for the ten, so every rank is one character.
	 */
	public String toStringWithT() {
		return value == 10 ? "T" : toString();
	}
}
