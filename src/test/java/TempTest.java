/*
 * Passes when temp.main, given no arguments, returns without throwing.
 */
import org.junit.Test;

public class TempTest {

	@Test
	public void fillsTheArrayWithoutAnIndexError() {
		temp.main(new String[0]);
	}
}
