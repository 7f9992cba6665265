/**
 * Its main fills a five-element string array with "0" entries and returns.
 */
public class temp {

	public temp() {
	}

	public static void main(String[] args) {
		String [] dps =  new String[5];
		dps[0] = "0";
		dps[1] = "0";
		dps[2] = "0";
		dps[3] = "0";
		dps[4] = "0";
	}

}
