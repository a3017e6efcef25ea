/*
 * Checks that Value.values runs ace to king with numeric values 1 to 13, its two text forms (10
 * for ten in one, T in the other), that V_ACE is the first entry, and that ClassicCard prints suit
 * first in toString and value first with T in toStringVS.
 */
package hu.sytalia.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ValueTest {

	@Test
	void ranksRunAceToKingWithBothTextForms() {
		StringBuilder names = new StringBuilder();
		StringBuilder boardNames = new StringBuilder();
		for (int i = 0; i < Value.values.length; i++) {
			assertEquals(i + 1, Value.values[i].getNumValue());
			names.append(Value.values[i]).append(' ');
			boardNames.append(Value.values[i].toStringWithT());
		}
		assertEquals("A 2 3 4 5 6 7 8 9 10 J Q K ", names.toString());
		assertEquals("A23456789TJQK", boardNames.toString());
		assertSame(Value.values[0], Value.V_ACE);
		assertEquals("H10", new ClassicCard(Suit.HEART, Value.values[9]).toString());
		assertEquals("TH", new ClassicCard(Suit.HEART, Value.values[9]).toStringVS());
	}
}
