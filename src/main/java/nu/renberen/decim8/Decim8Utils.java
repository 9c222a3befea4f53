/*
 * An empty public class with no fields, methods or constructors declared.
 */
package nu.renberen.decim8;

public class Decim8Utils {
}
