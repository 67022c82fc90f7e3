/*
 * Checked exception that wraps a calculation library failure as cause.
 */
package beldetia.calculations;

public class CalculationException extends Exception {

    public CalculationException(Throwable cause) {
        super(cause);
    }
}
