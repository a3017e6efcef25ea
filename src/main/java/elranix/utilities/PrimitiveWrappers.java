package elranix.utilities;

/**
 * Mutable wrappers for primitive values, so that a value can be changed by one thread while
 * another reads it.
 */
public class PrimitiveWrappers {

	public static class Bool {
		public volatile boolean value;

		public Bool(boolean value) {
			this.value = value;
		}
	}
}
