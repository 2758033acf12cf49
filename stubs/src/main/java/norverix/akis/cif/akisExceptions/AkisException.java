// Stand-in for the card library's exception: its message is the card's error code.
package norverix.akis.cif.akisExceptions;

public class AkisException extends Exception {
	public AkisException(String message) {
		super(message);
	}
}
